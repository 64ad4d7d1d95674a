package common.dm;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Class that finds, copies and creates files and folders
 */
public class FileLoader
{

  /**
   * Finds a file: first in the file system (relative to the working folder or
   * absolute), then on the class path
   * 
   * @param path
   *          file path or class path resource name
   * @return url of the file or null if it was not found
   */
  public static URL getResource(String path)
  {
    File file = new File(path);
    // The file system is searched first, so a local file hides a class path resource of the same
    // name.
    if (file.exists())
    {
      try
      {
        return file.toURI().toURL();
      }
      catch (MalformedURLException e)
      {
        return null;
      }
    }
    // Class path names use '/' and no leading slash, e.g. "\client\a.xml" on Windows becomes
    // "client/a.xml".
    String name = path.replace(File.separatorChar, '/');
    while (name.startsWith("/"))
    {
      name = name.substring(1);
    }
    return FileLoader.class.getClassLoader().getResource(name);
  }


  /**
   * Creates a folder and its missing parent folders
   * 
   * @param path
   *          folder path
   * @return true if the folder exists afterwards
   */
  public static boolean makeDir(String path)
  {
    File dir = new File(path);
    // isDirectory is tested first because mkdirs returns false for a folder that already exists.
    return (dir.isDirectory() || dir.mkdirs());
  }


  /**
   * Copies a file, creating missing folders. An executable file stays
   * executable.
   * 
   * @param from
   *          source file path
   * @param to
   *          target file path
   * @return success of copying
   */
  public static boolean copyFile(String from, String to)
  {
    File source = new File(from);
    File target = new File(to);
    makeDir(target.getAbsoluteFile().getParent());
    try
    {
      Files.copy(source.toPath(), target.toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    }
    catch (IOException e)
    {
      return false;
    }
    // Files.copy need not carry permissions over, so the executable bit is set again, for all
    // users, since ownerOnly is false.
    if (source.canExecute())
    {
      target.setExecutable(true, false);
    }
    return true;
  }

}
