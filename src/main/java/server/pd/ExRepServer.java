package server.pd;

import common.net.ServerProtocolMessages;
import common.pd.CommandLineParser;
import common.pd.DynamicClassLoader;
import common.pd.ExerciseHandler;
import common.pd.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Level;

import server.dm.ServerConfig;
import server.net.ConnectionQueueElement;
import server.net.ConnectionServer;
import server.net.SocketQueueElement;

/**
 * This class starts the TCP listener sockets for the user repository servers.
 * The actual listener threads are spawned in separate <code>ConnectionServer</code> objects.
 * 
 * The <code>ExRepServer</code> waits for incoming connections and handles <code>SocketQueueElement</code>s
 * in the <code>LinkedList<SocketQueueElement> socketQueue</code> field which are processed
 * one after another by a dynamically loaded <code>ConnectionHandler</code>.
 * 
 * The login (authentication) process is performed first to add a <code>User</code> field to the
 * <code>ConnectionQueueElement</code> element. The <code>ConnectionHandler</code> then uses the user
 * specific settings and functionality to support different user levels.
 * 
 */

public class ExRepServer {

	/**
	 * isValidUser returns one of these. doLogin's switch throws AssertionError for any failure
	 * other than UNKONWN_USER and WRONG_PASSWORD, so a new constant needs a case there.
	 */
	enum AuthenticationResult {
		OK, UNKONWN_USER, WRONG_PASSWORD
	};

	private Logging log;
	private String[] args;
	private LinkedList<SocketQueueElement> socketQueue;

	private LinkedList<ConnectionQueueElement> telnetQueue;
	private LinkedList<ConnectionQueueElement> clientQueue;
	private LinkedList<ConnectionQueueElement> deployQueue;

	private ServerConfig serverConfig;
	private ExerciseHandler exerciseHandler;
	private UserManager userManager;

	/**
	 * Creates a new ExRepServer object.
	 */
	public ExRepServer() {

		this(new String[0]);
	}

	/**
	 * Creates a new ExRepServer object.
	 * 
	 * @param args the command line arguments
	 */
	public ExRepServer(String[] args) {

		// All queues and managers stay null until start(), so the queue methods and shutdown must
		// only be used after it has run.
		this.args = args;
		this.socketQueue = null;
		this.telnetQueue = null;
		this.clientQueue = null;
		this.deployQueue = null;
		this.serverConfig = null;
		this.exerciseHandler = null;
		this.userManager = null;
	}

