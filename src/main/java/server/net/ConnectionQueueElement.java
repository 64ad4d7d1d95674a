package server.net;

import common.pd.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * A connection waiting in a connection queue of the <code>ExRepServer</code>:
 * the <code>SocketQueueElement</code>, the streams on its socket and the
 * logged in <code>User</code>.
 */
public class ConnectionQueueElement {

	private SocketQueueElement socketQueueElement;
	private BufferedReader sockRead;
	private PrintStream sockWrite;
	private User user;

	/**
	 * Creates a new ConnectionQueueElement object and opens the streams on
	 * the socket.
	 * 
	 * @param socketQueueElement the <code>SocketQueueElement</code>
	 * @throws IOException if the streams cannot be opened
	 */
	public ConnectionQueueElement(SocketQueueElement socketQueueElement)
			throws IOException {

		this.socketQueueElement = socketQueueElement;
		// The streams are opened once, here. Handlers get these same objects through the getters.
		this.sockRead = new BufferedReader(new InputStreamReader(
			socketQueueElement.getSocket().getInputStream()));
		// Autoflush is on, so every println reaches the peer at once and each answer line needs no
		// explicit flush.
		this.sockWrite = new PrintStream(socketQueueElement.getSocket()
			.getOutputStream(), true);
		// Stays null until the login sets it. Handlers copy it in their constructor, so it must be
		// set before one is created.
		this.user = null;
	}

	/**
	 * Gets the <code>SocketQueueElement</code>.
	 * 
	 * @return the <code>SocketQueueElement</code>
	 */
	public SocketQueueElement getSocketQueueElement() {

		return this.socketQueueElement;
	}

	/**
	 * Gets the reader on the socket.
	 * 
	 * @return the reader
	 */
	public BufferedReader getSockRead() {

		return this.sockRead;
	}

	/**
	 * Sets the reader on the socket.
	 * 
	 * @param sockRead the reader
	 */
	public void setSockRead(BufferedReader sockRead) {

		this.sockRead = sockRead;
	}

	/**
	 * Gets the writer on the socket.
	 * 
	 * @return the writer
	 */
	public PrintStream getSockWrite() {

		return this.sockWrite;
	}

	/**
	 * Sets the writer on the socket.
	 * 
	 * @param sockWrite the writer
	 */
	public void setSockWrite(PrintStream sockWrite) {

		this.sockWrite = sockWrite;
	}

	/**
	 * Gets the logged in user.
	 * 
	 * @return the user
	 */
	public User getUser() {

		return this.user;
	}

	/**
	 * Sets the logged in user.
	 * 
	 * @param user the user
	 */
	public void setUser(User user) {

		this.user = user;
	}

	/**
	 * Gets the name of the port the connection was accepted on.
	 * 
	 * @return the name
	 */
	public String getName() {

		// Delegates to the socket element, which keeps the name from the accept.
		return this.socketQueueElement.getName();
	}

	/**
	 * Gets the address of the peer.
	 * 
	 * @return the address of the peer
	 */
	public String getHostAddress() {

		return this.socketQueueElement.getHostAddress();
	}
}
