package common.dm;

import common.pd.Logging;

import java.io.File;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import org.jdom.Comment;
import org.jdom.Element;

/**
 * Abstract class that implements some methods for config class handling
 */
public abstract class Config
{
  /** Size of xml comment */
  protected static final int xmlCommentSize = 70;

  /** Logging object */
  protected Logging log = null;

  /** Enumeration for time units */
  public enum TimeUnit
  {
    usec, msec, sec, min
  }

  /** Enumeration for memory units */
  public enum MemUnit
  {
    B, kB, MB, GB
  }


  /**
   * Class constructor
   * 
   * @param log
   */
  protected Config(Logging log)
  {
    this.log = log;
  }


  /**
   * Converts time unit
   * 
   * @param inUnit
   *          input time unit
   * @param outUnit
   *          output time unit
   * @param value
   *          value to convert
   * @return value
   */
  protected int timeUnitConvert(TimeUnit inUnit, TimeUnit outUnit, int value)
  {
    // intValue() drops the fraction toward zero. For example, 1500 msec to sec gives 1.5, which
    // becomes 1.
    return this.timeUnitConvert(inUnit, outUnit, new Double(value)).intValue();
  }


  /**
   * Converts time unit
   * 
   * @param inUnit
   *          input time unit
   * @param outUnit
   *          output time unit
   * @param value
   *          value to convert
   * @return value
   */
  protected Double timeUnitConvert(TimeUnit inUnit, TimeUnit outUnit,
    Double value)
  {
    // A null unit gives 0.0 instead of an exception.
    if ((inUnit == null) || (outUnit == null))
    {
      return 0.0;
    }

    // Each factor is the number of that unit in one minute. Result = out / in * value. For
    // example, 2 sec to msec gives 60e3 / 60 * 2 = 2000.
    Double in = 0.0;
    Double out = 0.0;

    // Usec
    Double usec = 60e6;
    // Msec
    Double msec = 60e3;
    // Seconds
    Double sec = 60.0;
    // Minute
    Double min = 1.0;

    // Set input unit
    switch (inUnit)
    {
      case usec:
      {
        in = usec;
        break;
      }
      case msec:
      {
        in = msec;
        break;
      }
      case sec:
      {
        in = sec;
        break;
      }
      case min:
      {
        in = min;
        break;
      }
    }

    // Set output unit
    switch (outUnit)
    {
      case usec:
      {
        out = usec;
        break;
      }
      case msec:
      {
        out = msec;
        break;
      }
      case sec:
      {
        out = sec;
        break;
      }
      case min:
      {
        out = min;
        break;
      }
    }

    // Perform conversion
    return (out / in * value);

  }


  /**
   * Converts memory unit
   * 
   * @param inUnit
   *          input memory unit
   * @param outUnit
   *          output memory unit
   * @param value
   *          value to convert
   * @return value
   */
  protected int memUnitConvert(MemUnit inUnit, MemUnit outUnit, int value)
  {
    // intValue() drops the fraction. For example, 1536 B to kB gives 1.5, which becomes 1.
    return this.memUnitConvert(inUnit, outUnit, new Double(value)).intValue();
  }


  /**
   * Converts memory unit
   * 
   * @param inUnit
   *          input memory unit
   * @param outUnit
   *          output memory unit
   * @param value
   *          value to convert
   * @return value
   */
  protected Double memUnitConvert(MemUnit inUnit, MemUnit outUnit, Double value)
  {

    // Each factor is the number of that unit in one GB (powers of 1024). For example, 2048 kB to
    // MB gives 1024 / 1048576 * 2048 = 2. A null unit throws NullPointerException at the switch.
    Double in = 0.0;
    Double out = 0.0;

    // Byte
    Double B = (1024.0 * 1024.0 * 1024.0);
    // Kilobyte
    Double kB = (1024.0 * 1024.0);
    // Megabyte
    Double MB = 1024.0;
    // Gigabyte
    Double GB = 1.0;

    // Set input unit
    switch (inUnit)
    {
      case B:
      {
        in = B;
        break;
      }
      case kB:
      {
        in = kB;
        break;
      }
      case MB:
      {
        in = MB;
        break;
      }
      case GB:
      {
        in = GB;
        break;
      }
    }

    // Set output unit
    switch (outUnit)
    {
      case B:
      {
        out = B;
        break;
      }
      case kB:
      {
        out = kB;
        break;
      }
      case MB:
      {
        out = MB;
        break;
      }
      case GB:
      {
        out = GB;
        break;
      }
    }

    // Perform conversion
    return (out / in * value);
  }


  /**
   * Converts time unit to string
   * 
   * @param unit
   *          time unit
   * @return time in string format
   */
  protected String timeUnit2String(TimeUnit unit)
  {
    // A null unit maps to a null string.
    if (unit == null)
    {
      return null;
    }
    switch (unit)
    {
      case usec:
      {
        return "usec";
      }
      case msec:
      {
        return "msec";
      }
      case sec:
      {
        return "sec";
      }
      case min:
      {
        return "min";
      }
      default:
      {
        return null;
      }
    }
  }


