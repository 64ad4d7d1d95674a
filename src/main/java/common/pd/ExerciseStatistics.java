package common.pd;

import common.dm.Config;
import common.dm.FileLoader;
import common.dm.XMLhandler;

import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Counts the downloads and uploads of an exercise per user and keeps them in
 * the exercise's statistics file.
 */
public class ExerciseStatistics extends Config {

	/** Path of the statistics file */
	private final String xmlFile;
	/** Downloads per user */
	private TreeMap<String, Integer> downloads;
	/** Uploads per user */
	private TreeMap<String, Integer> uploads;

	/**
	 * Creates the statistics of an exercise.
	 * 
	 * @param log The logging object.
	 * @param xmlFile The path of the statistics file.
	 */
	public ExerciseStatistics(Logging log, String xmlFile) {
		super(log);
		this.xmlFile = xmlFile;
		this.downloads = new TreeMap<String, Integer>();
		this.uploads = new TreeMap<String, Integer>();
	}

	/**
	 * Counts a download of a user.
	 * 
	 * @param user The user name.
	 */
	public void incrementDownload(String user) {
		log.logger().finest("incrementDownload(" + user + ")");
		// The first download of a user counts 0 + 1 = 1.
		downloads.put(user, getCount(downloads, user) + 1);
	}

	/**
	 * Counts an upload of a user.
	 * 
	 * @param user The user name.
	 */
	public void incrementUpload(String user) {
		log.logger().finest("incrementUpload(" + user + ")");
		uploads.put(user, getCount(uploads, user) + 1);
	}

	/**
	 * Get the count of a user.
	 * 
	 * @param counts The counts per user.
	 * @param user The user name.
	 * @return The count, 0 if there is none.
	 */
	private int getCount(TreeMap<String, Integer> counts, String user) {
		Integer count = counts.get(user);
		// A null count means the user has never been counted.
		return (count == null) ? 0 : count;
	}

	/**
	 * Loads the statistics file. A missing file gives empty statistics.
	 * 
	 * @return True unless the file exists and could not be read.
	 */
	public boolean load() {
		// Both maps are cleared first, so a failed read leaves empty counts and not the old ones.
		downloads.clear();
		uploads.clear();
		// A missing file is the normal state before the first download, so it counts as success.
		if (FileLoader.getResource(xmlFile) == null) {
			log.logger().fine("No statistics file " + xmlFile + " yet");
			return true;
		}
		XMLhandler xml = new XMLhandler(log);
		Document doc = xml.getDocument(xmlFile);
		if (doc == null) {
			log.logger().warning("Could not load statistics from " + xmlFile);
			return false;
		}
		List elements = doc.getRootElement().getChildren();
		for (Object obj : elements) {
			Element el = (Element) obj;
			// Other elements are ignored and the name match is case-insensitive. A repeated Name
			// keeps its last counts.
			if (el.getName().equalsIgnoreCase("User")) {
				String name = el.getChildText("Name");
				// A negative count in the file is read as 0.
				downloads.put(name, Math.max(0, string2int(el.getChildText("Downloads"))));
				// Each User gets an entry in both maps, even when one count is 0.
				uploads.put(name, Math.max(0, string2int(el.getChildText("Uploads"))));
			}
		}
		log.logger().fine("Loaded statistics from " + xmlFile);
		return true;
	}

	/**
	 * Writes the statistics file.
	 * 
	 * @return True if the file was written.
	 */
	public boolean write() {
		Element elRoot = new Element("Statistics");
		addComment(elRoot, "User: How often a user has downloaded and uploaded the exercise.");
		// The union writes users that have only one kind of count, with 0 for the other. TreeSet
		// gives the same alphabetical order as the maps.
		TreeSet<String> users = new TreeSet<String>(downloads.keySet());
		users.addAll(uploads.keySet());
		for (String user : users) {
			Element elUser = new Element("User");
			elRoot.addContent(elUser);
			elUser.addContent(new Element("Name").addContent(user));
			elUser.addContent(new Element("Downloads").addContent(Integer.toString(getCount(downloads, user))));
			elUser.addContent(new Element("Uploads").addContent(Integer.toString(getCount(uploads, user))));
		}
		XMLhandler xml = new XMLhandler(log);
		if (xml.writeDocument(xmlFile, elRoot)) {
			log.logger().fine("Statistics file " + xmlFile + " successfully saved");
			return true;
		} else {
			log.logger().warning("Could not write/save statistics file " + xmlFile);
			return false;
		}
	}
}
