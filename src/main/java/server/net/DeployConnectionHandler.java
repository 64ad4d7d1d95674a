package server.net;

import java.io.IOException;

import server.pd.ExRepServer;

/**
 * Handles a connection on the deploy port.
 */
public class DeployConnectionHandler extends ConnectionHandler {

	/**
	 * Creates a new DeployConnectionHandler object.
	 * 
	 * @param exRepServer the server with the users and exercises
	 * @param cqe the logged in connection
	 */
	public DeployConnectionHandler(ExRepServer exRepServer,
									ConnectionQueueElement cqe) {

		super(exRepServer, cqe);
	}

	/**
	 * Reads the commands and answers them until "exit" or "quit".
	 * 
	 * @throws IOException if the connection is lost
	 */
	@Override
	public void doCommunication() throws IOException {

		while (true) {

			// Commands must match the whole line, case-insensitively: "PING" is accepted, but "
			// ping" is not.
			input = in.readLine();
			log.logger().info("Received command \"" + input + "\"");

			if (input.equalsIgnoreCase("ping")) {

				sendPong();
			}
			else if (input.equalsIgnoreCase("help")) {

				sendHelp();
			}
			else if (input.equalsIgnoreCase("exit")
						|| input.equalsIgnoreCase("quit")) {

				// Leaving the loop returns to connect(). No closing line is sent.
				break;
			}
			else {

				sendUnknownCommand();
			}
		}
	}
}
