package common.pd;

import common.dm.Config;
import common.dm.FileLoader;
import common.dm.FileTransfer;
import common.dm.Helpers;
import common.dm.XMLhandler;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

import server.pd.ExRepServer;

/**
 * Public Data class to save and share information for an exercise.
 */
public class Exercise extends Config {
	
	// XML-File-Content Information
	private final String xmlFile;
	private int exType;
	private String exUID;
	private String exDescription;
	private String exVersion;
	private String exCreatorName;
	private String exCreatorPhone;
	private String exCreatorMail;
	private String exCreatorRoom;
	private String exDownloadClass;
	private Vector<String> exDownloadFiles;
	private String exDownloadExecuteScript;
	private HashMap<Integer, String> exDownloadExecuteParams; // (pos, value)
	private String exUploadClass;
	private Vector<String> exUploadFiles;
	private String exUploadExecuteScript;
	private HashMap<Integer, String> exUploadExecuteParams; // (pos, value)
	private String exUploadResultFile;
	private String exUploadResultSeparator;
	private HashMap<Integer, ExerciseResult> exUploadResults; // (pos, name, unit)
	private int exUploadResultSortBy; // pos
	private TimeUnit exMaxExecTimeUnit;
	private int exMaxExecTimeValue;
	private MemUnit exMaxMemUsageUnit;
	private int exMaxMemUsageValue;
	private TimeUnit exMaxCPUTimeUnit;
	private int exMaxCPUTimeValue;
	private Vector<String> exVisibleGroups;
	
	// Statistics and result information
	private ExerciseStatistics statistics;
	private ExerciseResults results;
	
	/**
	 * Create an instance of Exercise with its XML resource path.
	 * 
	 * @param logging The logging handler.
	 * @param xmlFile The path to the XML file for this exercise.
	 */
	public Exercise(Logging logging, String xmlFile) {
		// xmlFile must be set before the statistics and results objects are built, because their
		// file paths are derived from the folder of xmlFile.
		super(logging);
		this.xmlFile = xmlFile;
		
		// Initialize vectors
		exDownloadFiles = new Vector<String>();
		exUploadFiles = new Vector<String>();
		exVisibleGroups = new Vector<String>();
		
		// Initialize statisticsFile and resultFile
		statistics = new ExerciseStatistics(logging, getStatisticsFileCanonicalPath());
		results = new ExerciseResults(logging, getResultsFileCanonicalPath());

		// Create temporaryPath
		FileLoader.makeDir(getTempFolderPath());
	}
	
	/**
	 * Get the exercise linked statistics.
	 * 
	 * @return Statistics information that has been collected.
	 */
	public ExerciseStatistics getExerciseStatistics() {
		log.logger().finest("getExerciseStatistics()");
		return statistics;
	}
	
	/**
	 * Get the exercise linked results.
	 * 
	 * @return Results information that has been collected.
	 */
	public ExerciseResults getExerciseResults() {
		log.logger().finest("getExerciseResults()");
		return results;
	}
	
	/**
	 * Get the table header for results from this exercise.
	 * 
	 * @return The table header.
	 */
	public String getExerciseResultHeader() {
		// Builds the header from positions 1 to size(), so result positions must run without gaps
		// from 1; a gap makes getExerciseUploadResult return null. Example: separator ";" and
		// names "Time", "Count" give "Username;Time;Count".
		String header = "Username";
		// Throws if no upload results were ever set or loaded, because exUploadResults stays null
		// until then.
		for(int i = 1; i <= getExerciseUploadResults().size(); i++) {
			header += getExerciseUploadResultSeparator() + getExerciseUploadResult(i).getName();
		}
		return header;
	}
	
	/**
	 * Get the table row with results for a specific user.
	 * 
	 * @param username The username for the requested results.
	 * @return The table row.
	 */
	public String getExerciseResultList(String username) {
		String separator = getExerciseUploadResultSeparator();
		String row = username;
		String base64 = getExerciseResults().getResult(username);
		FileTransfer ft = new FileTransfer(log);
		if (base64 != null && ft.setFile(base64)) {
			// The first line of the result file holds the values, already separated
			row += separator + new String(ft.getContent()).split("\\R", 2)[0].trim();
		} else {
			for (int i = 0; i < getExerciseUploadResults().size(); i++) {
				row += separator + "-";
			}
		}
		log.logger().finest("getExerciseResultList("+username+") = "+row);
		return row;
	}
	
	/**
	 * Get a list of result rows for this exercise and every uploaded one by an user.
	 * 
	 * @return A Vector containing all the table rows with results.
	 */
	public Vector<String> getExerciseResultsList() {
		Vector<String> resList = new Vector<String>();
		for(String user : getExerciseResults().getUsers()) {
			resList.add(getExerciseResultList(user));
		}
		return resList;
	}
	
	/**
	 * Get the filename for the XML file of this exercise.
	 * 
	 * @return The filename of the exercise.
	 */
	public String getConfigFileName() {
		return new File(xmlFile).getName();
	}
	
	/**
	 * Get the folder path for the XML file of this exercise.
	 * @return The folder path to the file.
	 */
	private String getConfigFolderPath() {
		// Returns null when xmlFile has no parent folder, e.g. a bare "config.xml"; the catch maps
		// a NullPointerException from that case to null.
		String retVal = null;
		try {
			File file = new File(xmlFile);
			retVal = removeEndingSlash(file.getParent());
		} catch (NullPointerException e) {
			retVal = null;
		}
		log.logger().finest("getConfigFolderPath() = "+retVal);
		return retVal;
	}
	
	/**
	 * Get the absolute path of the folder that contains the exercise xml file.
	 * 
	 * @return The absolute path or null if the xml file could not be found.
	 */
	public String getConfigFolderAbsolutePath() {
		String retVal = Helpers.getAbsolutePath(getConfigFolderPath());
		log.logger().finest("getConfigFolderAbsolutePath() = "+retVal);
		return retVal;
	}
	
	/**
	 * Get the canonical path of the folder that contains the exercise xml file.
	 * 
	 * @return The canonical path or null if the xml file could not be found.
	 */
	public String getConfigFolderCanonicalPath() {
		String retVal = Helpers.getCanonicalPath(getConfigFolderPath());
		log.logger().finest("getConfigFolderCanonicalPath() = "+retVal);
		return retVal;
	}
	
	/**
	 * Get the filesystem path for the stats-file of this exercise.
	 * 
	 * @return The filesystem path to the file.
	 */
	private String getStatisticsFilePath() {
		String retVal = getConfigFolderPath() + File.separator + "statistics.xml";
		log.logger().finest("getStatisticsFilePath() = "+retVal);
		return retVal;
	}
	
	/**
	 * Get the absolute path to the exercise linked statistics file.
	 * 
	 * @return The absolute path to the file.
	 */
	public String getStatisticsFileAbsolutePath() {
		String retVal = Helpers.getAbsolutePath(getStatisticsFilePath());
		log.logger().finest("getStatisticsFileAbsolutePath() = "+retVal);
		return retVal;
	}
	
	/**
	 * Get the canonical path to the exercise linked statistics file.
	 * 
	 * @return The canonical path to the file.
	 */
	public String getStatisticsFileCanonicalPath() {
		String retVal = Helpers.getCanonicalPath(getStatisticsFilePath());
		log.logger().finest("getStatisticsFileCanonicalPath() = "+retVal);
		return retVal;
	}
	
	/**
	 * Get the filesystem path for the result-file of this exercise.
	 * 
	 * @return The filesystem path to the file.
	 */
	private String getResultsFilePath() {
		String retVal = getConfigFolderPath() + File.separator + "results.xml";
		log.logger().finest("getResultsFilePath() = "+retVal);
		return retVal;
	}
	
