package deployment.dm;

import common.dm.Config;
import common.dm.XMLhandler;
import common.pd.Logging;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Loads the deployment configuration, the client data a deployment gives to a new ExRep-client.
 * It holds the same Network and User elements as the client config.
 */
public class DeployConfig extends Config
{
    /** Name of the deployment-XML-file. */
    private final String xmlFile = "ExRepDeployConfig.xml";

    /**
     * Text of Network/Server/Host; null until load finds it.
     */
    private String serverAddress;

    private boolean useSSL;

    /**
     * From the unit attribute of Network/Timeout.
     */
    private TimeUnit timeoutUnit;

    /**
     * The number inside Network/Timeout, in timeoutUnit.
     */
    private int timeoutValue;

    private String userName;

    /**
     * Text of User/Password/MD5. The getter masks it in the log.
     */
    private String userPassword;

    /**
     * Constructor, sets the log instance.
     * @param log
     * The log instance to use for logging.
     */
    public DeployConfig(Logging log)
    {
        super(log);
    }

    /*
     *  GETTER
     */

    /**
     * Returns the server-address.
     * @return
     * Returns the server-address.
     */
    public String getServerAddress()
    {
        log.logger().finest("getServerAddress() = " + serverAddress);
        return serverAddress;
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
     * Gets the time unit that represents the timeout time.
     * @return
     * The time unit that represents the timeout time.
     */
    public TimeUnit getTimeoutUnit()
    {
        log.logger().finest("getTimeoutUnit()");
        return timeoutUnit;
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
     * Gets the user name.
     * @return
     * The user name.
     */
    public String getUserName()
    {
        log.logger().finest("getUserName() = " + userName);
        return userName;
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
     * Loads the data from the XML-deployment-file.
     */
    public void load()
    {
        XMLhandler xml = new XMLhandler(log);
        Document doc;
        Element current;
        List list;

        // There are no defaults, so if the file cannot be read all fields stay null, false or 0.
        doc = xml.getDocument(xmlFile);

        if (doc != null)
        {
            log.logger().info("Loading deployment config from XML");

            list = doc.getRootElement().getChildren();

            for (Object o : list) // for all groups...
            {
                current = (Element) o;

                // Top-level names match case-insensitively, but child names must match exactly.
                // Server, Timeout and Password must exist, since getChild gives null and the next
                // call would throw.
                if (current.getName().equalsIgnoreCase("Network")) // TAG: Network
                {
                    // Server
                    serverAddress = current.getChild("Server").getChildText("Host");

                    useSSL = string2boolean(current.getChildText("UseSSL"));

                    // Timeout
                    timeoutUnit = string2TimeUnit(current.getChild("Timeout").getAttributeValue("unit"));
                    timeoutValue = string2int(current.getChildText("Timeout"));

                    log.logger().finer("Loaded network data");
                }

                // With several Network or User elements, the last one wins.
                if (current.getName().equalsIgnoreCase("User")) // TAG: User
                {
                    userName = current.getChildText("UserName");

                    userPassword = current.getChild("Password").getChildText("MD5");

                    log.logger().finer("Loaded user data");
                }
            }
        }
        else
        {
            log.logger().warning("Could not load deployment config from " + xmlFile);
        }
    }
}
