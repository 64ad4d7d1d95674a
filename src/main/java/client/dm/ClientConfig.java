package client.dm;

import common.dm.Config;
import common.dm.FileLoader;
import common.dm.XMLhandler;
import common.pd.Encoder;
import common.pd.Logging;

import deployment.dm.DeployConfig;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Loads, saves or gives access to the main configuration for the ExRep-client.
 *
 */
public class ClientConfig extends Config
{
    /** Name of the config-XML-file. */
    private final String xmlFile = "ExRepClientConfig.xml";

    private String language;

    private String serverAddress;

    private boolean useSSL;

    private TimeUnit timeoutUnit;

    private int timeoutValue;

    private String userName;

    private String userPassword;

    /**
     * Set to true only while loading, when the plain text is "-".
     */
    private boolean firstUserLogin;
    
    /**
     * Set only when a plain text is hashed or through its setter, because the stored MD5 cannot
     * give the original length back.
     */
    private int userPasswordPlainTextLength;
    
    private int sortRankingBy;
    
    /**
     * Contains the modules with their corresponding logging levels.
     */
    private HashMap<String, Level> logModules = new HashMap<String, Level>();
    
    
    /*
     *  DEFAULT CONFIGURATION
     */

    /** Default value for @see language. */
    private final String defLanguage           = Locale.US.toString();

    /** Default value for @see serverAddress. */
    private final String defServerAddress      = "127.0.0.1"; // localhost

    /** Default value for @see useSSL. */
    private final boolean defUseSSL            = false;

    /** Default value for @see timeoutUnit. */
    private final TimeUnit defTimeoutUnit      = TimeUnit.sec;

    /** Default value for @see timeoutValue. */
    private final int defTimeoutValue          = 30;

    /** Default value for @see userName. */
    private final String defUserName          = "student"; // keyword "student"
    
    /**
     * Default value for @see userPassword.
     * <b>Warning</b>: This is plain-text and transformed to MD5 later!
     */
    private final String defUserPassword      = "student"; // keyword "student"

    /** Default value for @see sortRankingBy. */
    private final int defSortRankingBy         = 0;

    /** Default value for the logging level of the client-module. */
    private final Level defLogLevelClient      = Level.OFF;

    /**
     * Constructor, sets the log instance.
     * @param log
     * The log instance to use for logging.
     */
    public ClientConfig(Logging log)
    {
        super(log);
    }

    /*
     *  GETTER/SETTER
     */