	/**
	 * Get the absolute path to the exercise linked results file.
	 * 
	 * @return The absolute path to the file.
	 */
	public String getResultsFileAbsolutePath() {
		String retVal = Helpers.getAbsolutePath(getResultsFilePath());
		log.logger().finest("getResultsFileAbsolutePath() = "+retVal);
		return retVal;
	}
	
	/**
	 * Get the canonical path to the exercise linked results file.
	 * 
	 * @return The canonical path to the file.
	 */
	public String getResultsFileCanonicalPath() {
		String retVal = Helpers.getCanonicalPath(getResultsFilePath());
		log.logger().finest("getResultsFileCanonicalPath() = "+retVal);
		return retVal;
	}
	
	/**
	 * Get the filesystem path for the temporary-folder of this exercise.
	 * 
	 * @return The filesystem path to the temporary-folder.
	 */
	private String getTempFolderPath() {
		String retVal = removeEndingSlash(getConfigFolderPath() + File.separator + "temp");
		log.logger().finest("getTempFolderPath() = "+retVal);
		return retVal;
	}
	
	/**
	 * Get the absolute path to the temporary-folder of the exercise.
	 * 
	 * @return The absolute path to the temporary-folder.
	 */
	public String getTempFolderAbsolutePath() {
		String retVal = Helpers.getAbsolutePath(getTempFolderPath());
		log.logger().finest("getTempFolderAbsolutePath() = "+retVal);
		return retVal;
	}
	
	/**
	 * Get the canonical path to the temporary-folder of the exercise.
	 * 
	 * @return The canonical path to the temporary-folder.
	 */
	public String getTempFolderCanonicalPath() {
		String retVal = Helpers.getCanonicalPath(getTempFolderPath());
		log.logger().finest("getTempFolderCanonicalPath() = "+retVal);
		return retVal;
	}
	
	/**
	 * Get the exercise type (eg. paired programming).
	 * 
	 * @return Currently present type of the exercise.
	 */
	public int getExerciseType() {
		log.logger().finest("getExerciseType() = "+exType);
		return exType;
	}
	
	/**
	 * Set the exercise type (eg. paired programming).
	 * 
	 * @param exType Type to set for the exercise.
	 */
	public void setExerciseType(int exType) {
		log.logger().finest("setExerciseType("+exType+")");
		this.exType = exType;
	}
	
	/**
	 * Get the exercise UID (Unique Identifier).
	 * 
	 * @return Currently present UID of the exercise.
	 */
	public String getExerciseUID() {
		log.logger().finest("getExerciseUID() = "+exUID);
		return exUID;
	}
	
	/**
	 * Set the exercise UID (Unique Identifier).
	 * 
	 * @param exUID UID to set for the exercise.
	 */
	public void setExerciseUID(String exUID) {
		log.logger().finest("setExerciseUID("+exUID+")");
		this.exUID = exUID;
	}
	
	/**
	 * Get the exercise description.
	 * 
	 * @return Currently present description of the exercise.
	 */
	public String getExerciseDescription() {
		log.logger().finest("getExerciseDescription() = "+exDescription);
		return exDescription;
	}
	
	/**
	 * Set the exercise description.
	 * 
	 * @param exDescription Description to set for the exercise.
	 */
	public void setExerciseDescription(String exDescription) {
		log.logger().finest("setExerciseDescription("+exDescription+")");
		this.exDescription = exDescription;
	}
	
	/**
	 * Get the exercise version.
	 * 
	 * @return Currently present version of the exercise.
	 */
	public String getExerciseVersion() {
		log.logger().finest("getExerciseVersion() = "+exVersion);
		return exVersion;
	}
	
	/**
	 * Set the exercise version.
	 * 
	 * @param exVersion Version to set for the exercise.
	 */
	public void setExerciseVersion(String exVersion) {
		log.logger().finest("setExerciseVersion("+exVersion+")");
		this.exVersion = exVersion;
	}
	
	/**
	 * Get the name of the exercise creator.
	 * 
	 * @return Name of the exercise creator.
	 */
	public String getExerciseCreatorName() {
		log.logger().finest("getExerciseCreatorName() = "+exCreatorName);
		return exCreatorName;
	}
	
	/**
	 * Set the name of the exercise creator.
	 * 
	 * @param exCreatorName Name of the exercise creator.
	 */
	public void setExerciseCreatorName(String exCreatorName) {
		log.logger().finest("setExerciseCreatorName("+exCreatorName+")");
		this.exCreatorName = exCreatorName;
	}
	
	/**
	 * Get the phone number of the exercise creator.
	 * 
	 * @return Phone number of the exercise creator.
	 */
	public String getExerciseCreatorPhone() {
		log.logger().finest("getExerciseCreatorPhone() = "+exCreatorPhone);
		return exCreatorPhone;
	}
	
	/**
	 * Set the phone number of the exercise creator.
	 * 
	 * @param exCreatorPhone Phone number of the exercise creator.
	 */
	public void setExerciseCreatorPhone(String exCreatorPhone) {
		log.logger().finest("setExerciseCreatorPhone("+exCreatorPhone+")");
		this.exCreatorPhone = exCreatorPhone;
	}
	
	/**
	 * Get the mail address of the exercise creator.
	 * 
	 * @return Mail address of the exercise creator.
	 */
	public String getExerciseCreatorMail() {
		log.logger().finest("getExerciseCreatorMail() = "+exCreatorMail);
		return exCreatorMail;
	}
	
	/**
	 * Set the mail address of the exercise creator.
	 * 
	 * @param exCreatorMail Mail address of the exercise creator.
	 */
	public void setExerciseCreatorMail(String exCreatorMail) {
		log.logger().finest("setExerciseCreatorMail("+exCreatorMail+")");
		this.exCreatorMail = exCreatorMail;
	}
	
	/**
	 * Get the room number of the exercise creator.
	 * 
	 * @return Room number of the exercise creator.
	 */
	public String getExerciseCreatorRoom() {
		log.logger().finest("getExerciseCreatorRoom() = "+exCreatorRoom);
		return exCreatorRoom;
	}
	
	/**
	 * Set the room number of the exercise creator.
	 * 
	 * @param exCreatorRoom Room number of the exercise creator.
	 */
	public void setExerciseCreatorRoom(String exCreatorRoom) {
		log.logger().finest("setExerciseCreatorRoom("+exCreatorRoom+")");
		this.exCreatorRoom = exCreatorRoom;
	}
	
	/**
	 * Get the specific java class that needs to be downloaded for some client exercises.
	 * 
	 * @return The name of the Java class to download.
	 */
	public String getExerciseDownloadClass() {
		log.logger().finest("getExerciseDownloadClass() = "+exDownloadClass);
		return exDownloadClass;
	}
	
	/**
	 * Set the java class that needs to be downloaded for some client exercises.
	 * 
	 * @param exDownloadClass The name of the Java class to download.
	 */
	public void setExerciseDownloadClass(String exDownloadClass) {
		log.logger().finest("setExerciseDownloadClass("+exDownloadClass+")");
		this.exDownloadClass = exDownloadClass;
	}
	
	/**
	 * Get the files that need to be downloaded for this exercise.
	 * 
	 * @return A Vector with the filenames.
	 */
	public Vector<String> getExerciseDownloadFiles() {
		log.logger().finest("getExerciseDownloadFiles() = "+vector2String(exDownloadFiles));
		return exDownloadFiles;
	}
	
