package common.dm;

import common.pd.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Class that reads and writes XML documents
 */
public class XMLhandler
{
  /* Logging object used for logging */
  private Logging log;


  /**
   * Class constructor
   * 
   * @param log
   */
  public XMLhandler(Logging log)
  {
    this.log = log;
  }


  /**
   * Reads an XML document
   * 
   * @param path
   *          file path or class path resource name
   * @return document or null if it is missing or not XML
   */
  public Document getDocument(String path)
  {
    log.logger().finest("getDocument(" + path + ")");

    // The lookup goes through FileLoader, so a local file wins over a class path resource.
    URL url = FileLoader.getResource(path);
    if (url == null)
    {
      // A missing file is logged only at fine level, below the warnings for invalid or unreadable
      // XML.
      log.logger().fine("XML file \"" + path + "\" not found");
      return null;
    }
    try
    {
      // The document is parsed again on every call.
      return new SAXBuilder().build(url);
    }
    catch (JDOMException e)
    {
      log.logger().warning("XML file \"" + path + "\" is not valid XML");
      return null;
    }
    catch (IOException e)
    {
      log.logger().warning("Could not read XML file \"" + path + "\"");
      return null;
    }
  }


  /**
   * Writes an XML document pretty-printed in UTF-8, creating missing folders
   * 
   * @param path
   *          file path
   * @param root
   *          root element of the document
   * @return success of writing
   */
  public boolean writeDocument(String path, Element root)
  {
    log.logger().finest("writeDocument(" + path + ")");

    File file = new File(path);
    FileLoader.makeDir(file.getAbsoluteFile().getParent());
    // The declared encoding and the bytes written are both UTF-8.
    XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat()
      .setEncoding("UTF-8"));
    try (OutputStream out = new FileOutputStream(file))
    {
      // JDOM refuses a root element that already belongs to another document.
      outputter.output(new Document(root), out);
      return true;
    }
    catch (IOException e)
    {
      log.logger().warning("Could not write XML file \"" + path + "\"");
      return false;
    }
  }

}
