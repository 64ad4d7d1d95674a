package server.pd;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Shuts the <code>ExRepServer</code> down gracefully when the process
 * receives a signal (e.g. INT on Ctrl+C or TERM).
 */
public class ServerSignalHandler implements SignalHandler {

	private ExRepServer server;

	/**
	 * Creates a new ServerSignalHandler object.
	 * 
	 * @param server the server to shut down
	 */
	private ServerSignalHandler(ExRepServer server) {

		// The constructor is private, so instances come only from install().
		this.server = server;
	}

	/**
	 * Installs a handler that shuts the server down on the given signal.
	 * 
	 * @param server the server to shut down
	 * @param signal the name of the signal without "SIG", e.g. "INT" or "TERM"
	 */
	public static void install(ExRepServer server, String signal) {

		try {
			// Signal throws IllegalArgumentException for a signal the platform does not know or
			// the JVM reserves. That is logged, and the server runs on without the handler.
			Signal.handle(new Signal(signal), new ServerSignalHandler(server));
			server.getLogging().logger().finer(
					"Installed handler for signal SIG" + signal);
		}
		catch (IllegalArgumentException e) {

			server.getLogging().logger().warning(
					"Could not install handler for signal SIG" + signal);
		}
	}

	/**
	 * Shuts the server down.
	 * 
	 * @param sig the received signal
	 */
	public void handle(Signal sig) {

		this.server.getLogging().logger().info(
				"Received signal SIG" + sig.getName());
		// This runs on the thread the JVM starts for the signal, not on a server thread.
		this.server.shutdown();
	}
}