	/**
	 * Set the files that need to be downloaded for this exercise.
	 * 
	 * @param exDownloadFiles A Vector with the filenames.
	 */
	public void setExerciseDownloadFiles(Vector<String> exDownloadFiles) {
		log.logger().finest("setExerciseDownloadFiles("+vector2String(exDownloadFiles)+")");
		this.exDownloadFiles = exDownloadFiles;
	}
	
	/**
	 * Get the script that needs to be executed after the download of the exercise.
	 * 
	 * @return The filename of the script.
	 */
	public String getExerciseDownloadExecuteScript() {
		log.logger().finest("getExerciseDownloadExecuteScript() = "+exDownloadExecuteScript);
		return exDownloadExecuteScript;
	}
	
	/**
	 * Set the script that needs to be executed after the download of the exercise.
	 * 
	 * @param exDownloadExecuteScript The filename of the script.
	 */
	public void setExerciseDownloadExecuteScript(String exDownloadExecuteScript) {
		log.logger().finest("setExerciseDownloadExecuteScript("+exDownloadExecuteScript+")");
		this.exDownloadExecuteScript = exDownloadExecuteScript;
	}
	
	/**
	 * Get the params for execution of the script that should be started after the download of the exercise.
	 * 
	 * @return A Vector with params for script execution.
	 */
	public Vector<String> getExerciseDownloadExecuteParams() {
		log.logger().finest("getExerciseDownloadExecuteParams() = " + hashMap2String(exDownloadExecuteParams));
		return hashMap2Vector(exDownloadExecuteParams);
	}
	
	/**
	 * Set the params for execution of the script that should be started after the download of the exercise.
	 * 
	 * @param exDownloadExecuteParams A HashMap with Integer `position` and String `param`.
	 */
	public void setExerciseDownloadExecuteParams(HashMap<Integer,String> exDownloadExecuteParams) {
		log.logger().finest("setExerciseDownloadExecuteParams(" + hashMap2String(exDownloadExecuteParams) + ")");
		this.exDownloadExecuteParams = exDownloadExecuteParams;
	}
	
	/**
	 * Get a particular param for execution of the script that should be started after the download of the exercise.
	 * 
	 * @param pos The position of the requested parameter.
	 * @return A String that represents the parameter.
	 */
	public String getExerciseDownloadExecuteParam(Integer pos) {
		log.logger().finest("getExerciseDownloadExecuteParam("+pos+") = "+exDownloadExecuteParams.get(pos));
		return exDownloadExecuteParams.get(pos);
	}
	
	/**
	 * Set a particular param for execution of the script that should be started after the download of the exercise.
	 * 
	 * @param pos The position of the parameter to set.
	 * @param param The parameter to set on this position.
	 */
	public void setExerciseDownloadExecuteParam(int pos, String param) {
		log.logger().finest("setExerciseDownloadExecuteParam("+pos+","+param+")");
		// The map is created lazily, so this setter works before load() has run.
		if(exDownloadExecuteParams == null) {
			exDownloadExecuteParams = new HashMap<Integer,String>();
		}
		// After this pair, the position holds only the new parameter; an earlier value at the same
		// position is dropped.
		exDownloadExecuteParams.remove(pos);
		exDownloadExecuteParams.put(pos, param);
	}
	
	/**
	 * Get the specific java class that needs to be uploaded for some client exercises.
	 * 
	 * @return The name of the Java class to upload.
	 */
	public String getExerciseUploadClass() {
		log.logger().finest("getExerciseUploadClass() = "+exUploadClass);
		return exUploadClass;
	}
	
	/**
	 * Set the java class that needs to be uploaded for some client exercises.
	 * 
	 * @param exUploadClass The name of the Java class to upload.
	 */
	public void setExerciseUploadClass(String exUploadClass) {
		log.logger().finest("setExerciseUploadClass("+exUploadClass+")");
		this.exUploadClass = exUploadClass;
	}
	
	/**
	 * Get the files that need to be uploaded for this exercise.
	 * 
	 * @return A Vector with the filenames.
	 */
	public Vector<String> getExerciseUploadFiles() {
		log.logger().finest("getExerciseUploadFiles() = "+vector2String(exUploadFiles));
		return exUploadFiles;
	}
	
	/**
	 * Set the files that need to be uploaded for this exercise.
	 * 
	 * @param exUploadFiles A Vector with the filenames.
	 */
	public void setExerciseUploadFiles(Vector<String> exUploadFiles) {
		log.logger().finest("setExerciseUploadFiles("+vector2String(exUploadFiles)+")");
		this.exUploadFiles = exUploadFiles;
	}
	
	/**
	 * Get the script that needs to be executed after the upload of the exercise.
	 * 
	 * @return The filename of the script.
	 */
	public String getExerciseUploadExecuteScript() {
		log.logger().finest("getExerciseUploadExecuteScript() = "+exUploadExecuteScript);
		return exUploadExecuteScript;
	}
	
	/**
	 * Set the script that needs to be executed after the upload of the exercise.
	 * 
	 * @param exUploadExecuteScript The filename of the script.
	 */
	public void setExerciseUploadExecuteScript(String exUploadExecuteScript) {
		log.logger().finest("setExerciseUploadExecuteScript("+exUploadExecuteScript+")");
		this.exUploadExecuteScript = exUploadExecuteScript;
	}
	
	/**
	 * Get the params for execution of the script that should be started after the upload of the exercise.
	 * 
	 * @return A Vector with params for script execution.
	 */
	public Vector<String> getExerciseUploadExecuteParams() {
		log.logger().finest("getExerciseUploadExecuteParams() = " + hashMap2String(exUploadExecuteParams));
		return hashMap2Vector(exUploadExecuteParams);
	}
	
	/**
	 * Set the params for execution of the script that should be started after the upload of the exercise.
	 * 
	 * @param exUploadExecuteParams A HashMap with Integer `position` and String `param`.
	 */
	public void setExerciseUploadExecuteParams(HashMap<Integer, String> exUploadExecuteParams) {
		log.logger().finest("setExerciseUploadExecuteParams(" + hashMap2String(exUploadExecuteParams) + ")");
		this.exUploadExecuteParams = exUploadExecuteParams;
	}
	
	/**
	 * Get a particular param for execution of the script that should be started after the upload of the exercise.
	 * 
	 * @param pos The position of the requested parameter.
	 * @return A String that represents the parameter.
	 */
	public String getExerciseUploadExecuteParam(Integer pos) {
		log.logger().finest("getExerciseUploadExecuteParam("+pos+") = "+exUploadExecuteParams.get(pos));
		return exUploadExecuteParams.get(pos);
	}
	
	/**
	 * Set a particular param for execution of the script that should be started after the upload of the exercise.
	 * 
	 * @param pos The position of the parameter to set.
	 * @param param The parameter to set on this position.
	 */
	public void setExerciseUploadExecuteParam(Integer pos, String param) {
		log.logger().finest("setExerciseUploadExecuteParam("+pos+","+param+")");
		if(exUploadExecuteParams == null) {
			exUploadExecuteParams = new HashMap<Integer,String>();
		}
		exUploadExecuteParams.remove(pos);
		exUploadExecuteParams.put(pos, param);
	}
	
	/**
	 * Get the result file that needs to be uploaded.
	 * 
	 * @return The filename of the result file.
	 */
	public String getExerciseUploadResultFile() {
		log.logger().finest("getExerciseUploadResultFile() = "+exUploadResultFile);
		return exUploadResultFile;
	}
	
	/**
	 * Set the result file that needs to be uploaded.
	 * 
	 * @param exUploadResultFile The filename of the result file.
	 */
	public void setExerciseUploadResultFile(String exUploadResultFile) {
		log.logger().finest("setExerciseUploadResultFile("+exUploadResultFile+")");
		this.exUploadResultFile = exUploadResultFile;
	}
	
