package server.pd;

import common.dm.Config;
import common.dm.FileLoader;
import common.dm.XMLhandler;
import common.pd.Encoder;
import common.pd.Logging;
import common.pd.User;

import java.util.LinkedHashMap;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Loads, saves and gives access to the users of the ExRep-server. The users
 * are kept in the XML file <code>ExRepUsers.xml</code> in the working folder.
 */
public class UserManager extends Config {

	/** Name of the users-XML-file. */
	private final String xmlFile = "ExRepUsers.xml";

	/** The users by their names. */
	private LinkedHashMap<String, User> users;

	/** Name of the default user. */
	private final String defUserName = "student";

	/**
	 * Plain text password of the default user, stored as MD5.
	 */
	private final String defUserPassword = "student";

	/** Group of the default user. */
	private final String defUserGroup = "I";

	/**
	 * Creates a new UserManager object.
	 * 
	 * @param log the log instance to use for logging
	 */
	public UserManager(Logging log) {

		super(log);
		// Stays empty until load(); until then getUser() returns null for every name.
		this.users = new LinkedHashMap<String, User>();
	}

	/**
	 * Gets a user by name.
	 * 
	 * @param name the name of the user
	 * @return the <code>User</code> or null if the user is unknown
	 */
	public synchronized User getUser(String name) {

		log.logger().finest("getUser(" + name + ")");
		// Names match exactly, including case.
		return this.users.get(name);
	}

	/**
	 * Loads the users from the XML file. If the file is missing, it is created
	 * with a default user.
	 */
	public synchronized void load() {

		// Runs first, so a missing file is created with the default user and then read back below.
		initialize();

		XMLhandler xml = new XMLhandler(log);
		Document doc = xml.getDocument(xmlFile);

		if (doc != null) {

			log.logger().info("Loading users from XML");

			// The map is replaced, not merged, so users held only in memory are dropped. A later
			// User with the same name overwrites an earlier one but keeps its place in the order.
			this.users = new LinkedHashMap<String, User>();

			for (Object o : doc.getRootElement().getChildren("User")) {

				Element elUser = (Element) o;
				Vector<String> groups = new Vector<String>();

				// Every User element needs a Groups child, because getChild returns null when it
				// is absent.
				for (Object o2 : elUser.getChild("Groups").getChildren("Group")) {

					groups.add(((Element) o2).getText());
				}

				User user = new User(elUser.getChildText("Name"), elUser
					.getChildText("Password"), groups);
				this.users.put(user.getUserName(), user);

				log.logger().finer(
						"Loaded user \"" + user.getUserName() + "\" in groups "
											+ vector2String(groups));
			}
		}
		else {

			// The previous map stays in place when the file cannot be read.
			log.logger().warning("Could not load users from " + xmlFile);
		}
	}

	/**
	 * Writes the users into the XML file.
	 * 
	 * @return true if the file was written
	 */
	public synchronized boolean write() {

		// The whole file is rebuilt from the map on every call, in map order.
		Element elRoot = new Element("ExRepUsers");

		addComment(elRoot, "User: One user of the ExRep-Server.");
		addComment(elRoot, " * Name: the name the user logs in with");
		addComment(elRoot, " * Password: the MD5 hash of the password");
		addComment(elRoot, " * Groups: the groups of the user; an exercise can be");
		addComment(elRoot, "   down- or uploaded by members of its VisibleGroups");

		for (User user : this.users.values()) {

			Element elUser = new Element("User");
			elRoot.addContent(elUser);

			elUser.addContent(new Element("Name").addContent(user
				.getUserName()));
			elUser.addContent(new Element("Password").addContent(user
				.getPassword()));

			Element elGroups = new Element("Groups");
			elUser.addContent(elGroups);

			for (String group : user.getGroups()) {

				elGroups.addContent(new Element("Group").addContent(group));
			}
		}

		XMLhandler xml = new XMLhandler(log);
		if (xml.writeDocument(xmlFile, elRoot)) {

			log.logger().info("XML users file successfully saved");
			return true;
		}
		else {

			log.logger().warning("Could not write/save XML users file");
			return false;
		}
	}

	/**
	 * Tests if there is a users file. If there is none, it creates one with
	 * the default user.
	 */
	private void initialize() {

		// The default user is added, stored as an MD5 hash, only when no file exists. An existing
		// file is left as it is.
		if (FileLoader.getResource(xmlFile) == null) {

			Vector<String> groups = new Vector<String>();
			groups.add(defUserGroup);

			this.users.put(defUserName, new User(defUserName, Encoder
				.getMD5Hash(defUserPassword), groups));

			if (write()) {

				log.logger().info(
						"No XML users file found, created a default one");
			}
		}
	}
}
