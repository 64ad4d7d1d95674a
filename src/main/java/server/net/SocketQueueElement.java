package server.net;

import java.net.Socket;

/**
 * An accepted socket waiting in the socket queue of the
 * <code>ExRepServer</code>, together with the name of its port, the
 * <code>ConnectionHandler</code> class that will serve it and its timeout.
 */
public class SocketQueueElement {

	private Socket socket;
	private String name;
	private String className;
	private int socketTimeout;
	private int localPort;
	private String hostAddress;

	/**
	 * Creates a new SocketQueueElement object.
	 * 
	 * @param socket the accepted socket
	 * @param name the name of the port (e.g. "Telnet")
	 * @param className the name of the <code>ConnectionHandler</code> class
	 * @param socketTimeout the socket timeout in ms
	 */
	public SocketQueueElement(Socket socket, String name, String className,
								int socketTimeout) {

		// The timeout is only carried here. This class does not apply it to the socket.
		this.socket = socket;
		this.name = name;
		this.className = className;
		this.socketTimeout = socketTimeout;
		// Port and peer address are copied now, so they stay readable after the socket is set to
		// null.
		this.localPort = socket.getLocalPort();
		this.hostAddress = socket.getInetAddress().getHostAddress();
	}

	/**
	 * Gets the socket.
	 * 
	 * @return the socket, null after the cleanup
	 */
	public Socket getSocket() {

		return this.socket;
	}

	/**
	 * Sets the socket.
	 * 
	 * @param socket the socket
	 */
	public void setSocket(Socket socket) {

		// Once set to null, getSocket() returns null, but getLocalPort() and getHostAddress()
		// still work.
		this.socket = socket;
	}

	/**
	 * Gets the name of the port the socket was accepted on.
	 * 
	 * @return the name
	 */
	public String getName() {

		return this.name;
	}

	/**
	 * Gets the name of the <code>ConnectionHandler</code> class.
	 * 
	 * @return the class name
	 */
	public String getClassName() {

		return this.className;
	}

	/**
	 * Gets the socket timeout.
	 * 
	 * @return the socket timeout in ms
	 */
	public int getSocketTimeout() {

		return this.socketTimeout;
	}

	/**
	 * Gets the local port the socket was accepted on.
	 * 
	 * @return the local port
	 */
	public int getLocalPort() {

		return this.localPort;
	}

	/**
	 * Gets the address of the peer, kept from the creation.
	 * 
	 * @return the address of the peer
	 */
	public String getHostAddress() {

		return this.hostAddress;
	}
}