	/**
	 * Starts the ExRepServer accepting new connection in different threads.
	 */
	public void start() {

		// welcome message
		String welcome = "|  Welcome to the ExRep-Server v"
							+ new common.dm.VersionInfo() + "  |";
		common.dm.Helpers.printBanner(welcome);

		// Log setup order is INFO default, command-line options, the XML level, then the command
		// line again, so a command-line level wins over the XML one. The first parse lets log
		// options apply while settings load.
		this.log = Logging.getLogger(Logging.PackageName.server);
		// set default log to LEVEL_INFO
		this.log.logger().setLevel(Level.INFO);
		this.log.enableLogFile();
		this.log.enableSysout();

		// parse log commands
		CommandLineParser.parseLogParameters(this.log, args);

		// read server settings
		this.serverConfig = new ServerConfig(this.log);
		this.serverConfig.load();

		// adjust log level from server settings
		Level serverLogLevel = serverConfig.getLogLevel("server");
		if (serverLogLevel != null) {

			this.log.logger().setLevel(serverLogLevel);
			this.log.logger().info(
					"LogLevel set to " + serverLogLevel
							+ " by XML parameter");
		}

		// parse log commands again to override with command line
		CommandLineParser.parseLogParameters(this.log, args);
		// Only log and serverConfig are set at this point. The queues and managers are still null.
		CommandLineParser.parseServerParameters(this, args);

		// The socket queue must exist before the listener threads start below, since they add
		// accepted sockets to it.
		this.socketQueue = new LinkedList<SocketQueueElement>();

		this.telnetQueue = new LinkedList<ConnectionQueueElement>();
		this.clientQueue = new LinkedList<ConnectionQueueElement>();
		this.deployQueue = new LinkedList<ConnectionQueueElement>();

		this.userManager = new UserManager(this.log);
		this.userManager.load();

		this.exerciseHandler = new ExerciseHandler(this.log, getServerConfig()
			.getExercisesDir());
		this.exerciseHandler.load();

		this.log.logger().info(this.log.getTimestamp());
		this.log.logger().info(
				"Starting ExRep-Server v" + new common.dm.VersionInfo());

		// install signal handlers
		ServerSignalHandler.install(this, "INT");
		ServerSignalHandler.install(this, "TERM");

		// start all port listener threads
		ConnectionServer cst = new ConnectionServer(this, 40008,
			"server.net.TelnetConnectionHandler", "Telnet", serverConfig
				.getTelnetTimeout());
		// Ports are 40008 telnet, 40000 client and 40009 deploy. The handler class strings must
		// equal those in putInConnectionQueue, or logged-in connections are never queued.
		Thread telnetThread = new Thread(cst);
		telnetThread.start();

		ConnectionServer csc = new ConnectionServer(this, 40000,
			"server.net.ClientConnectionHandler", "Client", serverConfig
				.getRepoTimeout());
		Thread clientThread = new Thread(csc);
		clientThread.start();

		ConnectionServer csd = new ConnectionServer(this, 40009,
			"server.net.DeployConnectionHandler", "Deploy", serverConfig
				.getDeployTimeout());
		Thread deployThread = new Thread(csd);
		deployThread.start();

		// Each pass either logs in one new socket or serves one queued connection. A handler's
		// connect() runs on this thread and blocks the loop until it returns, so new sockets wait
		// in the socket queue meanwhile.
		while (true) {

			SocketQueueElement sqe = null;
			ConnectionQueueElement cqe = null;

			try {
				// the listener threads store accepted connections
				// in the socket queue

				// if there is something in the socket queue
				if (socketQueue.size() > 0) {

					sqe = pollSocketQueue();

					this.log.logger().info(this.log.getTimestamp());
					this.log.logger().info(
							sqe.getName() + "-Connection from "
												+ sqe.getHostAddress()
												+ " (" + sqe.getLocalPort()
												+ ") accepted");

					// Options are set before the first read, so readLine during login is bounded
					// by the listener's timeout. A timeout of 0 waits without limit.
					setReuseAddress(sqe.getSocket(), true);
					setSoTimeout(sqe.getSocket(), sqe.getSocketTimeout());

					// we create a new ConnectionQueueElement
					cqe = new ConnectionQueueElement(sqe);

					// The connection kind is recognised only by local port, so the three listener
					// ports must differ.
					if (cst.getListenPort() == sqe.getSocket().getLocalPort()) {
						cqe.getSockWrite().println(
								ServerProtocolMessages.infoTelnetWelcomeMsg());
					}
					else if (csc.getListenPort() == sqe.getSocket()
						.getLocalPort()) {

						cqe.getSockWrite().println(
								ServerProtocolMessages.infoClientWelcomeMsg());
					}
					else if (csd.getListenPort() == sqe.getSocket()
						.getLocalPort()) {

						cqe.getSockWrite().println(
								ServerProtocolMessages.infoDeployWelcomeMsg());
					}

					// do the login and put into connection queue
					if (doLogin(cqe)) {

						// Queued before the broadcast, so the new user receives a list that
						// includes itself.
						putInConnectionQueue(cqe);
						informConnectionQueueChange();
					}
					else { // else, close the connection

						// doDisconnect sends the exit message and closes everything. The cleanup
						// then nulls the element's references, and closing again has no effect.
						doDisconnect(cqe);
						doSocketCleanup(cqe);
					}
				}
				else { // only process connections if there is no incoming socket

					if (!isConnectionQueueEmpty()) {

						// The element is removed before the broadcast, so the remaining users see
						// the list without the one now being served. The final login OK is sent
						// only now, not at login.
						cqe = getNextInConnectionQueue();
						sqe = cqe.getSocketQueueElement();

						// send changed connection queue to all waiting users
						informConnectionQueueChange();

						// login is successful, send last OK message
						cqe.getSockWrite().println(
								ServerProtocolMessages
									.success("OK, login successfull"));

						// load the specified handler class dynamically
						// and run it
						DynamicClassLoader dcl = new DynamicClassLoader(log);
						// The handler class needs a constructor taking (ExRepServer,
						// ConnectionQueueElement). A null result means it could not be loaded or
						// created, and the socket is then closed without an exit message.
						Object obj = dcl.loadClass(sqe.getClassName(),
							new Class[] {ExRepServer.class,
											ConnectionQueueElement.class},
							new Object[] {this, cqe});

						if (obj != null) {

							((server.net.ConnectionHandler) obj).connect();

							// no exeptions when coming back from connect
							doDisconnect(cqe);
						}
						else { // something went wrong while loading the class
								// dynamically

							sqe.getSocket().close();
						}

						// Runs on every path, so the element keeps no streams, socket or user
						// after it is handled.
						doSocketCleanup(cqe);
					}
					else { // else we have nothing to do but just sleep and wait
							// for action :-)

						sleep(100);
					}
				}
			}
			catch (SocketTimeoutException e) {

				this.log.logger().info(
						sqe.getName() + "-Socket to "
											+ sqe.getHostAddress()
											+ " timed out");

				doSocketCleanup(cqe);
			}
			catch (IOException e) {

				this.log.logger().severe(
						"IOException on " + sqe.getName() + "-Socket to "
												+ sqe.getHostAddress());

				doSocketCleanup(cqe);
			}
			catch (java.lang.NullPointerException e) { // thrown if
				// client
				// disconnected

				this.log.logger().info(
						"Connection to "
												+ sqe.getHostAddress()
												+ " closed by client");

				// Among other cases, readLine in doLogin returns null when the client closes the
				// stream, and split on that null throws the exception handled here.
				doSocketCleanup(cqe);
			}
		}
	}

