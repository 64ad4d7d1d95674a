package client.pd;

import common.pd.Logging;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.net.Socket;

/**
 * Data handed to a dynamically loaded down- or upload class:
 * the exercise and the logged in connection to the server.
 */
public class ExRepData {

    /**
     * Every getter returns null until its setter has been called, so the caller sets all fields
     * before passing the object on.
     */
    private Logging logger;
    private String exercisePath;
    private String exerciseUID;
    private Socket socket;
    /**
     * The reader and writer are shared, so a down- or upload class must read every reply line of
     * its command, or the next command sees them.
     */
    private BufferedReader serverReader;
    private PrintStream serverWriter;

    /**
     * @return the logging object
     */
    public Logging getLogger() {
        return logger;
    }

    /**
     * @param logger the logging object
     */
    public void setLogger(Logging logger) {
        this.logger = logger;
    }

    /**
     * @return the local folder of the exercise
     */
    public String getExercisePath() {
        return exercisePath;
    }

    /**
     * @param exercisePath the local folder of the exercise
     */
    public void setExercisePath(String exercisePath) {
        // DynamicDownload writes below this folder and DynamicUpload reads its files from it.
        this.exercisePath = exercisePath;
    }

    /**
     * @return the uid of the exercise
     */
    public String getExerciseUID() {
        return exerciseUID;
    }

    /**
     * @param exerciseUID the uid of the exercise
     */
    public void setExerciseUID(String exerciseUID) {
        this.exerciseUID = exerciseUID;
    }

    /**
     * @return the socket connected to the server
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * @param socket the socket connected to the server
     */
    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    /**
     * @return the reader for the answers of the server
     */
    public BufferedReader getServerReader() {
        return serverReader;
    }

    /**
     * @param serverReader the reader for the answers of the server
     */
    public void setServerReader(BufferedReader serverReader) {
        this.serverReader = serverReader;
    }

    /**
     * @return the writer for the commands to the server
     */
    public PrintStream getServerWriter() {
        return serverWriter;
    }

    /**
     * @param serverWriter the writer for the commands to the server
     */
    public void setServerWriter(PrintStream serverWriter) {
        this.serverWriter = serverWriter;
    }
}
