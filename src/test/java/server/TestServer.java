package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import server.pd.ExRepServer;

/**
 * One real ExRepServer for all tests of a test run, started with "-example" in
 * the test working folder (target/test-work), which is emptied first.
 */
public class TestServer {

	/** The running server */
	private static ExRepServer server;

	/**
	 * Starts the server once and waits until its client port answers.
	 * 
	 * @return the server
	 */
	public static synchronized ExRepServer start() throws Exception {

		// Started only once per run; later calls return the same server even if its port never
		// answered.
		if (server == null) {
			for (String name : new String[] {"ExRepServerConfig.xml", "ExRepUsers.xml",
					"exercises", "ExRepClientConfig.xml", "ExRepDeployConfig.xml", "ExRepExercises"}) {
				delete(new File(name));
			}
			server = new ExRepServer(new String[] {"-example", "-loglevel", "warning"});
			Thread thread = new Thread(server::start);
			// Daemon, so the test JVM can exit without stopping the server.
			thread.setDaemon(true);
			thread.start();
			// Polls the client port up to 100 times, 100 ms apart (about 10 seconds); gives no
			// error if it never answers.
			for (int i = 0; i < 100; i++) {
				try (Socket socket = new Socket("127.0.0.1", 40001)) {
					break;
				}
				catch (IOException e) {
					Thread.sleep(100);
				}
			}
		}
		return server;
	}

	/**
	 * Logs in on a port and sends commands; each answer is read up to its
	 * 210, 500, 130 or 220 line. After a 130 line the following commands are
	 * file lines, sent without waiting, up to the "." line.
	 * 
	 * @param port the port
	 * @param user the user name
	 * @param pass the password
	 * @param commands the commands, sent after the login
	 * @return every line received, the login lines included
	 */
	public static List<String> session(int port, String user, String pass, String... commands)
			throws IOException {

		List<String> lines = new ArrayList<String>();
		try (Socket socket = new Socket("127.0.0.1", port)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintStream out = new PrintStream(socket.getOutputStream(), true);
			lines.add(in.readLine());
			out.println("user " + user);
			lines.add(in.readLine());
			out.println("pass " + pass);
			String line;
			// Reads any 800 lines after the login, up to the first other line.
			do {
				line = in.readLine();
				lines.add(line);
			}
			while (line != null && line.startsWith("800"));
			for (String command : commands) {
				out.println(command);
				// After a 130 answer, file lines are sent without reading; the "." line ends this,
				// and its answer is read.
				if (line != null && line.startsWith("130") && !command.equals(".")) {
					continue;
				}
				do {
					line = in.readLine();
					lines.add(line);
				}
				while (line != null && !line.matches("(210|500|130|220) .*"));
			}
		}
		return lines;
	}

	/**
	 * Deletes a file or a folder with its content.
	 * 
	 * @param file the file or folder
	 */
	public static void delete(File file) {

		// A plain file or missing path gives null here, so only the file itself is deleted; failed
		// deletes are ignored.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}
}