	/**
	 * Check if all queue are empty or there are waiting clients in the
	 * conenction queue.
	 * 
	 * @return true if all queue are empty else false
	 */
	public synchronized boolean isConnectionQueueEmpty() {

		if (telnetQueue.size() <= 0 && deployQueue.size() <= 0
				&& clientQueue.size() <= 0) {

			return true;
		}

		return false;
	}

	/**
	 * Puts a new connection into the correct conenction queue.
	 * 
	 * @param element the connection element
	 */
	public synchronized void putInConnectionQueue(ConnectionQueueElement element) {

		// The class name must match the listener's handler string exactly. Any other name is not
		// queued, and nothing is logged.
		if (element.getSocketQueueElement().getClassName().equals(
			"server.net.TelnetConnectionHandler")) {

			addConnectionQueue(telnetQueue, element);

			this.log.logger().info(
					"Added user \"" + element.getUser().getUserName()
										+ "\" to telnet queue");
		}
		else if (element.getSocketQueueElement().getClassName().equals(
			"server.net.ClientConnectionHandler")) {

			addConnectionQueue(clientQueue, element);

			this.log.logger().info(
					"Added user \"" + element.getUser().getUserName()
										+ "\" to client queue");
		}
		else if (element.getSocketQueueElement().getClassName().equals(
			"server.net.DeployConnectionHandler")) {

			addConnectionQueue(deployQueue, element);

			this.log.logger().info(
					"Added user \"" + element.getUser().getUserName()
										+ "\" to deploy queue");
		}
	}

	/**
	 * Gets the next <code>ConnecionQueueElement</code> from the connection
	 * queue by priority.
	 * 
	 * @return the <code>ConnecionQueueElement</code>
	 */
	public synchronized ConnectionQueueElement getNextInConnectionQueue() {

		ConnectionQueueElement next = null;

		// Priority is telnet, deploy, client. A lower queue is served only when all higher ones
		// are empty, and null is returned only if all three are empty.
		if (telnetQueue.size() > 0) {

			next = pollConnectionQueue(telnetQueue);
		}
		else {

			if (deployQueue.size() > 0) {

				next = pollConnectionQueue(deployQueue);
			}
			else {

				if (clientQueue.size() > 0) {
					next = pollConnectionQueue(clientQueue);
				}
			}
		}

		return next;
	}

