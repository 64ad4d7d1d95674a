package common.pd;

import java.util.Locale;
import java.util.logging.Level;

import server.pd.ExRepServer;

/**
 * Reads the command line options. The log options (-loglevel LEVEL, -logfile,
 * -sysout) are read by parseLogParameters, the server options (-example,
 * -default FILE) by parseServerParameters; each one skips the other's options.
 */
public class CommandLineParser {

	/**
	 * Applies the log options: -loglevel LEVEL (off, severe, warning, info,
	 * config, fine, finer, finest, all) sets the logger's level, -logfile and
	 * -sysout enable those outputs.
	 * 
	 * @param log The logging to set up.
	 * @param args The command line arguments.
	 */
	public static void parseLogParameters(Logging log, String[] args) {
		// Both parsers walk the same array, so each one skips the value of the other's option; a
		// new option with a value needs a skip in the other method too.
		for (int i = 0; i < args.length; i++) {
			// A -loglevel with no value after it is ignored.
			if (args[i].equalsIgnoreCase("-loglevel") && i + 1 < args.length) {
				String value = args[++i];
				try {
					// Level.parse takes upper case names or numbers like "800", and Locale.ROOT
					// keeps a Turkish locale from changing the "i" in "info".
					Level level = Level.parse(value.toUpperCase(Locale.ROOT));
					log.logger().setLevel(level);
					// This is logged after setLevel, so it shows only if the new level lets info
					// through.
					log.logger().info("LogLevel set to " + level + " by command line parameter");
				} catch (IllegalArgumentException e) {
					log.logger().warning("Unknown log level \"" + value + "\"");
				}
			} else if (args[i].equalsIgnoreCase("-logfile")) {
				log.enableLogFile();
			} else if (args[i].equalsIgnoreCase("-sysout")) {
				log.enableSysout();
			} else if (args[i].equalsIgnoreCase("-default")) {
				// skip the file name of the server option
				i++;
			}
		}
	}

	/**
	 * Applies the server options: -example writes the example exercise,
	 * -default FILE writes a default exercise config to FILE.
	 * 
	 * @param exRepServer The server.
	 * @param args The command line arguments.
	 */
	public static void parseServerParameters(ExRepServer exRepServer, String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-example")) {
				exRepServer.getLogging().logger().info("Creating the example exercise");
				// Each -example on the command line creates the example again.
				Exercise.createExample(exRepServer);
			} else if (args[i].equalsIgnoreCase("-default") && i + 1 < args.length) {
				String file = args[++i];
				exRepServer.getLogging().logger().info("Creating a default exercise in \"" + file + "\"");
				Exercise.createDefault(exRepServer, file);
			} else if (args[i].equalsIgnoreCase("-loglevel")) {
				// skip the level of the log option
				i++;
			}
		}
	}
}
