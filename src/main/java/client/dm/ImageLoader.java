package client.dm;

import common.pd.Logging;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads images from the class path.
 */
public class ImageLoader
{
    /**
     * Loads an image from the class path.
     * @param path
     * The class path of the image, e.g. "client/images/Downloaded.png".
     * @return
     * The image, or null if it was not found.
     */
    public static ImageIcon loadImageIcon(String path)
    {
        Logging log = Logging.getLogger(Logging.PackageName.client);
        // The class loader takes names without a leading slash, so the path is looked up from the
        // class path root.
        URL url = ImageLoader.class.getClassLoader().getResource(path);

        if (url == null)
        {
            // A missing image is only logged, so callers get null and must handle it.
            log.logger().warning("Image \"" + path + "\" not found");
            return null;
        }

        log.logger().finest("loadImageIcon(" + path + ")");
        return new ImageIcon(url);
    }
}