    /**
     * Returns the language code.
     * @return
     * Returns the language code.
     */
    public Locale getLanguage()
    {
        // A null or empty code falls back to the default and is stored, so later calls and write()
        // see the default.
        if ((language == null) || (language.length() == 0))
        {
            language = defLanguage;
        }

        // Locale.toString() gives the underscore form, such as "en_US", but forLanguageTag only
        // parses the hyphen form "en-US", so the underscore is swapped before parsing.
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));

        log.logger().finest("getLanguage() = " + locale);
        return locale;
    }

    /**
     * Sets the language code.
     * @param locale
     * The language code to set.
     */
    public void setLanguage(Locale locale)
    {
        // Stores the underscore form given by Locale.toString(); getLanguage converts it back.
        setLanguage(locale.toString());
    }

    /**
     * Sets the language code.
     * @param language
     * The language code to set.
     */
    public void setLanguage(String language)
    {
        log.logger().finest("setLanguage(" + language + ")");

        this.language = language;
    }

    /**
     * Returns the server-address.
     * @return
     * Returns the server-address.
     */
    public String getServerAddress()
    {
        log.logger().finest("getServerAddress() = " + serverAddress);
        return this.serverAddress;
    }

    /**
     * Sets the server-address.
     * @param serverAddress
     * The server-address to set.
     */
    public void setServerAddress(String serverAddress)
    {
        log.logger().finest("setServerAddress(" + serverAddress + ")");

        this.serverAddress = serverAddress;
    }

    /**
     * Returns true, if the connection can be secured (SSL).
     * @return
     * The flag that indicates if the connection can be secured (SSL).
     */
    public boolean getUseSSL()
    {
        log.logger().finest("getUseSSL()");
        return useSSL;
    }

    /**
     * Specifies if the connection can be secured (SSL).
     * @param useSSL
     * The flag that indicates if the connection can be secured.
     */
    public void setUseSSL(boolean useSSL)
    {
        log.logger().finest("setUseSSL(" + (useSSL ? "true" : "false") + ")");
        this.useSSL = useSSL;
    }

    /**
     * Gets the time unit that represents the timeout time.
     * @return
     * The time unit that represents the timeout time.
     */
    public TimeUnit getTimeoutUnit()
    {
        log.logger().finest("getTimeoutUnit()");
        return this.timeoutUnit;
    }

    /**
     * Sets the time unit that represents the timeout time.
     * @param methodunit
     * The time unit that represents the timeout time.
     */
    public void setTimeoutUnit(TimeUnit methodunit)
    {
        log.logger().finest("setTimeoutUnit(" + timeUnit2String(methodunit) + ")");

        this.timeoutUnit = methodunit;
    }

    /**
     * Returns the timeout time in milliseconds.
     * @return
     * The timeout time in milliseconds.
     */
    public int getTimeout()
    {
        // Unit and value are converted together, so changing only one of them changes the
        // millisecond result.
        int timeout = timeUnitConvert(getTimeoutUnit(), TimeUnit.msec, this.getTimeoutValue());

        log.logger().finest("getTimeout() = " + timeout + "ms");
        return timeout;
    }

    /**
     * Gets the timeout time as value.
     * @return
     * The timeout time as value.
     */
    public int getTimeoutValue()
    {
        log.logger().finest("getTimeoutValue()");
        return timeoutValue;
    }

    /**
     * Sets the timeout time as value.
     * @param timeoutValue
     * The timeout time as value to set.
     */
    public void setTimeoutValue(int timeoutValue)
    {
        log.logger().finest("setTimeoutValue(" + timeoutValue + ")");
        this.timeoutValue = timeoutValue;
    }

    /**
     * Gets the user name.
     * @return
     * The user name.
     */
    public String getUserName()
    {
        log.logger().finest("getUserName() = " + this.userName);
        return userName;
    }

    /**
     * Sets the user name
     * @param userName
     * The user name to set.
     */
    public void setUserName(String userName)
    {
        log.logger().finest("setUserName(" + userName + ")");
        this.userName = userName;
    }

    /**
     * Gets the user password (MD5).
     * @return
     * The user password (MD5).
     */
    public String getUserPassword()
    {
        log.logger().finest("getUserPassword() = ***");
        return userPassword;
    }

    /**
     * Sets the user password (MD5).
     * @param userPassword
     * The user password (MD5) to set.
     */
    public void setUserPasswordMD5(String userPassword)
    {
        log.logger().finest("setUserPasswordMD5(***)");

        this.userPassword = userPassword;
    }
    
    /**
     * Sets the user password (plain text).
     * The password is stored as MD5-hash.
     * @param userPassword
     * The user password (plain text) to set.
     */
    public void setUserPasswordPlainText(String userPassword)
    {
    	// The length is recorded before hashing, because the hash no longer reflects the input
    	// length. A null password throws here.
    	userPasswordPlainTextLength = userPassword.length();
    	
    	userPassword = Encoder.getMD5Hash(userPassword);
    	
    	log.logger().finest("setUserPasswordPlainText(***)");

        this.userPassword = userPassword;
        
        userPassword=null;
    }

    /**
     * Gets the ranking sort-by value.
     * @return
     * The ranking sort-by value.
     */
    public int getSortRankingBy()
    {
        log.logger().finest("getSortRankingBy() = " + sortRankingBy);
        return sortRankingBy;
    }

    /**
     * Sets the ranking sort-by value.
     * @param sortRankingBy
     * The ranking sort-by value to set.
     */
    public void setSortRankingBy(int sortRankingBy)
    {
        log.logger().finest("setSortRankingBy(" + sortRankingBy + ")");

        this.sortRankingBy = sortRankingBy;
    }

    /**
     * Gets the log-level of a specific log-module.
     * @param module
     * The log-module to get the level from.
     * @return
     * The log-level of a specific log-module.
     */
    public Level getLogLevel(String module)
    {
        // Returns null for a module that has no entry.
        log.logger().finest("getLogLevel(" + module + ") = " + logModules.get(module));
        return logModules.get(module);
    }

    /**
     * Sets the log-level to a specific log-module.
     * @param module
     * The log-module to set the log level to.
     * @param level
     * The level to set.
     */
    public void setLogLevel(String module, Level level)
    {
        log.logger().finest("setLogLevel(" + module + "," + level + ")");

        logModules.remove(module);
        logModules.put(module, level);
    }

    /**
     * Loads the data from the XML-config-file.
     */
    public void load()
    {
        XMLhandler xml = new XMLhandler(log);
        Document doc;
        Element root, current, element;
        List list, list2;
        String userPasswordMD5, userPasswordPlainText;

        // If no config file exists, initialize writes a default one first, so the getDocument call
        // below can read it. If a file exists, fields not found in it keep whatever values they
        // already had.
        initialize();

        // A null document only logs a warning, and the fields keep their current values.
        doc = xml.getDocument(xmlFile);

        if (doc != null)
        {
            log.logger().info("Loading client config from XML");

            root = doc.getRootElement();

            list = root.getChildren();

            // Each top-level tag is handled on its own and unknown tags are ignored. If a tag
            // repeats, the later one wins.
            for (Object o : list) // for all groups...
            {
                current = (Element) o;

                if (current.getName().equalsIgnoreCase("Language")) // TAG: Language
                {
                    setLanguage(current.getText());
                }

                if (current.getName().equalsIgnoreCase("Network")) // TAG: Network
                {
                	// Server
                    setServerAddress(current.getChild("Server").getChildText("Host"));

                    setUseSSL(string2boolean(current.getChildText("UseSSL")));
                    
                    // Timeout
                    setTimeoutUnit(string2TimeUnit(current.getChild("Timeout").getAttributeValue("unit")));
                    setTimeoutValue(string2int(current.getChildText("Timeout")));

                    log.logger().finer("Loaded network data");
                }

                if (current.getName().equalsIgnoreCase("User")) // TAG: User
                {
                	// Name
                	setUserName(current.getChildText("UserName"));

                	// Password
                	userPasswordMD5 = current.getChild("Password").getChildText("MD5");
                	// getChild returns null when Password is missing, so that case throws. The
                	// plain-text length is not updated while loading.
                	userPasswordPlainText = current.getChild("Password").getChildText("PlainText");
                	
                	// A plain text password replaces the MD5 one
                	if((userPasswordPlainText != null) && (userPasswordPlainText.length() > 0))
                	{
                		userPasswordMD5 = Encoder.getMD5Hash(userPasswordPlainText);
                		
                		// A plain text of "-" marks a first login; the stored MD5 is still the
                		// hash of "-". This is the only place in this class that sets the flag to
                		// true.
                		if(userPasswordPlainText.equals("-"))
                		{
                			firstUserLogin = true;
                		}
                		
                		userPasswordPlainText=null;
                		
                		log.logger().finest("Found a plain text password for \"" + userName + "\" " +
                							"and converted it to MD5");
                	}
                	
                	setUserPasswordMD5(userPasswordMD5);

                    log.logger().finer("Loaded user data");
                }

                if (current.getName().equalsIgnoreCase("Ranking")) // TAG: Ranking
                {
                    setSortRankingBy(string2int(current.getChildText("SortBy")));

                    log.logger().finer("Loaded ranking data");
                }

                if (current.getName().equalsIgnoreCase("Logging")) // TAG: Logging
                {
                    // A fresh map drops any modules set earlier, including the default "client"
                    // entry, so only modules listed in the file remain. A second Logging tag would
                    // discard the modules of the first one.
                    logModules = new HashMap <String, Level>();

                    list2 = current.getChildren();

                    for (Object o2 : list2) // for all "module" groups
                    {
                        element = (Element) o2;

                        // Children other than Module are skipped.
                        if (element.getName().equalsIgnoreCase("Module"))
                        {
                        	String name = element.getChildText("Name");
                        	Level level = string2LogLevel(element.getChildText("Level"));
                        	
                            setLogLevel(name, level);

                            log.logger().finer("Loaded log module \"" + name + "\" with level \"" +
                            					level + "\"");
                        }
                    }

                    log.logger().finer("Loaded logging data");
                }
            }
        }
        else
        {
            log.logger().warning("Could not load client config from " + xmlFile);
        }
    }

    /**
     * Writes or saves the config-data into the XML-config-file.
     */
    public boolean write()
    {
        Element elRoot;
        Element elNetwork;
        Element elServer;
        Element elUser;
        Element elPwd;
        Element elLogging;
        Element elModule;
        Element elTimeout;
        Element elRanking;

        elRoot = new Element("ExRepClient");

        addComment(elRoot, "Language: The language to use for the user interface");

        // The raw stored string is written, not the Locale from getLanguage, so an "en_US" value
        // is saved as "en_US".
        elRoot.addContent(new Element("Language").addContent(language));

        addComment(elRoot, "Network: Contains the configuration for the network communication");

        elNetwork = new Element("Network");

        elRoot.addContent(elNetwork);

        addComment(elNetwork, "Server: Contains parameters for the connection to the ExRep-Server.");

        elServer = new Element("Server");

        elNetwork.addContent(elServer);

        addComment(elServer, "Host: The address or the IP of the ExRep-Server.");

        elServer.addContent(new Element("Host").addContent(serverAddress));

        addComment(elNetwork, "UseSSL: Configures if a secure (encrypted) connection");
        addComment(elNetwork, "should be used or not. Valid values are:");
        addComment(elNetwork, " * true, secure connection enabled");
        addComment(elNetwork, " * false, secure connection disabled");

        elNetwork.addContent(new Element("UseSSL").addContent((useSSL)?"true":"false"));

        addComment(elNetwork, "Timeout: The time, after that a connection is considered as");
        addComment(elNetwork, "faulty and the connection is closed. The attribute gives the");
        addComment(elNetwork, "unit the value is in. Valid values for the attribute are:");
        addComment(elNetwork, " * msec, for milliseconds");
        addComment(elNetwork, " * sec,  for seconds");
        addComment(elNetwork, " * min,  for minutes");

        elTimeout = new Element("Timeout");

        elNetwork.addContent(elTimeout);
        elTimeout.setAttribute("unit", timeUnit2String(timeoutUnit));
        elTimeout.addContent(Integer.toString(timeoutValue));

        addComment(elRoot, "User: Some informations about the user.");

        elUser = new Element("User");

        elRoot.addContent(elUser);

        addComment(elUser, "UserName: Username of the user");

        elUser.addContent(new Element("UserName").addContent(userName));

        addComment(elUser, "Password: Password of the user.");

        elPwd = new Element("Password");

        elUser.addContent(elPwd);

        addComment(elPwd, "MD5 & PlainText: No plain text passwords are saved.");
        addComment(elPwd, "If a plain text password is found, it will be encrypted");
        addComment(elPwd, "to MD5 and stored. The plain text password will then");
        addComment(elPwd, "be deleted.");

        elPwd.addContent(new Element("MD5").addContent(userPassword));
        // PlainText is always written empty, so the next load skips the plain-text branch and
        // takes the stored MD5 as is.
        elPwd.addContent(new Element("PlainText").addContent(""));
        
        addComment(elRoot, "Ranking: Contains parameters for the ranking functionality.");

        elRanking = new Element("Ranking");

        elRoot.addContent(elRanking);

        addComment(elRanking, "SortBy: Indicates, according to which column");
        addComment(elRanking, "the ranking should be sorted.");

        elRanking.addContent(new Element("SortBy").addContent(Integer.toString(sortRankingBy)));

        addComment(elRoot, "Logging: Contains parameters for the logging functionality.");

        elLogging = new Element("Logging");

        elRoot.addContent(elLogging);

        // HashMap iteration order is unspecified, so module order in the file can change between
        // saves.
        Iterator it = logModules.entrySet().iterator();
        Map.Entry entry;

        while(it.hasNext())
        {
            entry = (Map.Entry)it.next();

                    // These comments sit inside the loop, so they are repeated before every
                    // module.
                    addComment(elLogging, "Module: Configuration of a single module (packet).");
            addComment(elLogging, "A module-tag is needed for every module.");

            elModule = new Element("Module");

            elLogging.addContent(elModule);

            addComment(elModule, "Name: The name of the module.");

            elModule.addContent(new Element("Name").addContent((String)entry.getKey()));

            addComment(elModule, "Level: The logging-level (intensity).");
            addComment(elModule, "Valid values for the attribute are:");
            addComment(elModule, " * off,    logging deactivated");
            addComment(elModule, " * severe, highest priority (only critical)");
            addComment(elModule, " * warning");
            addComment(elModule, " * info");
            addComment(elModule, " * config");
            addComment(elModule, " * fine");
            addComment(elModule, " * finer");
            addComment(elModule, " * finest, lowest priority (mostly everything)");

            // Level names are written in lower case; Level.OFF becomes "off".
            elModule.addContent(new Element("Level").addContent((((Level)entry.getValue()).toString()).toLowerCase()));
        }

        XMLhandler xml = new XMLhandler(log);
        // On failure the in-memory values are left unchanged and false is returned.
        if (xml.writeDocument(xmlFile, elRoot))
        {
            log.logger().info("XML client config file successfully saved");
            return true;
        }
        else
        {
            log.logger().warning("Could not write/save XML client config file");
            return false;
        }
    }

    /**
     * Tests if there is a config-file.
     * If there is no file, it creates one with some default values.
     */
    private void initialize()
    {
        URL url = FileLoader.getResource(xmlFile);

        if (url == null)
        {
            setLanguage(defLanguage);
            setServerAddress(defServerAddress);
            setUseSSL(defUseSSL);

            setTimeoutUnit(defTimeoutUnit);
            setTimeoutValue(defTimeoutValue);

            setUserName(defUserName);
            setUserPasswordPlainText(defUserPassword);

            setSortRankingBy(defSortRankingBy);

            // The map is replaced rather than cleared, so the default config holds exactly one
            // module, "client".
            logModules = new HashMap <String, Level>();
            setLogLevel("client", defLogLevelClient);
            
            // Use data for client from deployment XML if it exists!
            URL deployURL = FileLoader.getResource("ExRepDeployConfig.xml");
            if(deployURL != null)
            {
            	DeployConfig deployConfig = new DeployConfig(log);
            	
            	deployConfig.load();
            	
            	// Deployment values override the defaults set above. Language, ranking and logging
            	// keep their defaults.
            	setServerAddress(deployConfig.getServerAddress());
            	setUseSSL(deployConfig.getUseSSL());
            	setTimeoutUnit(deployConfig.getTimeoutUnit());
            	setTimeoutValue(deployConfig.getTimeoutValue());
            	setUserName(deployConfig.getUserName());
                // Hashing an empty plain text sets the remembered plain-text length to 0, and the
                // hash it stores is overwritten by the deployment MD5 on the next line, so only
                // the zero length remains.
                setUserPasswordPlainText("");
            	setUserPasswordMD5(deployConfig.getUserPassword());
            	
            	log.logger().finer("Copied some config data from deployment XML");
            }

            // Writing happens after the deployment merge, so the file records the merged values.
            // If writing fails, the fields stay set in memory and only the info message is
            // skipped.
            if (write())
            {
                log.logger().info("No XML client config file found, created a default one");
            }
        }
    }


    /**
     * Resets the flag that the user seems to have logged in for the first time.
     * @param newValue
     * The flag.
     */
	public void setFirstUserLogin(boolean newValue)
	{
		this.firstUserLogin = false;
	}
	
	/**
     * Returns true if the user seems to have logged in for the first time.
     * @return
     * The flag.
     */
	public boolean firstUserLogin()
	{
		return firstUserLogin;
	}
	
	public void setUserPasswordPlainTextLength(int length)
	{
		userPasswordPlainTextLength = length;
	}
	
	public int getUserPasswordPlainTextLength()
	{
		return userPasswordPlainTextLength;
	}
}