	/**
	 * Get the separator used to parse the content of the result file.
	 * 
	 * @return The separator character.
	 */
	public String getExerciseUploadResultSeparator() {
		log.logger().finest("getExerciseUploadResultSeparator() = "+exUploadResultSeparator);
		return exUploadResultSeparator;
	}
	
	/**
	 * Set the separator used to parse the content of the result file.
	 * 
	 * @param exUploadResultSeparator The separator character.
	 */
	public void setExerciseUploadResultSeparator(String exUploadResultSeparator) {
		log.logger().finest("setExerciseUploadResultSeparator("+exUploadResultSeparator+")");
		this.exUploadResultSeparator = exUploadResultSeparator;
	}
	
	/**
	 * Get a HashMap with all ExerciseResults defined for this exercise.
	 * 
	 * @return HashMap<Integer,ExerciseResult> with all information for the results.
	 */
	public HashMap<Integer, ExerciseResult> getExerciseUploadResults() {
		log.logger().finest("getExerciseUploadResults()");
		return exUploadResults;
	}
	
	/**
	 * Set all ExerciseResults for this exercise from a given HashMap.
	 * 
	 * @param exUploadResults HashMap<Integer,ExerciseResult> with information on every result.
	 */
	public void setExerciseUploadResults(HashMap<Integer, ExerciseResult> exUploadResults) {
		log.logger().finest("setExerciseUploadResults()");
		this.exUploadResults = exUploadResults;
	}
	
	/**
	 * Get the upload-results for this exercise at a particular position (column).
	 * 
	 * @param pos The column number of the result-file of this exercise.
	 * @return An ExerciseResult object.
	 */
	public ExerciseResult getExerciseUploadResult(Integer pos) {
		log.logger().finest("getExerciseUploadResult("+pos+") = "+exUploadResults.get(pos));
		return exUploadResults.get(pos);
	}
	
	/**
	 * Set the upload-results for this exercise at a particular position (column).
	 * 
	 * @param pos The column number of the result-file of this exercise where the given result should feet in.
	 * @param exResult An ExerciseResult containing all the necessary information about the resulting value.
	 */
	public void setExerciseUploadResult(Integer pos, ExerciseResult exResult) {
		log.logger().finest("setExerciseUploadResult("+pos+",("+exResult+"))");
		if(exUploadResults == null) {
			exUploadResults = new HashMap<Integer,ExerciseResult>();
		}
		exUploadResults.remove(pos);
		exUploadResults.put(pos, exResult);
	}
	
	/**
	 * Get the sort-by value for the results.
	 * 
	 * @return Integer that represents a column in the results.
	 */
	public int getExerciseUploadResultSortBy() {
		log.logger().finest("getExerciseUploadResultSortBy() = "+exUploadResultSortBy);
		return exUploadResultSortBy;
	}
	
	/**
	 * Set the sort-by value for the results.
	 * 
	 * @param exUploadResultSortBy Integer that represents a column in the results.
	 */
	public void setExerciseUploadResultSortBy(int exUploadResultSortBy) {
		log.logger().finest("setExerciseUploadResultSortBy("+exUploadResultSortBy+")");
		this.exUploadResultSortBy = exUploadResultSortBy;
	}
	
	/**
	 * Get the maximal time a client process should need to run before aborted.
	 * 
	 * @return Time in milliseconds.
	 */
	public int getExerciseMaxExecTime () {
		// Always returned in milliseconds whatever unit was configured. Example: unit sec and
		// value 2 give 2000.
		int timeout = timeUnitConvert(getExerciseMaxExecTimeUnit(), TimeUnit.msec, getExerciseMaxExecTimeValue());
		log.logger().finest("getExerciseMaxExecTime() = "+timeout + "ms");
		return timeout;
	}
	
	/**
	 * Get the time unit of the max-execution-time for a client process.
	 * 
	 * @return TimeUnit value for timing unit.
	 */
	public TimeUnit getExerciseMaxExecTimeUnit () {
		log.logger().finest("getExerciseMaxExecTimeUnit() = "+timeUnit2String(exMaxExecTimeUnit));
		return exMaxExecTimeUnit;
	}
	
	/**
	 * Set the time unit of the max-execution-time for a client process.
	 * 
	 * @param exMaxExecTimeUnit TimeUnit value for timing unit.
	 */
	public void setExerciseMaxExecTimeUnit (TimeUnit exMaxExecTimeUnit) {
		log.logger().finest("setExerciseMaxExecTimeUnit("+timeUnit2String(exMaxExecTimeUnit)+")");
		this.exMaxExecTimeUnit = exMaxExecTimeUnit;
	}
	
	/**
	 * Get the time value of the max-execution-time for a client process. Must be given together with a unit value!
	 * 
	 * @return Integer that represents the units of time for the max execution time of a client process.
	 */
	public int getExerciseMaxExecTimeValue () {
		log.logger().finest("getExerciseMaxExecTimeValue() = "+exMaxExecTimeValue);
		return exMaxExecTimeValue;
	}
	
	/**
	 * Set the time value of the max-execution-time for a client process. Must be given together with a unit value!
	 * 
	 * @param exMaxExecTimeValue Integer that represents the units of time for the max execution time of a client process.
	 */
	public void setExerciseMaxExecTimeValue (int exMaxExecTimeValue) {
		log.logger().finest("setExerciseMaxExecTimeValue("+exMaxExecTimeValue+")");
		this.exMaxExecTimeValue = exMaxExecTimeValue;
	}
	
	/**
	 * Get the memory unit of the max-memory-usage for a client process.
	 * 
	 * @return MemUnit value for Memory unit.
	 */
	public MemUnit getExerciseMaxMemUsageUnit () {
		log.logger().finest("getExerciseMaxMemUsageUnit() = "+memUnit2String(exMaxMemUsageUnit));
		return exMaxMemUsageUnit;
	}
	
	/**
	 * Set the memory unit of the max-memory-usage for a client process.
	 * 
	 * @param exMaxMemUsageUnit MemUnit value for Memory unit.
	 */
	public void setExerciseMaxMemUsageUnit (MemUnit exMaxMemUsageUnit) {
		log.logger().finest("setExerciseMaxMemUsageUnit("+memUnit2String(exMaxMemUsageUnit)+")");
		this.exMaxMemUsageUnit = exMaxMemUsageUnit;
	}
	
	/**
	 * Get the memory value of the max-memory-usage for a client process. Must be given together with a unit value!
	 * 
	 * @return Integer that represents the units of memory for the max memory-usage of a client process.
	 */
	public int getExerciseMaxMemUsageValue () {
		log.logger().finest("getExerciseMaxMemUsageValue() = "+exMaxMemUsageValue);
		return exMaxMemUsageValue;
	}
	
	/**
	 * Set the memory value of the max-memory-usage for a client process. Must be given together with a unit value!
	 * 
	 * @param exMaxMemUsageValue Integer that represents the units of memory for the max memory-usage of a client process.
	 */
	public void setExerciseMaxMemUsageValue (int exMaxMemUsageValue) {
		log.logger().finest("setExerciseMaxMemUsageValue("+exMaxMemUsageValue+")");
		this.exMaxMemUsageValue = exMaxMemUsageValue;
	}
	
	/**
	 * Get the time unit of the max-cpu-time for a client process.
	 * 
	 * @return TimeUnit value for timing unit.
	 */
	public TimeUnit getExerciseMaxCPUTimeUnit () {
		log.logger().finest("getExerciseMaxCPUTimeUnit() = "+timeUnit2String(exMaxCPUTimeUnit));
		return exMaxCPUTimeUnit;
	}
	
