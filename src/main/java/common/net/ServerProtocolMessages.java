package common.net;

import common.dm.VersionInfo;

/**
 * Reply lines the server sends to its peers. Every line starts with a
 * three-digit code and a space.
 */
public class ServerProtocolMessages {

	/**
	 * Welcome line on the client port.
	 * 
	 * @return the 110 line
	 */
	public static String infoClientWelcomeMsg() {

		// Clients test only the leading code, e.g. startsWith("210"), so the text may change but
		// the codes must not.
		return "110 Welcome to the ExRep-Server v" + new VersionInfo()
				+ " (client), please log in";
	}

	/**
	 * Welcome line on the telnet port.
	 * 
	 * @return the 111 line
	 */
	public static String infoTelnetWelcomeMsg() {

		return "111 Welcome to the ExRep-Server v" + new VersionInfo()
				+ " (telnet), please log in";
	}

	/**
	 * Welcome line on the deploy port.
	 * 
	 * @return the 112 line
	 */
	public static String infoDeployWelcomeMsg() {

		return "112 Welcome to the ExRep-Server v" + new VersionInfo()
				+ " (deploy), please log in";
	}

	/**
	 * Line for a login step that is done.
	 * 
	 * @param text the text to send
	 * @return the 200 line
	 */
	public static String success(String text) {

		return "200 " + text;
	}

	/**
	 * Line for a command that finished well.
	 * 
	 * @param text the text to send
	 * @return the 210 line
	 */
	public static String commandSuccess(String text) {

		// 210 ends the reply to a command, and the dynamic down- and upload classes wait for it.
		return "210 " + text;
	}

	/**
	 * Line sent before the connection closes.
	 * 
	 * @return the 220 line
	 */
	public static String infoExitMessage() {

		return "220 Closing connection, goodbye";
	}

	/**
	 * Line for a command that failed.
	 * 
	 * @param text the text to send
	 * @return the 500 line
	 */
	public static String serverError(String text) {

		// On a 500 line the dynamic down- and upload classes stop and log the line.
		return "500 " + text;
	}

	/**
	 * Line for an unknown user at login.
	 * 
	 * @return the 521 line
	 */
	public static String serverErrorUnknownUserFailure() {

		return "521 Unknown user";
	}

	/**
	 * Line for a wrong password at login.
	 * 
	 * @return the 522 line
	 */
	public static String serverErrorWrongPasswordFailure() {

		return "522 Wrong password";
	}
}
