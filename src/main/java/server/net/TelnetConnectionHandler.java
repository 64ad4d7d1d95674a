package server.net;

import common.pd.Encoder;

import java.io.IOException;

import server.pd.ExRepServer;

/**
 * Handles a connection on the telnet port, where a user changes the
 * password.
 */
public class TelnetConnectionHandler extends ConnectionHandler {

	/**
	 * Creates a new TelnetConnectionHandler object.
	 * 
	 * @param exRepServer the server with the users and exercises
	 * @param cqe the logged in connection
	 */
	public TelnetConnectionHandler(ExRepServer exRepServer,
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

			input = in.readLine();

			// The password command is logged masked. It is found by a case-insensitive prefix, the
			// same test the dispatch below uses.
			if (input.toLowerCase().startsWith("set password")) {
				log.logger().info("Received command \"set password ***\"");
			}
			else {
				log.logger().info("Received command \"" + input + "\"");
			}

			if (input.equalsIgnoreCase("ping")) {

				sendPong();
			}
			else if (input.equalsIgnoreCase("help")) {

				sendHelp();
			}
			else if (input.toLowerCase().startsWith("set password")) {

				// the new password is everything after "set password "
				String[] words = input.split(" ", 3);

				// The limit of 3 keeps spaces inside the password: "set password a b" gives "a b".
				// "set password" alone gives 2 words, and "set password " gives an empty third
				// word; both are refused.
				if (words.length == 3 && words[2].length() > 0) {

					// Only the MD5 hash is stored. The users file is rewritten at once, and the
					// success line is sent whatever write() returns.
					user.setPassword(Encoder.getMD5Hash(words[2]));
					exRepServer.getUserManager().write();
					setSuccessMsg("Password of \"" + user.getUserName()
									+ "\" changed");
				}
				else {

					setErrorMsg("No new password given");
				}
			}
			else if (input.equalsIgnoreCase("exit")
						|| input.equalsIgnoreCase("quit")) {

				break;
			}
			else {

				sendUnknownCommand();
			}
		}
	}
}
