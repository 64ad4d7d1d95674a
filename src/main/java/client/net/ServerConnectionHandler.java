package client.net;

import client.dm.ClientConfig;
import client.pd.UI;

import common.pd.Logging;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * This class is responsible for connecting to the server. It sends
 * commands to the exrep-server and receives the answers.
 * Its attributes are a pd.Logging object, an ui object,
 * the minimal port number, DM object, a socket, an input and
 * an output stream.
 */
public class ServerConnectionHandler {
	
	/**
	 * Logging object.
	 */
	private Logging log;
	
	/**
	 * UI object.
	 */
	private UI ui;
	
	/**
	 * Minimal port number.
	 */
	private int startPort;
	
	/**
	 * DM object.
	 */
	private ClientConfig clientConfig;
	
	/**
	 * Connection socket object.
	 */
	private Socket serverSocket;
	
	/**
	 * Reader object for inputs from the server.
	 */
	private BufferedReader in;
	
	/**
	 * Writer object for outputs to server.
	 */
	private PrintStream out;

	
	/**
	 * Constructor, that sets references to the
	 * DM/pd.Logging/UI objects and initiates reader/writer
	 * and socket objects.
	 * 
	 * @param clientConfig the client configuration
	 * @param ui the user interface
	 */
	public ServerConnectionHandler(ClientConfig clientConfig, UI ui) {
		this.startPort = 40000;
		log = Logging.getLogger(Logging.PackageName.client);
		this.clientConfig = clientConfig;
		this.serverSocket = null;
		this.in = null;
		this.out = null;
		this.ui = ui;
	}
	
	/**
	 * login method, logging in with the configured user name and
	 * password on a searched port. Tries to connect and if
	 * it is successful gets streams, if not it increases the port
	 * number to try a connection.
	 * 
	 * 
	 * @param port minimal port number
	 * @return boolean value for setting if connection was
	 * successful established
	 */
	public boolean dologin(int port) {
		this.startPort = port;
		int currentPort;
		String answer = null;
		SocketAddress addr;
		Socket socket;
		// Tries startPort + 1, 2, 4 and so on up to startPort + 8192, which is 14 ports. With port
		// 40000 that is 40001, 40002, 40004 … 48192.
		for(int i = 1; i <= (int) Math.pow(2, 13); i *= 2){
			try{
				currentPort = this.startPort + i;
				addr = new InetSocketAddress(clientConfig.getServerAddress(), currentPort);
				socket = new Socket();
				// Each attempt waits at most 500 ms to connect, so a search with no server found
				// can take about 7 seconds in timeouts alone.
				socket.connect(addr, 500);
				out = new PrintStream(socket.getOutputStream(), true);
				in = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				answer = in.readLine();
				// Only a greeting starting with 110 or 111 identifies the server. Any other
				// greeting, or none, closes the socket and moves on to the next port.
				if(answer != null && (answer.startsWith(Integer.toString(111)) ||
						answer.startsWith(Integer.toString(110)))){
					log.logger().finer(
							"Found an ExRep-Server on port " + currentPort);
					out.println("user " + clientConfig.getUserName());
					answer = in.readLine();
					if(answer != null && answer.startsWith(Integer.toString(200))){
						log.logger().finest("Send password to server.");
						out.println("pass " + clientConfig.getUserPassword());
						answer = in.readLine();
						// The socket is kept only once the password has been sent. A rejected user
						// name therefore reaches close() while serverSocket is still null.
						this.serverSocket = socket;
						if(answer != null && answer.startsWith(Integer.toString(200))){
							return true;
						}else if(answer != null && answer.startsWith(Integer.toString(800))
								&& updateQueue(answer)){
							return true;
						}else{
							log.logger().severe(answer);
							if(answer != null && answer.startsWith(Integer.toString(521)))
								ui.newLogMessage("userUnknown");
							else if(answer != null && answer.startsWith(Integer.toString(522)))
								ui.newLogMessage("wrongPassword");
							else
								ui.newLogMessage("loginNotOk");
							close();
							return false;
						}
					}else{
						log.logger().severe("User name not found");
						ui.newLogMessage("userNotFound");
						close();
						return false;
					}
				}else{
					log.logger().finer(
							"Not the correct port " + currentPort + ", move on...");
					socket.close();
				}
			}catch(SocketTimeoutException ste){
				log.logger().severe("The connect attempt timed out");
			}catch(UnknownHostException uhe){
				log.logger().severe("Check spelling of hostname");
			}catch(ConnectException ce){
				log.logger().severe("Connection refused. Let's try another port...");
			}catch(NoRouteToHostException nrthe){
				log.logger().severe("The connect attempt timed out.  Try " +
						"connecting through a proxy");
			}catch(IOException ioe){
				log.logger().finer("Connection problem");
			}
		}
		log.logger().severe("Sorry, no port with a listening ExRep-Server" +
					" found, giving up!");
		return false;
	}
	