	/**
	 * Iterates over conenction queues and sends a message to all
	 * waiting elements.
	 */
	public void informConnectionQueueChange() {

		// The early return also keeps the substring below from running on an empty string, where
		// length() - 1 would be -1.
		if (isConnectionQueueEmpty()) {

			// nothing to do
			return;
		}

		// Names are joined in serving order: telnet, deploy, then client. With telnet user a and
		// client users b and c, every waiting user gets "800 a;b;c".
		String queueStr = "";
		Vector<ConnectionQueueElement> queueVec = new Vector<ConnectionQueueElement>();
		ConnectionQueueElement cqe = null;

		Iterator<ConnectionQueueElement> iterTelnet = this.telnetQueue
			.iterator();
		Iterator<ConnectionQueueElement> iterDeploy = this.deployQueue
			.iterator();
		Iterator<ConnectionQueueElement> iterClient = this.clientQueue
			.iterator();

		while (iterTelnet.hasNext()) {

			cqe = iterTelnet.next();
			queueStr += (cqe.getUser().getUserName() + ";");
			queueVec.add(cqe);
		}

		while (iterDeploy.hasNext()) {

			cqe = iterDeploy.next();
			queueStr += (cqe.getUser().getUserName() + ";");
			queueVec.add(cqe);
		}

		while (iterClient.hasNext()) {

			cqe = iterClient.next();
			queueStr += (cqe.getUser().getUserName() + ";");
			queueVec.add(cqe);
		}

		// remove last ;
		queueStr = queueStr.substring(0, queueStr.length() - 1);

		// send message to each ConnectionQueueElement
		for (ConnectionQueueElement cqes : queueVec) {
			cqes.getSockWrite().println("800 " + queueStr);

			this.log
				.logger()
				.finest(
						"Sent current queue to "
												+ cqes.getHostAddress());
		}

		this.log.logger().info(
				"Sent current queue \"" + queueStr
									+ "\" to all users");
	}

	/**
	 * Performs a logout by sending a final message and closing all streams and
	 * socket connections for a <code>ConnectionQueueElement</code>.
	 * 
	 * @param element the <code>ConnectionQueueElement</code> object
	 */
	public void doDisconnect(ConnectionQueueElement element) throws IOException {

		// The exit message is written before the writer, reader and socket are closed, in that
		// order.
		this.log.logger().finest(
				"Disconnecting from client "
									+ element.getHostAddress());

		element.getSockWrite().println(
				ServerProtocolMessages.infoExitMessage());

		element.getSockWrite().close();
		element.getSockRead().close();
		element.getSocketQueueElement().getSocket().close();

		this.log.logger().info(
				element.getName() + "-Connection to "
									+ element.getHostAddress() + " closed");
	}

	/**
	 * Closes all streams and all socket connections for a
	 * <code>ConnectionQueueElement</code> and sets them to null.
	 * 
	 * @param element the <code>ConnectionQueueElement</code> object
	 */
	public void doSocketCleanup(ConnectionQueueElement element) {

		// close socket
		try {

			// Null checks let this run on an element already cleaned up. The references below are
			// cleared even if closing fails.
			if (element.getSockWrite() != null) {
				element.getSockWrite().close();
			}

			if (element.getSockRead() != null) {
				element.getSockRead().close();
			}

			if (element.getSocketQueueElement().getSocket() != null) {
				element.getSocketQueueElement().getSocket().close();
			}
		}
		catch (IOException e) {

			this.log.logger().severe(
					"I/O error on socket connected to"
										+ element
											.getSocketQueueElement()
											.getSocket().getInetAddress()
											.getHostAddress());
		}

		element.setSockWrite(null);
		element.setSockRead(null);
		element.getSocketQueueElement().setSocket(null);
		element.setUser(null);
	}