	/**
	 * Set the time unit of the max-cpu-time for a client process.
	 * 
	 * @param exMaxCPUTimeUnit TimeUnit value for timing unit.
	 */
	public void setExerciseMaxCPUTimeUnit (TimeUnit exMaxCPUTimeUnit) {
		log.logger().finest("setExerciseMaxCPUTimeUnit("+timeUnit2String(exMaxCPUTimeUnit)+")");
		this.exMaxCPUTimeUnit = exMaxCPUTimeUnit;
	}
	
	/**
	 * Get the time value of the max-cpu-time for a client process. Must be given together with a unit value!
	 * 
	 * @return Integer that represents the units of time for the max CPU-time of a client process.
	 */
	public int getExerciseMaxCPUTimeValue () {
		log.logger().finest("getExerciseMaxCPUTimeValue() = "+exMaxCPUTimeValue);
		return exMaxCPUTimeValue;
	}
	
	/**
	 * Set the time value of the max-cpu-time for a client process. Must be given together with a unit value!
	 * 
	 * @param exMaxCPUTimeValue Integer that represents the units of time for the max CPU-time of a client process.
	 */
	public void setExerciseMaxCPUTimeValue (int exMaxCPUTimeValue) {
		log.logger().finest("setExerciseMaxCPUTimeValue("+exMaxCPUTimeValue+")");
		this.exMaxCPUTimeValue = exMaxCPUTimeValue;
	}
	
	/**
	 * Get the groupnames that have access to this exercise.
	 * 
	 * @return Vector<String> with all groups.
	 */
	public Vector<String> getExerciseVisibleGroups() {
		log.logger().finest("getExerciseVisibleGroups() = "+vector2String(exVisibleGroups));
		return exVisibleGroups;
	}
	
	/**
	 * Set the groupnames that have access to this exercise.
	 * 
	 * @param exVisibleGroups Vector<String> with all groupnames.
	 */
	public void setExerciseVisibleGroups(Vector<String> exVisibleGroups) {
		log.logger().finest("setExerciseVisibleGroups("+vector2String(exVisibleGroups)+")");
		this.exVisibleGroups = exVisibleGroups;
	}
	
	/**
	 * Get a base64 encoded file.
	 * 
	 * @param systemPath Path without the given filename.
	 * @param originalPath The filename that should be retrieved.
	 * @return The base64 encoded file or null if either path is null or the file could not be encoded.
	 */
	public String getBase64Encoded(String systemPath, String originalPath) {
		log.logger().finest("getBase64Encoded("+systemPath+","+originalPath+")");
		String base64 = null;
		// Returns null when either path is null or FileTransfer returns nothing; callers must
		// check for null.
		if(systemPath != null && originalPath != null) {
			FileTransfer ft = new FileTransfer(log);
			String encoded = ft.readFile(systemPath, originalPath);
			if (encoded != null) {
				log.logger().info("File \""+originalPath+"\" successfully encoded to base64");
				base64 = encoded;
			} else {
				log.logger().warning("Could not base64 encode the file \""+originalPath+"\"");
			}
		} else {
			log.logger().warning("Could not find the file \""+originalPath+"\"");
		}
		return base64;
	}
	
	/**
	 * Load the values from the XML file to this exercise.
	 * 
	 * @return True if the exercise could be parsed and loaded.
	 */
	@SuppressWarnings("unchecked")
	public boolean load() {
		boolean success = false;
		XMLhandler xml = new XMLhandler(log);
		Document doc = xml.getDocument(xmlFile);
		// Both parameter maps are replaced on every load, but the file and group vectors are not
		// cleared, so a second load() appends to them.
		exDownloadExecuteParams = new HashMap<Integer, String>();
		exUploadExecuteParams = new HashMap<Integer, String>();
		if (doc != null) {
			// The root name is compared case-insensitively; any other root makes load() return
			// false without touching the other fields.
			if (doc.getRootElement().getName().equalsIgnoreCase("Exercise")) {
				log.logger().fine("Loading exercise from XML " + xmlFile);
				Element rootElement = doc.getRootElement();
				this.setExerciseType(string2int(rootElement
						.getChildText("Type")));
				this.setExerciseUID(rootElement.getChildText("UID"));
				this.setExerciseDescription(rootElement
						.getChildText("Description"));
				this.setExerciseVersion(rootElement.getChildText("Version"));
				log.logger().finer("Loaded common exercise information data");
				// Children are matched by name case-insensitively; unknown children are ignored,
				// and a repeated section is applied again.
				List elements = doc.getRootElement().getChildren();
				for (Object obj : elements) {
					Element e = (Element) obj;
					if (e.getName().equalsIgnoreCase("Creator")) {
						this.setExerciseCreatorName(e.getChildText("Name"));
						this.setExerciseCreatorPhone(e.getChildText("Phone"));
						this.setExerciseCreatorMail(e.getChildText("EMail"));
						this.setExerciseCreatorRoom(e.getChildText("Room"));
						log.logger().finer("Loaded creator data");
					}
					if (e.getName().equalsIgnoreCase("Download")) {
						this.setExerciseDownloadClass(e.getChildText("Class"));
						// A Download section without Files, Execute or CommandLineParameters
						// children throws a NullPointerException here or below.
						List elDownFiles = e.getChild("Files").getChildren();
						for (Object elem : elDownFiles) {
							Element el = (Element) elem;
							if (el.getName().equalsIgnoreCase("File")) {
								String filename = el.getText();
								// Empty File entries are skipped, so the vector never receives an
								// empty name from the XML.
								if (filename != null && filename.length() > 0) {
									this.exDownloadFiles.add(filename);
								}
							}
						}
						this.setExerciseDownloadExecuteScript(e.getChild(
								"Execute").getChildText("Script"));
						List elDownCmdParams = e.getChild("Execute").getChild(
								"CommandLineParameters").getChildren();
						for (Object elem : elDownCmdParams) {
							Element el = (Element) elem;
							if (el.getName().equalsIgnoreCase("Param")) {
								String param = el.getText();
								// A "pos" attribute that string2int cannot read gives -1, which
								// the loop below treats as "no position given".
								int pos = string2int(el.getAttributeValue("pos"));
								// Move to the next free position if none is given or it is taken
								while(pos == -1 || this.getExerciseDownloadExecuteParam(pos) != null) {
									pos++;
								}
								// An empty parameter is dropped after its position was picked, so
								// it leaves no entry and does not shift later ones.
								if (param.length() > 0)
									this.setExerciseDownloadExecuteParam(pos,
											param);
							}
						}
						log.logger().finer("Loaded download data");
					}
					if (e.getName().equalsIgnoreCase("Upload")) {
						this.setExerciseUploadClass(e.getChildText("Class"));
						List elUpFiles = e.getChild("Files").getChildren();
						for (Object elem : elUpFiles) {
							Element el = (Element) elem;
							if (el.getName().equalsIgnoreCase("File")) {
								String filename = el.getText();
								if (filename != null && filename.length() > 0) {
									this.exUploadFiles.add(filename);
								}
							}
						}
						this.setExerciseUploadExecuteScript(e.getChild(
								"Execute").getChildText("Script"));
						List elUpCmdParams = e.getChild("Execute").getChild(
								"CommandLineParameters").getChildren();
						for (Object elem : elUpCmdParams) {
							Element el = (Element) elem;
							if (el.getName().equalsIgnoreCase("Param")) {
								String param = el.getText();
								// Same position rule as for download parameters: missing or taken
								// positions move to the next free one.
								int pos = string2int(el.getAttributeValue("pos"));
								// Move to the next free position if none is given or it is taken
								while(pos == -1 || this.getExerciseUploadExecuteParam(pos) != null) {
									pos++;
								}
								if (param.length() > 0)
									this.setExerciseUploadExecuteParam(pos,
											param);
							}
						}
						this.setExerciseUploadResultFile(e.getChild("Result")
								.getChildText("File"));
						this.setExerciseUploadResultSeparator(e.getChild(
								"Result").getChildText("Separator"));
						List elUpResults = e.getChild("Result").getChildren();
						for (Object elem : elUpResults) {
							Element el = (Element) elem;
							if (el.getName().equalsIgnoreCase("ResultValue")) {
								// string2Integer is unboxed in the comparison below, so it must
								// return a non-null value for every ResultValue.
								Integer pos = string2Integer(el.getChildText("Position"));
								String name = el.getChildText("Name");
								String unit = el.getChildText("Unit");
								// Only results with a position of 0 or more and a non-empty name
								// are kept; a ResultValue without a Name child throws.
								if(pos>=0 && name.length()>0) {
									ExerciseResult exRes = new ExerciseResult(pos, name, unit);
									this.setExerciseUploadResult(pos, exRes);
								}
							}
						}
						// SortBy is kept as given; nothing checks that it names an existing result
						// position.
						this.setExerciseUploadResultSortBy(string2int(e.getChild("Result").getChildText("SortBy")));
						log.logger().finer("Loaded upload data");
					}
					if (e.getName().equalsIgnoreCase("Config")) {
						// Each unit comes from the "unit" attribute and each value from the
						// element text; Config must contain all three limits and VisibleGroups.
						this.setExerciseMaxExecTimeUnit(string2TimeUnit(e.getChild("MaxExecTime").getAttributeValue("unit")));
						this.setExerciseMaxExecTimeValue(string2int(e.getChildText("MaxExecTime")));
						this.setExerciseMaxMemUsageUnit(string2MemUnit(e.getChild("MaxMemUsage").getAttributeValue("unit")));
						this.setExerciseMaxMemUsageValue(string2int(e.getChildText("MaxMemUsage")));
						this.setExerciseMaxCPUTimeUnit(string2TimeUnit(e.getChild("MaxCPUTime").getAttributeValue("unit")));
						this.setExerciseMaxCPUTimeValue(string2int(e.getChildText("MaxCPUTime")));
						List elVisGroups = e.getChild("VisibleGroups").getChildren();
						for (Object elem : elVisGroups) {
							Element el = (Element) elem;
							if (el.getName().equalsIgnoreCase("Group")) {
								String group = el.getText();
								// Empty Group entries are skipped.
								if (group.length() > 0) {
									this.exVisibleGroups.add(group);
								}
							}
						}
						log.logger().finer("Loaded config data");
					}
				}
				// Load statistics and result information
				this.getExerciseStatistics().load();
				this.getExerciseResults().load();
				// Set success
				success = true;
			} else {
				log.logger()
						.warning(
								"Given XML \"" + xmlFile
										+ "\" does not look like a valid exercise config");
			}
		} else {
			log.logger().warning(
					"Could not load exercise from " + xmlFile);
		}
		return success;
	}
	
