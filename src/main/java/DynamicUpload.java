import client.pd.ExRepData;

import common.dm.FileTransfer;
import common.pd.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Default upload class the server sends to the client: sends the files of an
 * exercise from the exercise folder to the server.
 */
public class DynamicUpload {

    private ExRepData data;

    /**
     * @param data the exercise and the logged in connection to the server
     */
    public DynamicUpload(ExRepData data) {
        this.data = data;
    }

    /**
     * Asks the server for the names of the files to upload and sends these files.
     * @return true if the server received all files it needs
     */
    public boolean execute() {
        Logging log = data.getLogger();
        BufferedReader in = data.getServerReader();
        PrintStream out = data.getServerWriter();
        String uid = data.getExerciseUID();
        Vector<String> files = new Vector<String>();

        try {
            out.println("get upload files uid " + uid);
            String line;
            // The list of file names ends with a 210 line, and a 500 line stops the upload.
            while ((line = in.readLine()) != null && !line.startsWith("210")) {
                if (line.startsWith("500")) {
                    log.logger().warning(line);
                    return false;
                }
                files.add(line);
            }

            out.println("set exercise uid " + uid);
            // No file data is sent until the server answers with a 130 line; other lines before it
            // are skipped.
            while ((line = in.readLine()) != null && !line.startsWith("130")) {
                if (line.startsWith("500")) {
                    log.logger().warning(line);
                    return false;
                }
            }

            for (String file : files) {
                String base64 = new FileTransfer(log).readFile(data.getExercisePath(), file);
                // a missing file is not sent, the server reports it
                if (base64 != null) {
                    out.println(base64);
                }
            }
            // A lone "." ends the file data, and the server then sends one answer line.
            out.println(".");

            line = in.readLine();
            log.logger().info("Upload answer: " + line);
            // A null answer from a closed connection counts as failure.
            return line != null && line.startsWith("210");
        } catch (IOException e) {
            log.logger().severe("Problem reading or writing to server: " + e.getMessage());
            return false;
        }
    }
}
