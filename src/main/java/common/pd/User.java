package common.pd;

import java.util.Vector;

/**
 * A user of the repository with password (MD5) and groups.
 */
public class User {

	/** Name of the user */
	private String userName;
	/** MD5 hash of the password */
	private String password;
	/** Groups the user is member of */
	private Vector<String> groups;

	/**
	 * Creates a user.
	 * 
	 * @param userName The user name.
	 * @param password The MD5 hash of the password.
	 * @param groups The groups of the user.
	 */
	public User(String userName, String password, Vector<String> groups) {
		this.userName = userName;
		this.password = password;
		// The vector is kept, not copied, and getGroups returns it as is, so changes through it
		// change this user.
		this.groups = groups;
	}

	/**
	 * Get the user name.
	 * 
	 * @return The user name.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Get the password.
	 * 
	 * @return The MD5 hash of the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Set the password.
	 * 
	 * @param md5 The MD5 hash of the new password.
	 */
	public void setPassword(String md5) {
		// Takes the hash, such as one from Encoder.getMD5Hash, not the plain password.
		this.password = md5;
	}

	/**
	 * Get the groups of the user.
	 * 
	 * @return The groups.
	 */
	public Vector<String> getGroups() {
		return groups;
	}
}