	/**
	 * Write all the exercise information and data to its XML file.
	 * 
	 * @return True if the writing to XML could be done successfully.
	 */
	public boolean write() {
		// The element order and the embedded XML comments here form the file layout that load()
		// reads back.
		Element elRoot = new Element("Exercise");
			addComment(elRoot, "Type: Only type 1 supported at the moment");
			elRoot.addContent(new Element("Type").addContent(
					String.valueOf(getExerciseType())));
			addComment(elRoot, "UID (Unique Identifier): Represents a unique identifier for the");
			addComment(elRoot, "exercise. The structure can be compared to the paket names in Java.");
			addComment(elRoot, "With that in mind, a logical structure can be created for");
			addComment(elRoot, "the exrecises.");
			elRoot.addContent(new Element("UID").addContent(getExerciseUID()));
			addComment(elRoot, "Description: A short description of the exercise.");
			elRoot.addContent(new Element("Description")
					.addContent(getExerciseDescription()));
			addComment(elRoot, "Version: The version of the exercise. Can be changed by the teacher");
			addComment(elRoot, "if he makes changes to the exercise.");
			elRoot.addContent(new Element("Version")
					.addContent(getExerciseVersion()));
			addComment(elRoot, "Creator: Some informations about the creator of the exercise.");
			addComment(elRoot, "Usually this is the teacher of the module.");
			Element elCreator = new Element("Creator");
				elCreator.addContent(new Element("Name")
						.addContent(getExerciseCreatorName()));
				elCreator.addContent(new Element("Phone")
						.addContent(getExerciseCreatorPhone()));
				elCreator.addContent(new Element("EMail")
						.addContent(getExerciseCreatorMail()));
				elCreator.addContent(new Element("Room")
						.addContent(getExerciseCreatorRoom()));
			elRoot.addContent(elCreator);
			addComment(elRoot, "Download: Contains information on the download of an");
			addComment(elRoot, "exercise from the server to the client.");
			Element elDownload = new Element("Download");
			elRoot.addContent(elDownload);
				addComment(elDownload, "Class: The class to send to the client. The client can");
				addComment(elDownload, "dynamically load this class to handle downloads.");
				elDownload.addContent(new Element("Class")
						.addContent(this.exDownloadClass));
				addComment(elDownload, "Files: Contains the files to transfer from the server to the client.");
				Element elDownFiles = new Element("Files");
				elDownload.addContent(elDownFiles);
				for (String file : this.exDownloadFiles) {
					elDownFiles.addContent(new Element("File")
							.addContent(file));
				}
				addComment(elDownload, "Execute: Contains information for the execution of a");
				addComment(elDownload, "job-file (script) after the completion of a download.");
				Element elDownExec = new Element("Execute");
				elDownload.addContent(elDownExec);
					addComment(elDownExec, "Script: The job-file (script) to execute on the client");
					addComment(elDownExec, "after the download of all files is complete.");
					elDownExec.addContent(new Element("Script")
							.addContent(this.exDownloadExecuteScript));
					addComment(elDownExec, "CommandLineParameters: Contains all command line parameters");
					addComment(elDownExec, "to pass to the job-file (script) on execution.");
					Element elDownCmdParams = new Element(
							"CommandLineParameters");
					elDownExec.addContent(elDownCmdParams);
						addComment(elDownCmdParams, "Param: A single command line parameter. There can be multiple");
						addComment(elDownCmdParams, "param-tags, if more than one command line parameter is needed.");
						// Parameters are written with their map keys as "pos" attributes, so
						// load() can restore the same positions.
						Iterator itDown = this.exDownloadExecuteParams
								.entrySet().iterator();
						while (itDown.hasNext()) {
							Map.Entry entry = (Map.Entry) itDown.next();
							Element elParam = new Element("Param");
							elDownCmdParams.addContent(elParam);
							elParam.setAttribute("pos",((Integer)entry.getKey()).toString());
							elParam.addContent((String) entry.getValue());
						}
			addComment(elRoot, "Upload: Contains information on the upload of an");
			addComment(elRoot, "exercise from the client to the server.");
			Element elUpload = new Element("Upload");
			elRoot.addContent(elUpload);
				addComment(elUpload, "Class: The class to send to the client. The client can");
				addComment(elUpload, "dynamically load this class to handle uploads.");
				elUpload.addContent(new Element("Class")
						.addContent(this.exUploadClass));
				addComment(elUpload, "Files: Contains the files to transfer from the client to the server.");
				Element elUpFiles = new Element("Files");
				elUpload.addContent(elUpFiles);
				for (String file : this.exUploadFiles) {
					elUpFiles.addContent(new Element("File")
							.addContent(file));
				}
				addComment(elUpload, "Execute: Contains information for the execution of a");
				addComment(elUpload, "job-file (script) after the completion of an upload.");
				Element elUpExec = new Element("Execute");
				elUpload.addContent(elUpExec);
					addComment(elUpExec, "Script: The job-file (script) to execute on the server");
					addComment(elUpExec, "after the upload of all files is complete.");
					elUpExec.addContent(new Element("Script")
							.addContent(this.exUploadExecuteScript));
					addComment(elUpExec, "CommandLineParameters: Contains all command line parameters");
					addComment(elUpExec, "to pass to the job-file (script) on execution.");
					Element elUpCmdParams = new Element(
							"CommandLineParameters");
					elUpExec.addContent(elUpCmdParams);
						addComment(elUpCmdParams, "Param: A single command line parameter. There can be multiple");
						addComment(elUpCmdParams, "param-tags, if more than one command line parameter is needed.");
						Iterator itUp = this.exUploadExecuteParams
								.entrySet().iterator();
						while (itUp.hasNext()) {
							Map.Entry entry = (Map.Entry) itUp.next();
							Element elParam = new Element("Param");
							elParam.setAttribute("pos",((Integer)entry.getKey()).toString());
							elParam.addContent((String) entry.getValue());
							elUpCmdParams.addContent(elParam);
						}
					addComment(elUpload, "Result: Contains information on the results a job-process creates");
					addComment(elUpload, "at the end of the execution of an exercise.");
					Element elResult = new Element("Result");
					elUpload.addContent(elResult);
						addComment(elResult, "File: The name of the file that is created by the job-process");
						addComment(elResult, "and that conatins all the results produced.");
						elResult.addContent(new Element("File")
								.addContent(this.exUploadResultFile));
						addComment(elResult, "Separator: The separator character that is used within the result");
						addComment(elResult, "file.");
						elResult.addContent(new Element("Separator")
								.addContent(this.exUploadResultSeparator));
						addComment(elResult, "ResultValue: Information on the result-column.");
						addComment(elResult, "There is a ResultValue for each column.");
						// Each ResultValue writes the position stored in the ExerciseResult, not
						// the map key; the two should agree.
						Iterator itResults = this.exUploadResults
								.entrySet().iterator();
						while (itResults.hasNext()) {
							Map.Entry entry = (Map.Entry) itResults.next();
							Element elResultValue = new Element("ResultValue");
							elResult.addContent(elResultValue);
							ExerciseResult exRes = (ExerciseResult)entry.getValue();
								addComment(elResultValue, "Position: The column number in which the result is found.");
								addComment(elResultValue, "The counting starts from 1 (first column).");
								elResultValue.addContent(new Element("Position")
										.addContent(exRes
												.getPosition().toString()));
								addComment(elResultValue, "Name: A textual description of the result-column.");
								elResultValue.addContent(new Element("Name")
										.addContent(exRes.getName()));
								addComment(elResultValue, "Unit: The measuring unit of the result.");
								elResultValue.addContent(new Element("Unit")
										.addContent(exRes.getUnit()));
						}
						addComment(elResult, "SortBy: The result table will be sorted by the column defined");
						addComment(elResult, "here.");
						elResult.addContent(new Element("SortBy")
								.addContent(Integer.toString(this.exUploadResultSortBy)));
			Element elConfig = new Element("Config");
			elRoot.addContent(elConfig);
				addComment(elConfig, "MaxExecTime: The max. amount of time an user has to wait,");
				addComment(elConfig, "before the exercise will be aborted. The attribute gives the");
				addComment(elConfig, "unit the value is in. Valid values for the attribute are:");
				addComment(elConfig, " * sec, for seconds");
				addComment(elConfig, " * min, for minutes");
				Element elMaxExecTime = new Element("MaxExecTime");
				elConfig.addContent(elMaxExecTime);
				elMaxExecTime.setAttribute("unit", timeUnit2String(this.exMaxExecTimeUnit));
				elMaxExecTime.addContent(Integer.toString(this.exMaxExecTimeValue));
				addComment(elConfig, "MaxMemUsage: The max. amount of memory a process may consume,");
				addComment(elConfig, "before the exercise will be aborted. The attribute gives the");
				addComment(elConfig, "unit the value is in. Valid values for the attribute are:");
				addComment(elConfig, " * B,  for Byte");
				addComment(elConfig, " * kB, for KiloByte");
				addComment(elConfig, " * MB, for MegaByte");
				addComment(elConfig, " * GB, for GigaByte");
				Element elMaxMemUsage = new Element("MaxMemUsage");
				elConfig.addContent(elMaxMemUsage);
				elMaxMemUsage.setAttribute("unit", memUnit2String(this.exMaxMemUsageUnit));
				elMaxMemUsage.addContent(Integer.toString(this.exMaxMemUsageValue));
				addComment(elConfig, "MaxCPUTime: The max. amount of processor time a process may consume,");
				addComment(elConfig, "before the exercise will be aborted. The attribute gives the");
				addComment(elConfig, "unit the value is in. Valid values for the attribute are:");
				addComment(elConfig, " * usec, for microseconds");
				addComment(elConfig, " * msec, for milliseconds");
				addComment(elConfig, " * sec,  for seconds");
				Element elMaxCPUTime = new Element("MaxCPUTime");
				elConfig.addContent(elMaxCPUTime);
				elMaxCPUTime.setAttribute("unit", timeUnit2String(this.exMaxCPUTimeUnit));
				elMaxCPUTime.addContent(Integer.toString(this.exMaxCPUTimeValue));
				addComment(elConfig, "VisibleGroups: All groups that can see the exercise defined in");
				addComment(elConfig, "this XML. Only users that are member of one of these groups can");
				addComment(elConfig, "down- or upload the exercise.");
				Element elVisGroups = new Element("VisibleGroups");
				elConfig.addContent(elVisGroups);
					for (String group : this.exVisibleGroups) {
						elVisGroups.addContent(new Element("Group")
								.addContent(group));
				}
	
		// Write statistics and result information
		this.getExerciseStatistics().write();
		this.getExerciseResults().write();
		
		// Write the xml exercise information
		XMLhandler xml = new XMLhandler(log);
		// Returns false when the XMLhandler cannot write xmlFile.
		if (xml.writeDocument(xmlFile, elRoot)) {
			log.logger().info("XML exercise \"" + xmlFile + "\" config file successfully saved");
			return true;
		} else {
			log.logger().warning("Could not write/save XML exercise \"" + xmlFile + "\" config file");
			return false;
		}
	}
	
