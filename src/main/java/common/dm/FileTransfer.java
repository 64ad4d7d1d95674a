package common.dm;

import common.pd.Encoder;
import common.pd.Logging;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * Class that holds file transfer information
 */
public class FileTransfer
{
  /* Logging object used for logging */
  private Logging log;
  /* Holds file's parent directory/path */
  private String fileParent;
  /* Holds file's url */
  private URL fileURL;
  /* Holds full file info */
  private String fullFileInfo;
  /* Holds file header info */
  private String fileHeader;
  /* Holds base64 encoded data */
  private String base64;
  /* Holds the file type */
  private int fileType;
  /* Holds the file name */
  private String fileName;
  /* Holds the file size */
  private int fileSize;
  /* Holds a MD5 sum of the file */
  private String fileMD5Sum;
  /* Holds the file content */
  private byte[] fileContent;


  /**
   * Class constructor 
   * Sets the file type to default
   * 
   * @param log
   */
  public FileTransfer(Logging log)
  {
    // File type 0 is the default.
    this(log, 0);
  }


  /**
   * Class constructor
   * 
   * @param log
   * @param fileType
   */
  public FileTransfer(Logging log, int fileType)
  {
    // init() runs first. It leaves fileHeader and fileType untouched, so a failed read keeps the
    // type given here.
    this.init();
    this.log = log;
    this.fileType = fileType;
  }


  /**
   * Init method to clear variables
   */
  private void init()
  {
    this.fileParent = null;
    this.fileURL = null;
    this.fullFileInfo = null;
    this.base64 = null;
    this.fileName = null;
    // -1 marks that no file is loaded.
    this.fileSize = -1;
    this.fileMD5Sum = null;
    this.fileContent = null;
  }


  /**
   * Method to concat two byte arrays
   * 
   * @param arr1
   *          first byte array
   * @param arr2
   *          second byte array
   * @return byte array containing both original arrays
   */
  private byte[] concat(byte[] arr1, byte[] arr2)
  {
    int count = 0;
    byte[] result = new byte[(arr1.length + arr2.length)];
    for (int i = 0; i < arr1.length; i++)
    {
      result[count++] = arr1[i];
    }
    for (int i = 0; i < arr2.length; i++)
    {
      result[count++] = arr2[i];
    }
    return result;
  }


  /**
   * Method that returns the file
   * 
   * @return file
   */
  private File getFile()
  {
    File file = null;
    String fullFilePath = getFilePath();
    try
    {
      // new File throws only on a null path, which happens when no name has been set. That case is
      // returned as null.
      file = new File(fullFilePath);
    }
    catch (Exception e)
    {
      file = null;
    }
    return file;
  }


  /**
   * Method that reads file and returns as base64
   * 
   * @param path
   *          file path
   * 
   * @return recoded base64 (string)
   */
  public String readFile(String path)
  {
    return this.readFile(null, path);
  }


  /**
   * Method that reads file and returns as base64
   * 
   * @param systemPath
   *          file system path (if null the original path is used)
   * @param originalPath
   *          file path
   * 
   * @return recoded base64 (string)
   */
  public String readFile(String systemPath, String originalPath)
  {
    log.logger().finest(
      "readFile(" + systemPath + "/" + originalPath + ")");

    // Where to search for file
    String path = originalPath;
    // The system path is used only to locate the file. The header, name and parent below are taken
    // from originalPath.
    if (systemPath != null)
    {
      // Prefix the system path if available
      path = systemPath + File.separator + path;
    }

    this.fileURL = FileLoader.getResource(path);

    if (this.fileURL != null)
    {
      // File has been found read and save it

      File originalFile = new File(originalPath);
      // Get file name
      this.fileName = originalFile.getName();
      // Get file's parent
      this.fileParent = originalFile.getParent();
      // Read the file
      this.fileContent = new BinaryFileHandler(this.log)
        .readFile(this.fileURL);
      // Calculate the file size
      this.fileSize = this.fileContent.length;
      // Calculate md5 sum of file
      this.fileMD5Sum = Encoder.getMD5Hash(fileContent);
      // Build the header
      this.fileHeader = fileType + ";" + originalPath + ";" + fileSize + ";"
        + fileMD5Sum + ";";
      // Create base64 format (header + content)
      try
      {
        // The encoded data is the header "type;path;size;md5;" followed by the raw bytes. The
        // header bytes use the platform default charset. If encoding fails, base64 keeps its
        // earlier value.
        this.base64 = new String(Encoder.base64Encode(this.concat(fileHeader
          .getBytes(), fileContent)));
      }
      catch (UnsupportedEncodingException e)
      {
        this.log.logger().severe(
          "UnsupportedEncodingException in readFile()");
      }
    }
    else
    {
      // File has not been found and reset possible set values, the logger
      // and file type given to the constructor stay
      this.log.logger().severe("File \"" + path + "\" not found");
      init();
    }

    // Null when the file was not found.
    return this.base64;
  }


