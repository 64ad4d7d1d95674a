package common.dm;

import common.pd.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Class that reads and writes binary files
 */
public class BinaryFileHandler
{
  /* Logging object used for logging */
  private Logging log;


  /**
   * Class constructor
   * 
   * @param log
   */
  public BinaryFileHandler(Logging log)
  {
    this.log = log;
  }


  /**
   * Reads a whole file
   * 
   * @param url
   *          url of the file
   * @return file content or null if it could not be read
   */
  public byte[] readFile(URL url)
  {
    log.logger().finest("readFile(" + url + ")");

    try (InputStream in = url.openStream())
    {
      // The whole file is held in memory, and an empty file gives an empty array, not null.
      return in.readAllBytes();
    }
    catch (IOException e)
    {
      log.logger().severe("Could not read file \"" + url + "\"");
      return null;
    }
  }


  /**
   * Writes a whole file, creating missing folders
   * 
   * @param file
   *          file to write
   * @param data
   *          file content
   * @return success of writing
   */
  public boolean writeFile(File file, byte[] data)
  {
    log.logger().finest("writeFile(" + file + ")");

    // The absolute path keeps a bare name like "a.bin" from having a null parent.
    FileLoader.makeDir(file.getAbsoluteFile().getParent());
    // An existing file is replaced.
    try (OutputStream out = new FileOutputStream(file))
    {
      out.write(data);
      return true;
    }
    catch (IOException e)
    {
      log.logger().warning("Could not write file \"" + file + "\"");
      return false;
    }
  }

}
