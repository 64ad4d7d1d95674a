package server.dm;

import common.dm.Config;
import common.dm.FileLoader;
import common.dm.XMLhandler;
import common.pd.Logging;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Loads, saves or gives access to the main configuration for the ExRep-server.
 *
 */
public class ServerConfig extends Config
{
    /** Name of the config-XML-file. */
    private final String xmlFile = "ExRepServerConfig.xml";

    private String exercisesDir;

    /**
     * The unit for telnetTimeoutValue; the getter converts both to milliseconds.
     */
    private TimeUnit telnetTimeoutUnit;

    private int telnetTimeoutValue;

    /**
     * Login tries allowed per connection.
     */
    private int telnetLoginMaxTries;

    private TimeUnit repoTimeoutUnit;

    private int repoTimeoutValue;

    /**
     * Accepted connections that may wait for their login at once.
     */
    private int repoQueueSize;

    private TimeUnit deployTimeoutUnit;

    private int deployTimeoutValue;

    /**
     * Contains the modules with their corresponding logging levels.
     */
    private HashMap<String, Level> logModules = new HashMap<String, Level>();


    /*
     *  DEFAULT CONFIGURATION
     */

    /** Default value for @see exercisesDir. */
    private final String defExercisesDir       = "exercises";

    /** Default value for @see telnetTimeoutUnit. */
    private final TimeUnit defTelnetTimeoutUnit = TimeUnit.min;

    /** Default value for @see telnetTimeoutValue. */
    private final int defTelnetTimeoutValue    = 5;

    /** Default value for @see telnetLoginMaxTries. */
    private final int defTelnetLoginMaxTries   = 3;

    /** Default value for @see repoTimeoutUnit. */
    private final TimeUnit defRepoTimeoutUnit  = TimeUnit.min;

    /** Default value for @see repoTimeoutValue. */
    private final int defRepoTimeoutValue      = 2;

    /** Default value for @see repoQueueSize. */
    private final int defRepoQueueSize         = 20;

    /** Default value for @see deployTimeoutUnit. */
    private final TimeUnit defDeployTimeoutUnit = TimeUnit.min;

    /** Default value for @see deployTimeoutValue. */
    private final int defDeployTimeoutValue    = 5;

    /** Default value for the logging level of the server-module. */
    private final Level defLogLevelServer      = Level.INFO;

    /**
     * Constructor, sets the log instance.
     * @param log
     * The log instance to use for logging.
     */
    public ServerConfig(Logging log)
    {
        super(log);
    }

    /*
     *  GETTER
     */

    /**
     * Returns the folder that holds the exercises.
     * @return
     * The folder that holds the exercises.
     */
    public String getExercisesDir()
    {
        log.logger().finest("getExercisesDir() = " + exercisesDir);
        return exercisesDir;
    }

    /**
     * Returns the socket timeout of telnet connections in milliseconds.
     * @return
     * The socket timeout of telnet connections in milliseconds.
     */
    public int getTelnetTimeout()
    {
        // With the default 5 min this is 300000 ms.
        int timeout = timeUnitConvert(telnetTimeoutUnit, TimeUnit.msec, telnetTimeoutValue);

        log.logger().finest("getTelnetTimeout() = " + timeout + "ms");
        return timeout;
    }

    /**
     * Returns how often a connection may try to log in.
     * @return
     * The maximum number of login tries of a connection.
     */
    public int getTelnetLoginMaxTries()
    {
        log.logger().finest("getTelnetLoginMaxTries() = " + telnetLoginMaxTries);
        return telnetLoginMaxTries;
    }

    /**
     * Returns the socket timeout of client (repository) connections in milliseconds.
     * @return
     * The socket timeout of client connections in milliseconds.
     */
    public int getRepoTimeout()
    {
        // With the default 2 min this is 120000 ms.
        int timeout = timeUnitConvert(repoTimeoutUnit, TimeUnit.msec, repoTimeoutValue);

        log.logger().finest("getRepoTimeout() = " + timeout + "ms");
        return timeout;
    }

    /**
     * Returns the maximum number of accepted connections waiting for their login.
     * @return
     * The maximum size of the socket queue.
     */
    public int getRepoQueueSize()
    {
        log.logger().finest("getRepoQueueSize() = " + repoQueueSize);
        return repoQueueSize;
    }

