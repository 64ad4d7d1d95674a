package client.pd;

/**
 * Value of a node of the exercise tree: its name and the state of its exercise.
 */
public class NodeValue {

    private String name;
    private boolean download;
    private boolean afterRoot;
    /**
     * All flags start false, so a new node shows as not downloaded.
     */
    private boolean downloaded;
    private boolean uploaded;
    /**
     * While error is set, the tree shows the error icon whatever the other flags say, until error
     * is set back to false.
     */
    private boolean error;

    /**
     * @param name part of the exercise uid shown in the tree
     * @param download true for a node on the first level below the root
     */
    public NodeValue(String name, boolean download) {
        this.name = name;
        this.download = download;
    }

    /**
     * @param afterRoot true if the node is a direct child of the root
     */
    public void setAfterRoot(boolean afterRoot) {
        this.afterRoot = afterRoot;
    }

    /**
     * @return true if the exercise was downloaded
     */
    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * @param downloaded true if the exercise was downloaded
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * @return true if the exercise was uploaded and executed
     */
    public boolean isUploaded() {
        return uploaded;
    }

    /**
     * @param uploaded true if the exercise was uploaded and executed
     */
    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * @return true if a down- or upload of the exercise failed
     */
    public boolean isError() {
        return error;
    }

    /**
     * @param error true if a down- or upload of the exercise failed
     */
    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * @return the name, used for the tree, the uid and the path
     */
    @Override
    public String toString() {
        // The tree shows this text, so changing the name changes the label.
        return name;
    }
}