	/**
	 * Sends commands to the server and returns its answer.
	 * 
	 * @param commands the commands to be sent to the server
	 * @return the answer lines from the server
	 */
	public Vector<String> sendRequest(Vector<String> commands){
		return sendRequest(commands, new Vector<String>());
	}
	public Vector<String> sendRequest(Vector<String> commands, Vector<String> lastAnswer){
		Vector<String> answer = new Vector<String>();
		try {
			for(String command: commands){
				this.out.println(command);
				String inputLine;
				// The reply to each command ends at a line starting with 210 or 500. That line is
				// not added to the returned answer but is appended to lastAnswer, one per command.
				while((inputLine = this.in.readLine()) != null &&
						!inputLine.startsWith(Integer.toString(210)) &&
						!inputLine.startsWith(Integer.toString(500))) {
					log.logger().finest("Input line: " + inputLine);
					answer.add(inputLine);
				}
				if(inputLine == null) {
					throw new EOFException("Connection closed by the server");
				}
				lastAnswer.add(inputLine);
			}
			// The connection is closed after the last command, so each login serves one request
			// batch.
			close();
		} catch (IOException e) {
			log.logger().severe("Problem reading or writing to server: " +
					e.getCause());
			this.close();
			return null;
		}
		ui.updateJobQueue("");
		return answer;
	}
	
	private boolean updateQueue(String answer){
		// Drops the three-digit code and the character after it. The line must therefore be at
		// least four characters long.
		ui.updateJobQueue(answer.substring(4));
		try{
			answer = in.readLine();
			if(answer != null && answer.startsWith(Integer.toString(800))){
				ui.updateJobQueue(answer.substring(4));
				return waiting();
			}else if(answer != null && answer.startsWith(Integer.toString(200))){
				ui.updateJobQueue("");
				return true;
			}
		}catch (IOException e) {
			log.logger().severe("Problem reading from server: " +
					e.getCause());
			return false;
		}
		return false;
	}
	
	private boolean waiting(){
		log.logger().finest("in waiting job queue");
		String answer;
		try {
			ui.newLogMessage("waitJobQueue");
			// No read timeout is set on the socket, so this waits as long as the server keeps
			// sending 800 lines.
			while((answer = in.readLine()) != null && answer.startsWith(Integer.toString(800))){
				ui.updateJobQueue(answer.substring(4));
			}
		} catch (IOException e) {
			log.logger().severe("Problem reading from server: " +
					e.getCause());
			return false;
		}
		// End of stream or any code other than 200 ends the wait as a failed login.
		if(answer != null && answer.startsWith(Integer.toString(200))){
			ui.newLogMessage("jobRunning");
			ui.updateJobQueue("");
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the entire Socket object.
	 * 
	 * @return the Socket object
	 */
	public Socket getSocket(){
		return this.serverSocket;
	}
	
	/**
	 * Returns the BufferedReader object.
	 * 
	 * @return the BufferedReader object
	 */
	public BufferedReader getBufferedReader() {
		return this.in;
	}
	
	/**
	 * Returns the PrintStream object.
	 * 
	 * @return the PrintStream object
	 */
	public PrintStream getPrintStream() {
		return this.out;
	}
	
	/**
	 * Closes the socket to the server.
	 */
	public void close() {
		try {
			// The streams must already have been opened by dologin. "exit" is sent before they are
			// closed.
			this.out.println("exit");
			this.out.close();
			this.in.close();
			// the socket is not yet assigned when the user name is rejected
			if (this.serverSocket != null) {
				this.serverSocket.close();
			}
		} catch (IOException e) {
			log.logger().finest("Close not possible" + e.getCause());
		}
	}
}
