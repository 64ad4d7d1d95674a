package server.net;

import common.net.ServerProtocolMessages;
import common.pd.Exercise;
import common.pd.Logging;
import common.pd.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;

import server.pd.ExRepServer;

/**
 * Base class of the handlers that serve a logged in connection. The
 * <code>ExRepServer</code> loads a subclass by name and calls
 * <code>connect()</code>; the subclass reads and answers the commands in
 * <code>doCommunication()</code>.
 */
public abstract class ConnectionHandler {

	/** The server with the users and exercises. */
	protected ExRepServer exRepServer;

	/** The server's logging. */
	protected Logging log;

	/** Reader on the connection. */
	protected BufferedReader in;

	/** Writer on the connection. */
	protected PrintStream out;

	/** The logged in user. */
	protected User user;

	/** The last line read from the connection. */
	protected String input;

	/** Commands of the client port. */
	private static final String[] clientCommands = {"ping", "help",
			"get exercises", "get exercise uid UID", "set exercise uid UID",
			"execute uid UID", "get download class UID",
			"get upload class UID", "get upload files uid UID",
			"get script uid UID", "get script arguments uid UID",
			"get result uid UID", "get results uid UID",
			"get separator uid UID", "get sort column uid UID", "exit", "quit"};

	/** Commands of the telnet port. */
	private static final String[] telnetCommands = {"ping", "help",
			"set password NEW", "exit", "quit"};

	/** Commands of the deploy port. */
	private static final String[] deployCommands = {"ping", "help", "exit",
			"quit"};

	/**
	 * Creates a new ConnectionHandler object.
	 * 
	 * @param exRepServer the server with the users and exercises
	 * @param cqe the logged in connection
	 */
	public ConnectionHandler(ExRepServer exRepServer, ConnectionQueueElement cqe) {

		// The user must already be set on cqe: connect() logs its name and isVisible() reads its
		// groups, with no null check.
		this.exRepServer = exRepServer;
		this.log = exRepServer.getLogging();
		this.in = cqe.getSockRead();
		this.out = cqe.getSockWrite();
		this.user = cqe.getUser();
		this.input = null;
	}

	/**
	 * Serves the connection until the peer ends it.
	 * 
	 * @throws IOException if the connection is lost
	 */
	public void connect() throws IOException {

		this.log.logger().info(
				"Serving user \"" + this.user.getUserName() + "\"");
		doCommunication();
	}

	/**
	 * Reads the commands from the connection and answers them.
	 * 
	 * @throws IOException if the connection is lost
	 */
	public abstract void doCommunication() throws IOException;

	/**
	 * Answers a ping.
	 */
	public void sendPong() {

		setSuccessMsg("pong");
	}

	/**
	 * Sends the commands of this port, one a line, then a success line.
	 */
	public void sendHelp() {

		// Client commands are the default, so any subclass other than the telnet and deploy
		// handlers lists them.
		String[] commands = clientCommands;

		if (this instanceof TelnetConnectionHandler) {
			commands = telnetCommands;
		}
		else if (this instanceof DeployConnectionHandler) {
			commands = deployCommands;
		}

		for (String command : commands) {
			this.out.println(command);
		}

		setSuccessMsg("Help listing finished");
	}

	/**
	 * Sends the UIDs of the exercises the user may see, one a line, then a
	 * success line.
	 */
	public void sendExercises() {

		// Only exercises that share a group with the user are listed. If none match, only the
		// success line is sent.
		for (Exercise ex : this.exRepServer.getExerciseHandler().getExercises()) {

			if (isVisible(ex)) {
				this.out.println(ex.getExerciseUID());
			}
		}

		setSuccessMsg("Exercises listing finished");
	}

	/**
	 * Answers an unknown command with an error line.
	 */
	public void sendUnknownCommand() {

		this.log.logger().info("Unknown command \"" + this.input + "\"");
		setErrorMsg("Unknown command \"" + this.input + "\", try \"help\"");
	}

	/**
	 * Sends a success line (code 210) that ends the answer to a command.
	 * 
	 * @param text the text of the line
	 */
	public void setSuccessMsg(String text) {

		this.out.println(ServerProtocolMessages.commandSuccess(text));
	}

	/**
	 * Sends an error line (code 500) that ends the answer to a command.
	 * 
	 * @param text the text of the line
	 */
	public void setErrorMsg(String text) {

		// Every error text is also logged, so an unknown command shows up twice in the log, once
		// from sendUnknownCommand().
		this.log.logger().info(text);
		this.out.println(ServerProtocolMessages.serverError(text));
	}

	/**
	 * Finds the exercise whose UID is a word of the command. If it does not
	 * exist or the user may not see it, an error line is sent.
	 * 
	 * @param input the command line
	 * @param word the number of the word holding the UID, counting from 1
	 * @return the exercise or null if it does not exist or is hidden
	 */
	public Exercise checkExerciseExists(String input, int word) {

		// Words are split on runs of whitespace after trimming. In "get exercise uid  X ", X is
		// word 4.
		String[] words = input.trim().split("\\s+");

		// Fewer words than the index means the UID was left out.
		if (words.length < word) {

			setErrorMsg("No UID given");
			return null;
		}

		String uid = words[word - 1];
		Exercise ex = this.exRepServer.getExerciseHandler().getExercise(uid);

		// A hidden exercise gets the same answer as an unknown one, so the answer does not tell
		// them apart.
		if (ex == null || !isVisible(ex)) {

			setErrorMsg("Unknown UID \"" + uid + "\"");
			return null;
		}

		return ex;
	}

	/**
	 * Tests if one of the user's groups may see an exercise.
	 * 
	 * @param ex the exercise
	 * @return true if the user may see it
	 */
	private boolean isVisible(Exercise ex) {

		// A user with no groups sees no exercise.
		for (String group : this.user.getGroups()) {

			if (ex.getExerciseVisibleGroups().contains(group)) {
				return true;
			}
		}

		return false;
	}
}