	/**
	 * Create a new default exercise with example-values given.
	 * 
	 * @param exRepServer Instance of the server with logging handler.
	 * @param xmlFile Filename of the new exercise-XML.
	 */
	public static void createDefault(ExRepServer exRepServer, String xmlFile) {
		// Builds a sample exercise with placeholder values and writes it to xmlFile, along with
		// its statistics and results files.
		Exercise ex = new Exercise(exRepServer.getLogging(), xmlFile);
		ex.setExerciseType(1);
		ex.setExerciseUID("module.exercise.job");
		ex.setExerciseDescription("This is just an example");
		ex.setExerciseVersion("1.0");
		ex.setExerciseCreatorName("Bill Gates");
		ex.setExerciseCreatorPhone("1-800-EVIL");
		ex.setExerciseCreatorMail("billy@microsoft.com");
		ex.setExerciseCreatorRoom("666");
		ex.setExerciseDownloadClass("DynamicDownload.class");
		Vector<String> vecDown = new Vector<String>();
		vecDown.add("Main.java");
		vecDown.add("Algorithm.java");
		ex.setExerciseDownloadFiles(vecDown);
		ex.setExerciseDownloadExecuteScript("downscript.sh");
		// Positions start at 1, matching the column numbering used for results.
		ex.setExerciseDownloadExecuteParam(1,"--debug");
		ex.setExerciseDownloadExecuteParam(2,"--loglevel info");
		ex.setExerciseUploadClass("DynamicUpload.class");
		Vector<String> vecUp = new Vector<String>();
		vecUp.add("Main.java");
		vecUp.add("Algorithm.java");
		vecUp.add("MyImplementation.java");
		ex.setExerciseUploadFiles(vecUp);
		ex.setExerciseUploadExecuteScript("upscript.sh");
		ex.setExerciseUploadExecuteParam(1,"--debug");
		ex.setExerciseUploadExecuteParam(2,"--loglevel info");
		ex.setExerciseUploadResultFile("result.txt");
		ex.setExerciseUploadResultSeparator(";");
		// Result positions 1 to 3 run without gaps, as getExerciseResultHeader requires.
		ex.setExerciseUploadResult(1, new ExerciseResult(1, "Execution Time", "msec"));
		ex.setExerciseUploadResult(2, new ExerciseResult(2, "Algorithm Performance"));
		ex.setExerciseUploadResult(3, new ExerciseResult(3, "Parse Count"));
		ex.setExerciseUploadResultSortBy(3);
		ex.setExerciseMaxExecTimeUnit(TimeUnit.sec);
		ex.setExerciseMaxExecTimeValue(2);
		ex.setExerciseMaxMemUsageUnit(MemUnit.kB);
		ex.setExerciseMaxMemUsageValue(10);
		ex.setExerciseMaxCPUTimeUnit(TimeUnit.msec);
		ex.setExerciseMaxCPUTimeValue(500);
		Vector<String> vecGroups = new Vector<String>();
		vecGroups.add("I");
		vecGroups.add("E");
		ex.setExerciseVisibleGroups(vecGroups);
		ex.write();
	}
	
