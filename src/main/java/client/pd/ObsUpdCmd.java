package client.pd;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Update command that UI passes to its observers. Only the parts that were set
 * are not null (or true), so the view applies just those.
 */
public class ObsUpdCmd {

    /**
     * A fresh command has null references, false booleans and defaultColumn 0, and the view
     * applies only what is set.
     */
    private String serverAddress;
    private String userName;
    /**
     * The array is stored, not copied, so clearing it afterwards also clears it here.
     */
    private char[] userPassword;
    /**
     * A useSSL of false cannot be told apart from not set.
     */
    private boolean useSSL;
    private DefaultTreeModel treeModel;
    /**
     * Only setTreeModel raises this flag, so setTreeModel(null) still counts as a tree update.
     */
    private boolean setTree;
    private DefaultMutableTreeNode newNode;
    /**
     * The vector is stored as given, so later changes by the caller show up here.
     */
    private Vector<String> queue;
    private String logMessage;
    private DefaultTableModel tableModel;
    /**
     * There is no unset marker, so 0 means both the first column and not set.
     */
    private int defaultColumn;

    /**
     * @return the server address, null if not set
     */
    public String getServerAddress() {
        return serverAddress;
    }

    /**
     * @param serverAddress the server address to show
     */
    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * @return the user name, null if not set
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the user name to show
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the user password, null if not set
     */
    public char[] getUserPassword() {
        return userPassword;
    }

    /**
     * @param userPassword the user password to show
     */
    public void setUserPassword(char[] userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * @return true if a secured connection (SSL) can be used
     */
    public boolean getUseSSL() {
        return useSSL;
    }

    /**
     * @param useSSL true if a secured connection (SSL) can be used
     */
    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    /**
     * @return the exercise tree, null if not set
     */
    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Sets the exercise tree and marks the tree as changed
     * @param treeModel the exercise tree
     */
    public void setTreeModel(DefaultTreeModel treeModel) {
        this.treeModel = treeModel;
        this.setTree = true;
    }

    /**
     * @return true if the exercise tree was set
     */
    public boolean isSetTree() {
        return setTree;
    }

    /**
     * @return the node added last to the tree, null if not set
     */
    public DefaultMutableTreeNode getNewNode() {
        return newNode;
    }

    /**
     * @param newNode the node added last to the tree
     */
    public void setNewNode(DefaultMutableTreeNode newNode) {
        this.newNode = newNode;
    }

    /**
     * @return the user names of the job queue, null if not set
     */
    public Vector<String> getQueue() {
        return queue;
    }

    /**
     * @param queue the user names of the job queue
     */
    public void setQueue(Vector<String> queue) {
        this.queue = queue;
    }

    /**
     * @return the ProgramProperties key of the log message, null if not set
     */
    public String getLogMessage() {
        return logMessage;
    }

    /**
     * @param logMessage the ProgramProperties key of the log message
     */
    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    /**
     * @return the results table, null if not set
     */
    public DefaultTableModel getTableModel() {
        return tableModel;
    }

    /**
     * @param tableModel the results table
     */
    public void setTableModel(DefaultTableModel tableModel) {
        this.tableModel = tableModel;
    }

    /**
     * @return the column the results table is sorted by
     */
    public int getDefaultColumn() {
        return defaultColumn;
    }

    /**
     * @param defaultColumn the column the results table is sorted by
     */
    public void setDefaultColumn(int defaultColumn) {
        this.defaultColumn = defaultColumn;
    }
}
