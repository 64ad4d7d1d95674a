package client.pd;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A request to the server for one exercise of the tree.
 */
public class Request {

    /**
     * There are no setters, so a request keeps its values once built.
     */
    private String command;
    private String parameter;
    private String path;
    private DefaultMutableTreeNode node;

    /**
     * @param command the command sent to the server
     * @param parameter the parameter of the command (the exercise uid)
     * @param path the local folder of the exercise
     * @param node the tree node of the exercise
     */
    public Request(String command, String parameter, String path, DefaultMutableTreeNode node) {
        // The values are stored as given, without null checks.
        this.command = command;
        this.parameter = parameter;
        this.path = path;
        this.node = node;
    }

    /**
     * @return the command sent to the server
     */
    public String getCommand() {
        return command;
    }

    /**
     * @return the parameter of the command (the exercise uid)
     */
    public String getParameter() {
        return parameter;
    }

    /**
     * @return the local folder of the exercise
     */
    public String getPath() {
        return path;
    }

    /**
     * @return the tree node of the exercise
     */
    public DefaultMutableTreeNode getNode() {
        return node;
    }
}