  /**
   * Method that sets the file name
   * @param fileName
   */
  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }

  /**
   * Method that sets the file from base64 encoded data
   * 
   * @param base64
   *          base64 encoded data
   * @return success of setting file
   */
  public boolean setFile(String base64)
  {
    return this.setFile(base64, null);
  }


  /**
   * Method that sets the file from base64 encoded data
   * 
   * @param base64
   *          base64 encoded data
   * @param newPath
   *          new path where to save file
   * @return success of setting file
   */
  public boolean setFile(String base64, String newPath)
  {
    boolean success = false;
    byte[] fullFileByte = null;
    int fileHeaderSize = 0;

    this.base64 = base64;

    try
    {
      fullFileByte = Encoder.base64Decode(base64);
      // The whole decoded data is turned into text just to read the header. With the limit of 5,
      // any ';' in the content stays in the last part. The path itself must not contain ';'.
      this.fullFileInfo = new String(fullFileByte);
    }
    catch (UnsupportedEncodingException e)
    {
      this.log.logger().severe("UnsupportedEncodingException in writeFile()");
    }

    // Split it into parts
    String[] splitted = this.fullFileInfo.split(";", 5);
    if (splitted.length == 5)
    {
      // Save information
      this.fileType = Integer.valueOf(splitted[0]);
      this.fileName = (new File(splitted[1])).getName();
      // Without newPath, the sender's directory is reused. A bare file name gives "", so
      // getFilePath returns just the name.
      if (newPath == null)
      {
        String parent = (new File(splitted[1])).getParent();
        if (parent == null)
        {
          this.fileParent = "";
        }
        else
        {
          this.fileParent = parent;
        }
      }
      else
      {
        this.fileParent = newPath.trim();
      }
      // The header size and MD5 are stored but not compared with the content here.
      this.fileSize = Integer.valueOf(splitted[2]);
      this.fileMD5Sum = splitted[3];
      // Header size in bytes, the path may hold multi-byte characters
      fileHeaderSize = (splitted[0].length() + splitted[1].getBytes().length
        + splitted[2].length() + splitted[3].length() + (4 * ";".length()));
      // Save file content
      int count = 0;
      // Fields 0, 2 and 3 are counted in characters, and the path in default-charset bytes,
      // matching readFile. For example, type "0", path "a/b" and size "5" give 1 + 3 + 1 + MD5
      // length + 4.
      this.fileContent = new byte[(fullFileByte.length - fileHeaderSize)];
      for (int i = fileHeaderSize; i < fullFileByte.length; i++)
      {
        this.fileContent[count++] = fullFileByte[i];
      }
      this.log.logger().info(
        "Setting file \"" + this.fileName + "\" success");
      success = true;
    }
    else
    {
      this.log.logger().warning(
        "The split count has an invalid size in writeFile()");
      success = false;
    }
    return success;
  }


  /**
   * Method that writes the saved file
   * 
   * @return success of writing file
   */
  public boolean writeFile()
  {
    boolean success = false;

    // The path comes from the parent and name, so a newPath given to setFile decides where the
    // file is written.
    File file = getFile();
    // Write content
    BinaryFileHandler bfh = new BinaryFileHandler(this.log);
    if (bfh.writeFile(file, this.fileContent))
    {
      // Writing file success
      this.log.logger().info(
        "Write file \"" + file.getPath() + "\" success");
      success = true;
    }
    else
    {
      // Error writing file
      this.log.logger()
        .warning("Error writing file \"" + file.getPath() + "\"");
      success = false;
    }
    return success;
  }


  /**
   * Method that returns the file in base 64 format
   * 
   * @return full base 64 encoded file
   */
  public String getBase64()
  {
    return this.base64;
  }


  /**
   * Method that returns the file content
   * 
   * @return file content
   */
  public byte[] getContent()
  {
    return this.fileContent;
  }


  /**
   * Method that returns the file name
   * 
   * @return file name (no path)
   */
  public String getFileName()
  {
    return this.fileName;
  }


  /**
   * Get the full file path
   * (this could either be the originalPath or the file system path
   * depending on what path was given during read or write operation)
   * 
   * @return full file path
   */
  public String getFilePath()
  {
    // a file without a parent path stands in the working folder
    return (this.fileParent == null || this.fileParent.length() == 0)
      ? this.fileName : (this.fileParent + File.separator + this.fileName);
  }


  /**
   * Method that returns file parent
   * 
   * @return file parent
   */
  public String getFileParent()
  {
    return this.fileParent;
  }


  /**
   * Method that returns file's absolute path
   * 
   * @return absolute file path
   */
  public String getAbsoluteFilePath()
  {
    return (new File(this.getFilePath())).getAbsolutePath();
  }

  /**
   * Method that returns file's canonical path 
   * 
   * @return canonical file path
   */
  public String getCanonicalFilePath()
  {
    try
    {
      return (new File(this.getFilePath())).getCanonicalPath();
    }
    catch (IOException e)
    {
      return null;
    }
  }


  /**
   * Method that sets the file's parent
   * 
   * @param fileParent
   */
  public void setFileParent(String fileParent)
  {
    this.fileParent = fileParent;
  }


  /**
   * Method that returns the file type
   * 
   * @return file type
   */
  public int getFileType()
  {
    return this.fileType;
  }


  /**
   * Method that returns java class name (without .java)
   * 
   * @return java class name
   */
  public String getClassName()
  {
    int pos = this.fileName.lastIndexOf(".");
    // Cuts at the last dot, so "Main.java" gives "Main". A name without a dot makes lastIndexOf
    // return -1, and substring then throws StringIndexOutOfBoundsException.
    return this.fileName.substring(0, pos);
  }


  /**
   * Method that returns the file parent
   * 
   * @return class path of java file
   */
  public String getClassPath()
  {
    return this.fileParent;
  }


  /**
   * Method that returns file size
   * 
   * @return file size in bytes
   */
  public int getFileSize()
  {
    // Taken from the content, not the header's size field. It throws if no content is loaded.
    return this.fileContent.length;
  }


  /**
   * Method that sets executable flag on file
   * 
   * @return success of set function
   */
  public boolean setExecutable(boolean executable)
  {
    File file = getFile();
    if (file == null)
    {
      return false;
    }
    else
    {
      // Passing false for ownerOnly applies the flag to all users, not just the owner.
      return file.setExecutable(executable, false);
    }
  }


  /**
   * Method that sets readable flag on file
   * 
   * @return success of set function
   */
  public boolean setReadable(boolean readable)
  {
    File file = getFile();
    if (file == null)
    {
      return false;
    }
    else
    {
      return file.setReadable(readable, false);
    }
  }


  /**
   * Method that sets writable flag on file
   * 
   * @return success of set function
   */
  public boolean setWritable(boolean writable)
  {
    File file = getFile();
    if (file == null)
    {
      return false;
    }
    else
    {
      return file.setWritable(writable, false);
    }
  }

}