    /**
     * Returns the socket timeout of deploy connections in milliseconds.
     * @return
     * The socket timeout of deploy connections in milliseconds.
     */
    public int getDeployTimeout()
    {
        // With the default 5 min this is 300000 ms.
        int timeout = timeUnitConvert(deployTimeoutUnit, TimeUnit.msec, deployTimeoutValue);

        log.logger().finest("getDeployTimeout() = " + timeout + "ms");
        return timeout;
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
        log.logger().finest("getLogLevel(" + module + ") = " + logModules.get(module));
        // Null for a module that has no Module entry. The default file lists only "server".
        return logModules.get(module);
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

        // Defaults are set, and the file written, only when no file exists. An existing file that
        // lacks an element leaves that field at null or 0, not at its default.
        initialize();

        // A file just created by initialize is read back here, so defaults pass through the same
        // parsing.
        doc = xml.getDocument(xmlFile);

        if (doc != null)
        {
            log.logger().info("Loading server config from XML");

            root = doc.getRootElement();

            list = root.getChildren();

            for (Object o : list) // for all groups...
            {
                current = (Element) o;

                if (current.getName().equalsIgnoreCase("ExercisesDir")) // TAG: ExercisesDir
                {
                    // Raw text, not trimmed, so whitespace around the path becomes part of it.
                    exercisesDir = current.getText();
                }

                if (current.getName().equalsIgnoreCase("Network")) // TAG: Network
                {
                    // Telnet, Repo and Deploy, each with a Timeout child, must all exist. getChild
                    // gives null for a missing child, and load would throw.
                    element = current.getChild("Telnet");
                    telnetTimeoutUnit = string2TimeUnit(element.getChild("Timeout").getAttributeValue("unit"));
                    telnetTimeoutValue = string2int(element.getChildText("Timeout"));
                    telnetLoginMaxTries = string2int(element.getChildText("LoginMaxTries"));

                    element = current.getChild("Repo");
                    repoTimeoutUnit = string2TimeUnit(element.getChild("Timeout").getAttributeValue("unit"));
                    repoTimeoutValue = string2int(element.getChildText("Timeout"));
                    // Read only from Repo; Telnet and Deploy have no queue size.
                    repoQueueSize = string2int(element.getChildText("QueueSize"));

                    element = current.getChild("Deploy");
                    deployTimeoutUnit = string2TimeUnit(element.getChild("Timeout").getAttributeValue("unit"));
                    deployTimeoutValue = string2int(element.getChildText("Timeout"));

                    log.logger().finer("Loaded network data");
                }

                if (current.getName().equalsIgnoreCase("Logging")) // TAG: Logging
                {
                    // A Logging element replaces every earlier module, including the default
                    // "server" one. Modules not listed get no level.
                    logModules = new HashMap <String, Level>();

                    list2 = current.getChildren();

                    for (Object o2 : list2) // for all "module" groups
                    {
                        element = (Element) o2;

                        if (element.getName().equalsIgnoreCase("Module"))
                        {
                            String name = element.getChildText("Name");
                            Level level = string2LogLevel(element.getChildText("Level"));

                            // A repeated Name keeps the last level.
                            logModules.put(name, level);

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
            log.logger().warning("Could not load server config from " + xmlFile);
        }
    }

    /**
     * Writes or saves the config-data into the XML-config-file.
     * @return
     * True if the file was written.
     */
    public boolean write()
    {
        // Writes the current field values, so these element names must stay in step with what load
        // reads.
        Element elRoot;
        Element elNetwork;
        Element elTelnet;
        Element elRepo;
        Element elDeploy;
        Element elLogging;
        Element elModule;

        elRoot = new Element("ExRepServer");

        addComment(elRoot, "ExercisesDir: The folder that holds the exercises. Every");
        addComment(elRoot, "config.xml below it is loaded as an exercise.");

        elRoot.addContent(new Element("ExercisesDir").addContent(exercisesDir));

        addComment(elRoot, "Network: Contains the configuration for the network communication");

        elNetwork = new Element("Network");

        elRoot.addContent(elNetwork);

        addComment(elNetwork, "Timeout: The time, after that a connection without input is");
        addComment(elNetwork, "considered as faulty and the connection is closed. The attribute");
        addComment(elNetwork, "gives the unit the value is in. Valid values for the attribute are:");
        addComment(elNetwork, " * msec, for milliseconds");
        addComment(elNetwork, " * sec,  for seconds");
        addComment(elNetwork, " * min,  for minutes");
        addComment(elNetwork, "A value of 0 disables the timeout.");

        addComment(elNetwork, "Telnet: Parameters for the telnet (administration) port.");

        elTelnet = new Element("Telnet");

        elNetwork.addContent(elTelnet);

        elTelnet.addContent(timeoutElement(telnetTimeoutUnit, telnetTimeoutValue));

        addComment(elTelnet, "LoginMaxTries: How often a connection may try to log in,");
        addComment(elTelnet, "on every port.");

        elTelnet.addContent(new Element("LoginMaxTries").addContent(Integer.toString(telnetLoginMaxTries)));

        addComment(elNetwork, "Repo: Parameters for the client (repository) port.");

        elRepo = new Element("Repo");

        elNetwork.addContent(elRepo);

        elRepo.addContent(timeoutElement(repoTimeoutUnit, repoTimeoutValue));

        addComment(elRepo, "QueueSize: How many accepted connections may wait for");
        addComment(elRepo, "their login. Further connections are closed.");

        elRepo.addContent(new Element("QueueSize").addContent(Integer.toString(repoQueueSize)));

        addComment(elNetwork, "Deploy: Parameters for the deploy port.");

        elDeploy = new Element("Deploy");

        elNetwork.addContent(elDeploy);

        elDeploy.addContent(timeoutElement(deployTimeoutUnit, deployTimeoutValue));

        addComment(elRoot, "Logging: Contains parameters for the logging functionality.");

        elLogging = new Element("Logging");

        elRoot.addContent(elLogging);

        // HashMap order is not fixed, so modules may appear in a different order after each write.
        // The explaining comments are repeated inside every Module.
        for (Map.Entry<String, Level> entry : logModules.entrySet())
        {
            addComment(elLogging, "Module: Configuration of a single module (packet).");
            addComment(elLogging, "A module-tag is needed for every module.");

            elModule = new Element("Module");

            elLogging.addContent(elModule);

            addComment(elModule, "Name: The name of the module.");

            elModule.addContent(new Element("Name").addContent(entry.getKey()));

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

            // Written in lower case, for example Level.INFO as "info", the form the comments above
            // list.
            elModule.addContent(new Element("Level").addContent(entry.getValue().toString().toLowerCase()));
        }

        XMLhandler xml = new XMLhandler(log);
        // Failure is reported through the return value only; nothing is thrown.
        if (xml.writeDocument(xmlFile, elRoot))
        {
            log.logger().info("XML server config file successfully saved");
            return true;
        }
        else
        {
            log.logger().warning("Could not write/save XML server config file");
            return false;
        }
    }

    /**
     * Builds a timeout element with its unit attribute.
     * @param unit
     * The time unit of the value.
     * @param value
     * The timeout value.
     * @return
     * The timeout element.
     */
    private Element timeoutElement(TimeUnit unit, int value)
    {
        // Shared by all three ports, so each Timeout has the same shape that load reads: the unit
        // as an attribute and the value as text.
        Element elTimeout = new Element("Timeout");

        elTimeout.setAttribute("unit", timeUnit2String(unit));
        elTimeout.addContent(Integer.toString(value));

        return elTimeout;
    }

    /**
     * Tests if there is a config-file.
     * If there is no file, it creates one with some default values.
     */
    private void initialize()
    {
        // The same lookup ExerciseResults and ExerciseStatistics use to decide whether a file
        // exists.
        URL url = FileLoader.getResource(xmlFile);

        if (url == null)
        {
            exercisesDir = defExercisesDir;

            telnetTimeoutUnit = defTelnetTimeoutUnit;
            telnetTimeoutValue = defTelnetTimeoutValue;
            telnetLoginMaxTries = defTelnetLoginMaxTries;

            repoTimeoutUnit = defRepoTimeoutUnit;
            repoTimeoutValue = defRepoTimeoutValue;
            repoQueueSize = defRepoQueueSize;

            deployTimeoutUnit = defDeployTimeoutUnit;
            deployTimeoutValue = defDeployTimeoutValue;

            // Only the server module gets a level by default.
            logModules.put("server", defLogLevelServer);

            // If writing fails, load finds no file and the defaults set above stay in use. The
            // failure was already logged by write.
            if (write())
            {
                log.logger().info("No XML server config file found, created a default one");
            }
        }
    }
}