  /**
   * Converts string to time unit
   * 
   * @param unit
   *          time unit in string format
   * @return time unit
   */
  protected TimeUnit string2TimeUnit(String unit)
  {
    // Matching ignores case, so "MSEC" gives msec. Unknown text gives null. A null string throws
    // NullPointerException.
    if (unit.equalsIgnoreCase("usec"))
    {
      return TimeUnit.usec;
    }
    else if (unit.equalsIgnoreCase("msec"))
    {
      return TimeUnit.msec;
    }
    else if (unit.equalsIgnoreCase("sec"))
    {
      return TimeUnit.sec;
    }
    else if (unit.equalsIgnoreCase("min"))
    {
      return TimeUnit.min;
    }
    else
    {
      return null;
    }
  }


  /**
   * Converts memory unit to string
   * 
   * @param unit
   *          memory unit
   * @return memory unit in string format
   */
  protected String memUnit2String(MemUnit unit)
  {
    // A switch on a null enum throws NullPointerException. There is no null check here.
    switch (unit)
    {
      case B:
      {
        return "B";
      }
      case kB:
      {
        return "kB";
      }
      case MB:
      {
        return "MB";
      }
      case GB:
      {
        return "GB";
      }
      default:
      {
        return null;
      }
    }
  }


  /**
   * Converts string to memory unit
   * 
   * @param unit
   *          memory unit in string format
   * @return memory unit
   */
  protected MemUnit string2MemUnit(String unit)
  {
    // Matching ignores case, so "mb" and "Mb" both give MB. Unknown text gives null.
    if (unit.equalsIgnoreCase("B"))
    {
      return MemUnit.B;
    }
    else if (unit.equalsIgnoreCase("kB"))
    {
      return MemUnit.kB;
    }
    else if (unit.equalsIgnoreCase("MB"))
    {
      return MemUnit.MB;
    }
    else if (unit.equalsIgnoreCase("GB"))
    {
      return MemUnit.GB;
    }
    else
    {
      return null;
    }
  }


  /**
   * Converts string to log level
   * 
   * @param level
   *          log level in string format
   * @return log level
   */
  protected Level string2LogLevel(String level)
  {
    // Accepts the java.util.logging level names in any case. Unknown text gives null.
    if (level.equalsIgnoreCase("finest"))
    {
      return Level.FINEST;
    }
    else if (level.equalsIgnoreCase("finer"))
    {
      return Level.FINER;
    }
    else if (level.equalsIgnoreCase("fine"))
    {
      return Level.FINE;
    }
    else if (level.equalsIgnoreCase("config"))
    {
      return Level.CONFIG;
    }
    else if (level.equalsIgnoreCase("info"))
    {
      return Level.INFO;
    }
    else if (level.equalsIgnoreCase("warning"))
    {
      return Level.WARNING;
    }
    else if (level.equalsIgnoreCase("severe"))
    {
      return Level.SEVERE;
    }
    else if (level.equalsIgnoreCase("all"))
    {
      return Level.ALL;
    }
    else if (level.equalsIgnoreCase("off"))
    {
      return Level.OFF;
    }
    else
    {
      return null;
    }
  }


  /**
   * Converts a vector to a string
   * 
   * @param vector
   *          vector
   * @return vector in string format
   */
  protected String vector2String(Vector<String> vector)
  {
    // Joins with commas and then cuts the trailing one. An empty vector gives "". An element
    // containing a comma comes back as two after string2Vector with ",".
    String strElements = "";
    Iterator<String> iterat = vector.iterator();
    while (iterat.hasNext())
    {
      strElements += (iterat.next() + ",");
    }
    int length = strElements.length();
    if (length > 0)
    {
      return (strElements.substring(0, (length - 1)));
    }
    else
    {
      return "";
    }
  }


  /**
   * Converts a string to a vector
   * 
   * @param string
   *          string
   * @param separator
   *          used separator
   * @return vector
   */
  protected Vector<String> string2Vector(String string, String separator)
  {
    // The separator is a regular expression, and trailing empty parts are dropped. An empty string
    // gives a vector holding one "".
    return new Vector<String>(Arrays.asList(string.split(separator)));
  }


  /**
   * Converts a hashMap to a string
   * 
   * @param hashMap
   *          hashMap
   * @return hashMap in string format
   */
  protected String hashMap2String(HashMap<Integer, String> hashMap)
  {
    // Values appear in the map's iteration order, which is not guaranteed to follow the keys.
    // hashMap2Vector orders by key.
    String strElements = "";
    Iterator<?> iterat = hashMap.entrySet().iterator();
    while (iterat.hasNext())
    {
      Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterat.next();
      strElements += (entry.getValue().toString() + ",");
    }
    int length = strElements.length();
    if (length > 0)
    {
      return (strElements.substring(0, (length - 1)));
    }
    else
    {
      return "";
    }
  }


