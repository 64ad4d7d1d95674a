package client.dm;

import client.pd.NodeValue;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that shows the state of an exercise as the icon of its leaf.
 */
public class ImageRenderer extends DefaultTreeCellRenderer
{
    private static final long serialVersionUID = 1L;

    /** The icons by name. */
    private HashMap<String, ImageIcon> icons;

    /**
     * Constructor, sets the icons.
     * @param icons
     * The icons "notDownloadedIcon", "downloadedIcon", "uploadedIcon" and "errorDownload".
     */
    public ImageRenderer(HashMap<String, ImageIcon> icons)
    {
        this.icons = icons;
    }

    /**
     * Renders the node; a leaf gets the icon of its exercise state.
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // The super call sets the text, colors and default icon, and the code below only replaces
        // the icon.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // The cast needs every node of the tree to be a DefaultMutableTreeNode.
        Object userObject = ((DefaultMutableTreeNode) value).getUserObject();

        // the default model a JTree starts with holds no NodeValue
        if (leaf && (userObject instanceof NodeValue))
        {
            NodeValue nodeValue = (NodeValue) userObject;

            // Error wins over uploaded, and uploaded wins over downloaded, so a node with several
            // flags shows the first match only.
            if (nodeValue.isError())
            {
                // A missing key gives null, which leaves the leaf without an icon.
                setIcon(icons.get("errorDownload"));
            }
            else if (nodeValue.isUploaded())
            {
                setIcon(icons.get("uploadedIcon"));
            }
            else if (nodeValue.isDownloaded())
            {
                setIcon(icons.get("downloadedIcon"));
            }
            else
            {
                setIcon(icons.get("notDownloadedIcon"));
            }
        }

        // The same label is reused for every cell, so its icon must be set on each call.
        return this;
    }
}
