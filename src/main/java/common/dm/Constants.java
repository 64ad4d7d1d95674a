package common.dm;

/**
 * Class that holds constants shared by the program parts
 */
public class Constants
{
  /**
   * Folder of the client for downloaded exercises (differs from the server's
   * exercises folder, so both can run in one folder)
   */
  public static final String clientDefaultWorkDir = "ExRepExercises";
}
