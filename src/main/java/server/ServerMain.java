package server;

import server.pd.ExRepServer;

/**
 * Starts the ExRep-Server with the command line arguments.
 */
public class ServerMain {

	/**
	 * Runs a new <code>ExRepServer</code>.
	 * 
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {

		// The command line arguments are passed on unchanged.
		new ExRepServer(args).start();
	}
}