	/**
	 * Create a new example exercise with needed files from strings.
	 * 
	 * @param exRepServer Instance of the server with logging handler and exercises directory.
	 */
	public static void createExample(ExRepServer exRepServer) {
		// Paths of exercise files are relative to the exercise folder, so the same name serves
		// download and upload.
		final String helloWorldFile = "src" + File.separator + "HelloWorld.java";
		final String helloWorldData = "MDsvSGVsbG9Xb3JsZC5qYXZhOzEwMTtkMGIwOGZlOTZjNmMyZTY2YWU2NDNjY2VlMWQ0NTJmMjsKcHVibGljIGNsYXNzIEhlbGxvV29ybGQgewoJcHVibGljIHN0YXRpYyB2b2lkIG1haW4oU3RyaW5nW10gYXJncykgewoJCS8vIEltcGxlbWVudCBzeXNvdXQgaGVyZQoJfQp9Cg==";
		final String upScriptFile = "upscript.sh";
		final String upScriptData = "MDsvdXBzY3JpcHQuc2g7NTk7Njk0MjViY2Y3YTliZjBjNTYzN2VmMzc5MDdhNmNmMjM7IyEvYmluL2Jhc2gKCmVjaG8gIiRSQU5ET007JFJBTkRPTTskUkFORE9NIiA+IC4vcmVzdWx0cy50eHQ=";
		final String downScriptFile = "downscript.sh";
		final String downScriptData = "MDsvZG93bnNjcmlwdC5zaDs3MTtjMTY5ZDExYjBmYzU1ODlmYmUzZWUxMDU0NWRhZjk5MzsjIS9iaW4vYmFzaAoKZWNobyAiRHVtbXkgZmlsZSB3aXRoIHJhbmRvbSBudW1iZXI6ICRSQU5ET00iID4gZHVtbXkudHh0Cg==";
		// The XML path is appended to the server exercises folder and begins with a separator, so
		// the UID matches the folder layout.
		final String xmlFile = File.separator + "module1" + File.separator + "exercise1" + File.separator + "job1" + File.separator + "config.xml";
		FileTransfer fileTransfer = new FileTransfer(exRepServer.getLogging());
		Exercise ex = new Exercise(exRepServer.getLogging(), exRepServer.getServerConfig().getExercisesDir()
				+ xmlFile);
		ex.setExerciseType(1);
		ex.setExerciseUID("module1.exercise1.job1");
		ex.setExerciseDescription("This is just an example \"HelloWorld\" exercise");
		ex.setExerciseVersion("1.0");
		ex.setExerciseCreatorName("Example University of Technology");
		ex.setExerciseCreatorPhone("1-800-EXAMPLE");
		ex.setExerciseCreatorMail("no.spam@university.example");
		ex.setExerciseCreatorRoom("1.200");
		// An empty class name is written as an empty Class element.
		ex.setExerciseDownloadClass("");
		Vector<String> vecDown = new Vector<String>();
		vecDown.add(helloWorldFile);
		ex.setExerciseDownloadFiles(vecDown);
		ex.setExerciseDownloadExecuteScript(downScriptFile);
		ex.setExerciseDownloadExecuteParam(1,"--debug");
		ex.setExerciseDownloadExecuteParam(2,"--loglevel info");
		ex.setExerciseUploadClass("");
		Vector<String> vecUp = new Vector<String>();
		vecUp.add(helloWorldFile);
		ex.setExerciseUploadFiles(vecUp);
		ex.setExerciseUploadExecuteScript(upScriptFile);
		ex.setExerciseUploadExecuteParam(1,"--debug");
		ex.setExerciseUploadExecuteParam(2,"--loglevel info");
		ex.setExerciseUploadResultFile("results.txt");
		ex.setExerciseUploadResultSeparator(";");
		ex.setExerciseUploadResult(1, new ExerciseResult(1, "Execution Time", "msec"));
		ex.setExerciseUploadResult(2, new ExerciseResult(2, "Algorithm Performance"));
		ex.setExerciseUploadResult(3, new ExerciseResult(3, "Parse Count"));
		ex.setExerciseUploadResultSortBy(2);
		ex.setExerciseMaxExecTimeUnit(TimeUnit.sec);
		ex.setExerciseMaxExecTimeValue(2);
		ex.setExerciseMaxMemUsageUnit(MemUnit.kB);
		ex.setExerciseMaxMemUsageValue(10);
		ex.setExerciseMaxCPUTimeUnit(TimeUnit.msec);
		ex.setExerciseMaxCPUTimeValue(500);
		Vector<String> vecGroups = new Vector<String>();
		vecGroups.add("I");
		vecGroups.add("E");
		vecGroups.add("M");
		vecGroups.add("B");
		vecGroups.add("L");
		ex.setExerciseVisibleGroups(vecGroups);

		// Write files to harddrive
		FileLoader.makeDir(ex.getConfigFolderCanonicalPath());
		// Each data string is handed to FileTransfer, which writes it below the folder given as
		// the second argument.
		fileTransfer.setFile(helloWorldData, ex.getConfigFolderCanonicalPath() + File.separator + "src");
		fileTransfer.writeFile();
		
		fileTransfer.setFile(upScriptData, ex.getConfigFolderCanonicalPath());
		fileTransfer.writeFile();
		// The scripts are made executable after writing, because they are run after download or
		// upload.
		fileTransfer.setExecutable(true);
		fileTransfer.setReadable(true);
		fileTransfer.setWritable(true);

		fileTransfer.setFile(downScriptData, ex.getConfigFolderCanonicalPath());
		fileTransfer.writeFile();
		fileTransfer.setExecutable(true);
		fileTransfer.setReadable(true);
		fileTransfer.setWritable(true);

		// The XML is written last, after its referenced files are in place.
		ex.write();
	}
}