	/**
	 * Handles a client login process. If user name and password is correct and
	 * not exceeds the user login tries, true is returned, indicating a
	 * successful login. Otherwise false ist returned.
	 * 
	 * @param element the <code>ConnectionQueueElement</code>
	 * @return true if login was successful else false
	 */
	public boolean doLogin(ConnectionQueueElement element) throws IOException {

		// A line starting with "user" sets the name from its second space-separated token, and a
		// later line starting with "pass" supplies the password and authenticates. "exit" as first
		// token aborts. Matching is by prefix and ignores case, so "USERNAME x" also counts.
		String username = "";
		String password = "";
		String input = "";
		int loginTry = 1;

		BufferedReader sockRead = element.getSockRead();
		PrintStream sockWrite = element.getSockWrite();

		// retrieve username and password
		while (true) {

			input = sockRead.readLine();
			String inputs[] = input.split(" ");

			if (inputs[0].equalsIgnoreCase("exit")) {

				return false;
			}

			if (inputs[0].toLowerCase().startsWith("user")) {

				sockWrite.println(ServerProtocolMessages
					.success("Got username, give password"));

				// A bare "user" is still acknowledged but leaves the name unchanged, so an empty
				// name makes the next non-user line ask for the username.
				if (inputs.length > 1) {

					username = inputs[1];
					this.log.logger().info(
							"Received username \"" + username
												+ "\" for login");
				}
			}
			else {

				if (username.length() == 0) {

					sockWrite.println(ServerProtocolMessages
						.serverError("Give me your username first please"));
				}
				else {

					if (password.length() == 0) {

						if (inputs[0].toLowerCase().startsWith("pass")) {

							// Without a token the password stays empty and is checked as such,
							// which still counts as a try.
							if (inputs.length > 1) {
								password = inputs[1];
							}

							// authenticate user
							Authentication auth = new Authentication(this);
							AuthenticationResult result = auth.isValidUser(
								username, password);

							if (result == AuthenticationResult.OK) {

								this.log.logger().info(
										"Received a valid password for username \"" + username
																							+ "\"");

								// login successfull, save user in connection queue
								// element
								element
									.setUser(getUserManager().getUser(
										username));

								return true;
							}
							else {

								switch (result) {
								case UNKONWN_USER:
									this.log.logger().info(
											"Received an unknown username \""
																								+ username
																								+ "\"");
									sockWrite
										.println(ServerProtocolMessages
											.serverErrorUnknownUserFailure());
									break;
								case WRONG_PASSWORD:
									this.log.logger().info(
											"Received wrong password for username \""
																								+ username
																								+ "\"");
									sockWrite
										.println(ServerProtocolMessages
											.serverErrorWrongPasswordFailure());
									break;
								default:
									throw new AssertionError();
								}
							}

							// check try count
							if (loginTry >= getServerConfig()
								.getTelnetLoginMaxTries()) {

								// loginTry starts at 1, so with a maximum of 3 the third failed
								// attempt ends the login, and a maximum of 1 or less ends it at
								// the first failure. The telnet limit applies to all three
								// listeners.
								return false;
							}
							else {

								// Both fields are cleared, so the next attempt must send the
								// username again.
								username = "";
								password = "";
								++loginTry;
							}
						}
						else {

							sockWrite.println(ServerProtocolMessages
								.serverError("Give me your password please"));
						}
					}
				}
			}

		}
	}

	/**
	 * Sets SO_TIMEOUT for a socket.
	 * 
	 * @param sock the socket
	 * @param timeout the amount of time
	 */
	public void setSoTimeout(Socket sock, int timeout) {

		String addon = "";

		if (timeout == 0) {
			addon = " (disabled)";
		}

		try {
			sock.setSoTimeout(timeout);
			this.log.logger().finer(
					"Socket timeout (SO_TIMEOUT) set to " + timeout
										+ "ms" + addon);
		}
		catch (SocketException e) {

			this.log.logger().severe(
					"Unable to set socket option SO_TIMEOUT to " + timeout
											+ "ms" + addon);
		}
	}

	/**
	 * Sets SO_REUSEADDR for a socket connection.
	 * 
	 * @param sock the socket
	 * @param on if reusebility should be switched on
	 */

	public void setReuseAddress(Socket sock, boolean on) {

		try {
			sock.setReuseAddress(on);
			this.log.logger().finer(
					"Socket re-use address (SO_REUSEADDR) set to " + on);
		}
		catch (SocketException e) {

			this.log.logger().severe(
					"Unable to set socket option SO_REUSEADDR to " + on);
		}
	}

	/**
	 * Gets the ServerConfiguration.
	 * 
	 * @return the <code>ServerConfig</code>
	 */
	public ServerConfig getServerConfig() {

		return this.serverConfig;
	}

	/**
	 * Gets the ExerciseHandler.
	 * 
	 * @return the <code>ExerciseHandler</code>
	 */
	public ExerciseHandler getExerciseHandler() {

		return this.exerciseHandler;
	}

	/**
	 * Gets the <code>UserManager</code>.
	 * 
	 * @return the <code>UserManager</code>
	 */
	public UserManager getUserManager() {

		return this.userManager;
	}

	/**
	 * Gets the <code>Logging</code> instance
	 * 
	 * @return the ExRep <code>Logging</code> object
	 */
	public Logging getLogging() {
		return this.log;
	}

