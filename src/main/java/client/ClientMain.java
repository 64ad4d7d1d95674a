package client;

import client.pd.UI;

/**
 * Starts the ExRep-client.
 */
public class ClientMain {

    /**
     * Opens the client window.
     * @param args the command line options (-loglevel LEVEL, -logfile, -sysout)
     */
    public static void main(String[] args) {
        // The options are passed on unparsed.
        new UI(args);
    }
}