  /**
   * Converts a hashMap to a vector
   * 
   * @param hashMap
   *          hashMap
   * @return hashMap in vector format
   */
  protected Vector<String> hashMap2Vector(HashMap<Integer, String> hashMap)
  {
    // A selection by key: each pass picks the smallest key not yet processed, so the cost grows
    // with the square of the map size. The loop ends once every entry has been added.
    Vector<String> vector = new Vector<String>();
    Vector<Integer> processed = new Vector<Integer>();
    Iterator<?> iterat;
    while (hashMap.size() != vector.size())
    {
      // -1 means no key has been picked yet in this pass.
      Integer lowest = -1;
      iterat = hashMap.entrySet().iterator();
      while (iterat.hasNext())
      {
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterat.next();
        Integer pos = (Integer) entry.getKey();
        if (!processed.contains(pos))
        {
          if (lowest == -1)
          {
            lowest = pos;
          }
          else
          {
            if (pos < lowest)
            {
              lowest = pos;
            }
          }
        }
      }
      processed.add(lowest);
      vector.add(hashMap.get(lowest));
    }
    return vector;
  }


  /**
   * Converts a string to a boolean
   * 
   * @param string
   *          string to convert
   * @return converted boolean
   */
  protected Boolean string2Boolean(String string)
  {
    // True only for "true" in any case. Any other text, and null, gives false.
    return new Boolean(string);
  }


  /**
   * Converts a string to a boolean
   * 
   * @param string
   *          string to convert
   * @return converted boolean
   */
  protected boolean string2boolean(String string)
  {
    // Auto-unboxing cannot fail here, because string2Boolean never returns null.
    return this.string2Boolean(string);
  }


  /**
   * Converts a string to a integer
   * 
   * @param string
   *          string to convert
   * @return converted integer
   */
  protected Integer string2Integer(String string)
  {
    // Unparsable text, including null, is logged as a warning and gives null rather than an
    // exception.
    Integer intVal = null;
    try
    {
      intVal = Integer.valueOf(string);
    }
    catch (NumberFormatException e)
    {
      log.logger().warning(
        "Could not convert string \"" + string + "\" to integer");
      intVal = null;
    }
    return intVal;
  }


  /**
   * Converts a string to a long
   * 
   * @param string
   *          string to convert
   * @return converted long
   */
  protected Long string2Long(String string)
  {
    Long longVal = null;
    try
    {
      longVal = Long.valueOf(string);
    }
    catch (NumberFormatException e)
    {
      log.logger().warning(
        "Could not convert string \"" + string + "\" to long");
      longVal = null;
    }
    return longVal;
  }


  /**
   * Converts a string to a integer
   * 
   * @param string
   *          string to convert
   * @return converted integer
   */
  protected int string2int(String string)
  {
    Integer intVal = this.string2Integer(string);
    if (intVal == null)
    {
      // -1 marks unparsable text, but it cannot be told apart from a parsed "-1".
      return -1;
    }
    else
    {
      return intVal.intValue();
    }
  }


  /**
   * Converts a string to a long
   * 
   * @param string
   *          string to convert
   * @return converted long
   */
  protected long string2long(String string)
  {
    Long longVal = this.string2Long(string);
    if (longVal == null)
    {
      // -1 marks unparsable text, but it cannot be told apart from a parsed "-1".
      return -1;
    }
    else
    {
      return longVal.longValue();
    }
  }


  /**
   * Adds a comment to an element
   * 
   * @param el
   *          element
   * @param text
   *          text to add. Text is padded to the comment size, reduced by the
   *          nesting depth of the element.
   */
  protected void addComment(Element el, String text)
  {
    // Each ancestor element takes 2 characters off the width. For example, an element nested two
    // levels deep gets 70 - 4 = 66.
    int commentSize = Config.xmlCommentSize;
    int parentCount = 0;
    Element elParent = el;
    do
    {
      elParent = elParent.getParentElement();
      if (elParent == null)
      {
        break;
      }
      parentCount += 2;
    }
    while (true);
    commentSize = (commentSize - parentCount);
    StringBuilder sb = new StringBuilder();
    Formatter formatter = new Formatter(sb);
    // Text is padded with spaces to that width, and longer text is not cut. The surrounding spaces
    // keep it off the comment markers.
    formatter.format("%-" + commentSize + "s", text);

    el.addContent(new Comment(" " + sb.toString() + " "));
  }


  /**
   * Removes the last slash of a path if available
   * 
   * @param path
   *          path where last slash should be removed
   * @return removed path
   */
  protected String removeEndingSlash(String path)
  {
    // Only one trailing separator is removed, and only File.separator. For example, "/" becomes
    // "".
    if (path.endsWith(File.separator))
    {
      path = path.substring(0, (path.length() - 1));
    }
    return path;
  }

}
