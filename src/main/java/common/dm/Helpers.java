package common.dm;

import java.io.File;
import java.io.IOException;

/**
 * Class with small helper methods for paths and console output
 */
public class Helpers
{

  /**
   * Returns the absolute form of a path
   * 
   * @param path
   *          path
   * @return absolute path or null if path is null
   */
  public static String getAbsolutePath(String path)
  {
    if (path == null)
    {
      return null;
    }
    // Relative paths resolve against the working folder, and the file need not exist.
    return new File(path).getAbsolutePath();
  }


  /**
   * Returns the canonical form of a path
   * 
   * @param path
   *          path
   * @return canonical path or null if path is null or cannot be resolved
   */
  public static String getCanonicalPath(String path)
  {
    if (path == null)
    {
      return null;
    }
    try
    {
      // This also resolves ".", ".." and links, so it reads the file system and can fail.
      return new File(path).getCanonicalPath();
    }
    catch (IOException e)
    {
      return null;
    }
  }


  /**
   * Prints a line framed by a line of dashes above and below
   * 
   * @param text
   *          line to print
   */
  public static void printBanner(String text)
  {
    // The frame matches the text length, e.g. "Hello" gets "-----".
    String frame = "-".repeat(text.length());
    System.out.println(frame);
    System.out.println(text);
    System.out.println(frame);
  }


  /**
   * Prints a short closing line with the version
   */
  public static void printCopyright()
  {
    System.out.println("ExRep v" + new VersionInfo()
      + " - Exercise Repository, goodbye");
  }

}
