package common.pd;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Gives one logger per package, with switchable output to System.out and to
 * the file "&lt;package&gt;.log" in the working folder.
 */
public class Logging {

	/** Packages that have a logger of their own */
	public enum PackageName {
		server, client
	}

	/** The instances, one per package name */
	private static final HashMap<PackageName, Logging> instances = new HashMap<PackageName, Logging>();

	/** Name of the package */
	private final PackageName name;
	/** The logger of the package */
	private final Logger logger;
	/** Handler that prints to System.out, null when disabled */
	private Handler sysoutHandler;
	/** Handler that writes the log file, null when disabled */
	private Handler fileHandler;

	/**
	 * Creates the logging of a package.
	 * 
	 * @param name the package name
	 */
	private Logging(PackageName name) {
		this.name = name;
		// Logger.getLogger returns the same Logger for the same name, so handlers added here are
		// shared with any other user of that name.
		this.logger = Logger.getLogger(name.toString());
		// Without this, records would also go to the root logger's handlers and could be printed
		// twice.
		this.logger.setUseParentHandlers(false);
	}

	/**
	 * Get the logging of a package.
	 * 
	 * @param name The package name.
	 * @return The one instance for this name.
	 */
	public static synchronized Logging getLogger(PackageName name) {
		// The method is synchronized, so two threads asking at once still get the one instance.
		Logging logging = instances.get(name);
		if (logging == null) {
			logging = new Logging(name);
			instances.put(name, logging);
		}
		return logging;
	}

	/**
	 * Get the logger of the package.
	 * 
	 * @return The logger.
	 */
	public Logger logger() {
		return logger;
	}

	/**
	 * Print each record as one line to System.out.
	 */
	public synchronized void enableSysout() {
		// The null check means a second call adds no second handler, so lines are not duplicated.
		if (sysoutHandler == null) {
			sysoutHandler = new Handler() {
				@Override
				public void publish(LogRecord record) {
					if (isLoggable(record)) {
						// print, not println, because the formatter already ends each line.
						System.out.print(getFormatter().format(record));
					}
				}

				@Override
				public void flush() {
					System.out.flush();
				}

				@Override
				public void close() {
					flush();
				}
			};
			sysoutHandler.setFormatter(new LineFormatter());
			logger.addHandler(sysoutHandler);
		}
	}

	/**
	 * Stop printing records to System.out.
	 */
	public synchronized void disableSysout() {
		if (sysoutHandler != null) {
			logger.removeHandler(sysoutHandler);
			sysoutHandler = null;
		}
	}

	/**
	 * Write each record as one line to the file "&lt;package&gt;.log" in the
	 * working folder.
	 */
	public synchronized void enableLogFile() {
		if (fileHandler == null) {
			try {
				// Append mode keeps the earlier log. The name is relative to the working folder,
				// and FileHandler also creates a lock file next to it.
				fileHandler = new FileHandler(name + ".log", true);
				fileHandler.setEncoding("UTF-8");
				fileHandler.setFormatter(new LineFormatter());
				logger.addHandler(fileHandler);
			} catch (IOException e) {
				// Left null so a later call can try again.
				fileHandler = null;
				logger.warning("Could not open log file \"" + name + ".log\"");
			}
		}
	}

	/**
	 * Stop writing records to the log file.
	 */
	public synchronized void disableLogFile() {
		if (fileHandler != null) {
			logger.removeHandler(fileHandler);
			// Closing releases the file and its lock, so the file can be reopened later.
			fileHandler.close();
			fileHandler = null;
		}
	}

	/**
	 * Get the current date and time.
	 * 
	 * @return The date and time as text.
	 */
	public String getTimestamp() {
		// A new SimpleDateFormat per call, because the class is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Formats a record as one line: time, level and message.
	 */
	private static class LineFormatter extends Formatter {

		/**
		 * Formats a record.
		 * 
		 * @param record The record.
		 * @return The line, ended by a line separator.
		 */
		@Override
		public String format(LogRecord record) {
			// Date as yyyy-mm-dd and time as hh:mm:ss, then level and message. formatMessage fills
			// any {0}-style parameters, and %n is the platform line separator.
			return String.format("%1$tF %1$tT %2$s: %3$s%n", new Date(record.getMillis()),
					record.getLevel(), formatMessage(record));
		}
	}
}
