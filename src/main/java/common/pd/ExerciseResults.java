package common.pd;

import common.dm.Config;
import common.dm.FileLoader;
import common.dm.XMLhandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Keeps the latest result file of each user for an exercise in the exercise's
 * results file.
 */
public class ExerciseResults extends Config {

	/** Path of the results file */
	private final String xmlFile;
	/** The result file (FileTransfer Base64) per user */
	private LinkedHashMap<String, String> results;

	/**
	 * Creates the results of an exercise.
	 * 
	 * @param log The logging object.
	 * @param xmlFile The path of the results file.
	 */
	public ExerciseResults(Logging log, String xmlFile) {
		super(log);
		this.xmlFile = xmlFile;
		this.results = new LinkedHashMap<String, String>();
	}

	/**
	 * Keeps the result file of a user, replacing an older one.
	 * 
	 * @param user The user name.
	 * @param base64 The result file as FileTransfer Base64.
	 */
	public void addResult(String user, String base64) {
		log.logger().finest("addResult(" + user + ")");
		// A known user keeps its first place in the map, so write order is the order of each
		// user's first result.
		results.put(user, base64);
	}

	/**
	 * Get the users that have a result.
	 * 
	 * @return The user names.
	 */
	public Vector<String> getUsers() {
		log.logger().finest("getUsers()");
		// A copy, so callers cannot change the results.
		return new Vector<String>(results.keySet());
	}

	/**
	 * Get the result file of a user.
	 * 
	 * @param user The user name.
	 * @return The result file as FileTransfer Base64, null if the user has none.
	 */
	public String getResult(String user) {
		log.logger().finest("getResult(" + user + ")");
		return results.get(user);
	}

	/**
	 * Loads the results file. A missing file gives no results.
	 * 
	 * @return True unless the file exists and could not be read.
	 */
	public boolean load() {
		// Cleared first, so a failed read leaves no results and not the old ones.
		results.clear();
		// A missing file is the normal state before the first result, so it counts as success.
		if (FileLoader.getResource(xmlFile) == null) {
			log.logger().fine("No results file " + xmlFile + " yet");
			return true;
		}
		XMLhandler xml = new XMLhandler(log);
		Document doc = xml.getDocument(xmlFile);
		if (doc == null) {
			log.logger().warning("Could not load results from " + xmlFile);
			return false;
		}
		List elements = doc.getRootElement().getChildren();
		for (Object obj : elements) {
			Element el = (Element) obj;
			// Other elements are ignored and the name match is case-insensitive. A repeated Name
			// keeps the last Result. A User without Name is stored under a null key, since
			// getChildText gives null for a missing child.
			if (el.getName().equalsIgnoreCase("User")) {
				results.put(el.getChildText("Name"), el.getChildText("Result"));
			}
		}
		log.logger().fine("Loaded results from " + xmlFile);
		return true;
	}

	/**
	 * Writes the results file.
	 * 
	 * @return True if the file was written.
	 */
	public boolean write() {
		// Every write rebuilds the whole file from the map.
		Element elRoot = new Element("Results");
		addComment(elRoot, "User: The latest result file of a user (Base64 encoded).");
		for (Map.Entry<String, String> entry : results.entrySet()) {
			Element elUser = new Element("User");
			elRoot.addContent(elUser);
			elUser.addContent(new Element("Name").addContent(entry.getKey()));
			elUser.addContent(new Element("Result").addContent(entry.getValue()));
		}
		XMLhandler xml = new XMLhandler(log);
		if (xml.writeDocument(xmlFile, elRoot)) {
			log.logger().fine("Results file " + xmlFile + " successfully saved");
			return true;
		} else {
			log.logger().warning("Could not write/save results file " + xmlFile);
			return false;
		}
	}
}
