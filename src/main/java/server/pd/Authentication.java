package server.pd;

import common.pd.Encoder;
import common.pd.Logging;
import common.pd.User;

/**
 * Handles an authentication of a {@link User}.
 * It checks if a {@link User} exists and if the provided password
 * matches the password stored for this user. The password may be
 * provided either as MD5 hash, which is compared directly, or as plain
 * text, whose MD5 hash is compared.
 */
public class Authentication {

	private UserManager userManager;
	private Logging log;
	private ExRepServer exRepServer;

	/**
	 * Creates a new Authentication object.
	 * 
	 * @param exRepServer the Server
	 */
	public Authentication(ExRepServer exRepServer) {

		this.exRepServer = exRepServer;
		this.userManager = this.exRepServer.getUserManager();
		this.log = this.exRepServer.getLogging();
	}

	/**
	 * Checks if a {@link User} exists and if the provided password is correct.
	 * A password of 32 characters is first compared directly with the stored
	 * password as MD5 hash. Otherwise the MD5 hash of the provided password
	 * is compared with the stored password.
	 * 
	 * @param username the name of the user
	 * @param password the password of the user
	 * @return an {@link ExRepServer.AuthenticationResult} result enum
	 */
	public ExRepServer.AuthenticationResult isValidUser(String username, String password) {

		// A null user ends the check before any password comparison, so an unknown name is
		// reported apart from a wrong password.
		User user = userManager.getUser(username);
		if (user == null) {

			log.logger().info("User \"" + username + "\" does not exist");
			return ExRepServer.AuthenticationResult.UNKONWN_USER;
		}

		// check if password is md5 hash or plain password
		if (password.length() == 32) {

			// md5 password
			if (user.getPassword().equals(password)) {

				// A 32-character input is taken as an MD5 hex digest and matched against the
				// stored hash unchanged.
				log
					.logger()
					.info(
							"User \"" + username + "\" authentication success (pwd: MD5)");
				return ExRepServer.AuthenticationResult.OK;
			}
		}

		// plain password
		if (user.getPassword().equals(Encoder.getMD5Hash(password))) {

			// Also reached by a 32-character input that did not match directly, so a plain
			// password of exactly that length is still hashed and compared.
			log
				.logger()
				.info(
						"User \"" + username
								+ "\" authentication success (pwd: plain)");
			return ExRepServer.AuthenticationResult.OK;
		}

		log.logger().info(
							"User \"" + username
									+ "\" authentication error, wrong password");
		return ExRepServer.AuthenticationResult.WRONG_PASSWORD;
	}
}