	/**
	 * Method for a graceful server shutdown
	 */
	public void shutdown() {

		this.log.logger().info(this.log.getTimestamp());

		this.log.logger().info(
				"ExRep-Server v" + new common.dm.VersionInfo()
									+ " shutting down in a few moments");

		// save and write all states to disk
		this.serverConfig.write();
		this.userManager.write();
		this.exerciseHandler.writeStatistics();
		this.exerciseHandler.writeResults();
		this.exerciseHandler.deleteTempFolders();

		common.dm.Helpers.printCopyright();

		// Exit is deferred on a separate thread so shutdown returns to its caller first. State is
		// already written, and the main loop keeps running during that second. An interrupt
		// cancels the exit silently.
		new Thread() {

			public void run() {

				try {

					// give some time for all threads to finish
					Thread.sleep(1000);
					System.exit(0);
				}
				catch (InterruptedException e) {
				}
			}
		}.start();
	}

	/**
	 * Wrapper for sleeping thread.
	 * 
	 * @param millis the number of milliseconds
	 */
	private void sleep(long millis) {

		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			this.log.logger().info("sleep() interrupted");
		}

	}

	/**
	 * Wrapper for adding a <code>ConnectionQueueElement</code> to the
	 * connection queue field.
	 * 
	 * @param queue the <code>LinkedList</code> of
	 *            <code>ConnectionQueueElement</code> objects
	 * @param element the <code>ConnectionQueueElement</code> object to add
	 * @return true if the element was added
	 */
	public boolean addConnectionQueue(LinkedList<ConnectionQueueElement> queue,
										ConnectionQueueElement element) {

		// Takes no lock itself. putInConnectionQueue calls it while holding the server monitor.
		boolean res = queue.add(element);

		this.log.logger().finer(
				"Added element to the " + element.getName()
									+ "-Connection-Queue (Size: " + queue.size()
									+ ")");

		return res;
	}

	/**
	 * Wrapper for polling a <code>ConnectionQueueElement</code> from connection
	 * queue field.
	 * 
	 * @param queue the <code>LinkedList</code> of
	 *            <code>ConnectionQueueElement</code> objects
	 * @return the first <code>ConnectionQueueElement</code>
	 */
	public ConnectionQueueElement pollConnectionQueue(
			LinkedList<ConnectionQueueElement> queue) {

		ConnectionQueueElement element = null;

		if (queue.size() > 0) {

			element = queue.poll();

			this.log.logger().finer(
					"Removed element from the " + element.getName()
										+ "-Connection-Queue (Size: " + queue.size()
										+ ")");
		}
		else {

			element = null;

			this.log.logger().warning(
					"Cannot remove an element from the )-Connection-Queue "
										+ "because it is already empty");
		}

		return element;
	}

	/**
	 * Wrapper for adding a <code>SocketQueueElement</code> to the socket queue
	 * field if the maximum queue size is not reached. The function is
	 * synchronized, so that the listener threads can add elements safely.
	 * 
	 * @param element the <code>SocketQueueElement</code>
	 * @return true if the element was added
	 */
	public synchronized boolean addSocketQueue(SocketQueueElement element) {

		boolean res = false;

		// One limit covers sockets from all three listeners. With a limit of 5, a sixth socket
		// waiting for login is refused and false is returned.
		if (this.socketQueue.size() < this.serverConfig.getRepoQueueSize()) {

			res = this.socketQueue.add(element);

			this.log.logger().finer(
					"Added element to the Socket-Queue (Size: "
										+ this.socketQueue.size() + ")");
		}
		else {

			res = false;

			this.log
				.logger()
				.warning(
						"Cannot add an element to the Socket-Queue because the max queue count ("
												+ this.serverConfig.getRepoQueueSize()
												+ ") is reached");
		}

		return res;
	}

	/**
	 * Wrapper for removing a <code>SocketQueueElement</code> from the
	 * socket queue field. The function is synchronized, so that it can run
	 * safely alongside the listener threads adding elements.
	 * 
	 * @return the next <code>SocketQueueElement</code>
	 */
	public synchronized SocketQueueElement pollSocketQueue() {

		SocketQueueElement qe = null;

		if (socketQueue.size() > 0) {

			qe = socketQueue.poll();

			this.log.logger().finer(
					"Removed element from the Socket-Queue (Size: "
										+ socketQueue.size() + ")");
		}
		else {

			qe = null;

			this.log
				.logger()
				.warning(
						"Cannot remove an element from the Socket-Queue because it is already empty");
		}

		return qe;
	}
}
