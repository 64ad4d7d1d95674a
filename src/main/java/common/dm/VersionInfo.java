package common.dm;

/**
 * Class that holds current version
 */
public final class VersionInfo
{
	/** major release id */
	private static final int MAJOR = 3;
	/** minor release id */
	private static final int MINOR = 2;
	/** revision id */
	private static final int REVISION = 0;


	/**
	 * Returns version in human readable format
	 */
	@Override
	public String toString()
	{
		return this.getVersion();
	}


  /**
   * Returns version in an integer format to the caller
   * Used to put MAJOR, MINOR and REVISION number together in order to create 
   * an integer value based on the version number.
   * 
   * @return integer version number
   */
  public int toInteger()
  {
    // The digits are concatenated, so 3, 2, 0 give 320. Multi-digit parts can collide: 1.12.0 and
    // 11.2.0 both give 1120.
    return new Integer(new StringBuilder(String.valueOf(MAJOR)).
        append(String.valueOf(MINOR)).append(String.valueOf(REVISION)).toString());
  }

  
	/**
	 * Returns version in a human readable format
	 * 
	 * @return version
	 */
	public String getVersion()
	{
		// Dotted form, for example "3.2.0".
		return new StringBuilder(String.valueOf(MAJOR)).append(".")
				.append(String.valueOf(MINOR)).append(".")
				.append(String.valueOf(REVISION)).toString();
	}

}
