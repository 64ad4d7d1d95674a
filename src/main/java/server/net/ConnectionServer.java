package server.net;

import common.pd.Logging;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import server.pd.ExRepServer;

/**
 * Listens on a TCP port and hands every accepted socket to the socket queue
 * of the <code>ExRepServer</code>. The port is the first free one of
 * port+1, port+2, port+4, ... port+8192, the ports the client tries.
 */
public class ConnectionServer implements Runnable {

	private ExRepServer server;
	private Logging log;
	private ServerSocket serverSocket;
	private String handlerClass;
	private String name;
	private int socketTimeout;

	/**
	 * Creates a new ConnectionServer object and binds its listening port.
	 * 
	 * @param server the <code>ExRepServer</code> that takes the sockets
	 * @param port the base port
	 * @param handlerClass the name of the <code>ConnectionHandler</code> class
	 *            for the connections
	 * @param name the name of the port (e.g. "Telnet")
	 * @param socketTimeout the socket timeout in ms
	 */
	public ConnectionServer(ExRepServer server, int port, String handlerClass,
							String name, int socketTimeout) {

		this.server = server;
		this.log = server.getLogging();
		this.handlerClass = handlerClass;
		this.name = name;
		this.socketTimeout = socketTimeout;
		this.serverSocket = null;

		// i doubles each round, so 14 ports are tried: port+1, +2, +4, ... +8192. With port 4000
		// they are 4001, 4002, 4004, ... 12192. The loop stops at the first bind. port must stay
		// at most 57343 so that port+8192 is a valid port.
		for (int i = 1; i <= 8192 && this.serverSocket == null; i *= 2) {

			try {
				this.serverSocket = new ServerSocket(port + i);
			}
			catch (IOException e) {

				this.log.logger().finer(
						name + "-Server: port " + (port + i)
											+ " not available");
			}
		}

		// Without a bound socket the object stays usable: getListenPort() gives -1 and run()
		// returns at once.
		if (this.serverSocket != null) {

			this.log.logger().info(
					name + "-Server listening on port " + getListenPort());
		}
		else {

			this.log.logger().severe(
					name + "-Server: no free port found from " + (port + 1)
										+ " to " + (port + 8192));
		}
	}

	/**
	 * Gets the port the server listens on.
	 * 
	 * @return the port, -1 if no port could be bound
	 */
	public int getListenPort() {

		if (this.serverSocket == null) {
			return -1;
		}

		return this.serverSocket.getLocalPort();
	}

	/**
	 * Accepts connections for ever and puts them into the socket queue of the
	 * <code>ExRepServer</code>. A connection the queue refuses is closed.
	 */
	public void run() {

		if (this.serverSocket == null) {
			return;
		}

		// The loop never ends. A failed accept is logged and the next accept is tried.
		while (true) {

			try {
				Socket socket = this.serverSocket.accept();

				if (!this.server.addSocketQueue(new SocketQueueElement(socket,
					this.name, this.handlerClass, this.socketTimeout))) {

					this.log.logger().warning(
							this.name + "-Connection from "
												+ socket.getInetAddress()
													.getHostAddress()
												+ " refused");
					// The queue did not take the socket, so it is closed here.
					socket.close();
				}
			}
			catch (IOException e) {

				this.log.logger().severe(
						this.name + "-Server: accepting a connection failed: "
											+ e.getMessage());
			}
		}
	}
}
