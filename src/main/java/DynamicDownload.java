import client.pd.ExRepData;

import common.dm.FileTransfer;
import common.pd.Logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

/**
 * Default download class the server sends to the client: fetches the files of an
 * exercise and writes them below the exercise folder.
 */
public class DynamicDownload {

    private ExRepData data;

    /**
     * @param data the exercise and the logged in connection to the server
     */
    public DynamicDownload(ExRepData data) {
        this.data = data;
    }

    /**
     * Requests the exercise files and writes each one at the relative path given in its header.
     * @return true if the server sent all files
     */
    public boolean execute() {
        Logging log = data.getLogger();
        BufferedReader in = data.getServerReader();

        // The server replies with one header line per file, then a 210 line on success or a 500
        // line on failure.
        data.getServerWriter().println("get exercise uid " + data.getExerciseUID());
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("210")) {
                    return true;
                }
                if (line.startsWith("500")) {
                    log.logger().warning(line);
                    return false;
                }
                // Every line other than 210 or 500 is taken as the header of one file.
                FileTransfer fileTransfer = new FileTransfer(log);
                fileTransfer.setFile(line);
                // The parent from the header is relative and is placed below the exercise folder,
                // e.g. "src" in "ExRepExercises/a" becomes "ExRepExercises/a/src".
                fileTransfer.setFileParent(data.getExercisePath() + File.separator + fileTransfer.getFileParent());
                fileTransfer.writeFile();
            }
        } catch (IOException e) {
            log.logger().severe("Problem reading from server: " + e.getMessage());
        }
        // Reached when the stream ends before a 210 line, or when reading fails.
        return false;
    }
}
