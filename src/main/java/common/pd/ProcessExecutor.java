package common.pd;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Runs an external program and waits for it. The program's output is thrown
 * away, so it never blocks on a full pipe.
 */
public class ProcessExecutor {

	/** Logging object */
	private Logging log;
	/** The program followed by its arguments */
	private Vector<String> arguments;
	/** The working folder, null for the current one */
	private File workingDir;
	/** The running process */
	private Process process;
	/** Start time in nanoseconds */
	private long startTime;
	/** Execution time in milliseconds */
	private long executionTime;

	/**
	 * Creates a process executor.
	 * 
	 * @param log The logging object.
	 */
	public ProcessExecutor(Logging log) {
		this.log = log;
		this.arguments = new Vector<String>();
	}

	/**
	 * Set the program and its arguments.
	 * 
	 * @param arguments The program first, then its arguments.
	 */
	public void setArguments(Vector<String> arguments) {
		log.logger().finest("setArguments(" + arguments + ")");
		// The vector is kept, not copied, so later changes to it change the command.
		this.arguments = arguments;
	}

	/**
	 * Set the working folder of the process.
	 * 
	 * @param workingDir The folder.
	 */
	public void setWorkingDir(File workingDir) {
		log.logger().finest("setWorkingDir(" + workingDir + ")");
		this.workingDir = workingDir;
	}

	/**
	 * Set the working folder of the process.
	 * 
	 * @param workingDir The folder path.
	 */
	public void setWorkingDir(String workingDir) {
		setWorkingDir(new File(workingDir));
	}

	/**
	 * Starts the process.
	 * 
	 * @return True if the process started.
	 */
	public boolean startProcess() {
		ProcessBuilder pb = new ProcessBuilder(arguments);
		// A null folder runs the process in this program's working folder.
		pb.directory(workingDir);
		pb.redirectErrorStream(true);
		// Stderr is merged into stdout and both are discarded, so the process cannot stall on a
		// full output pipe.
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		try {
			// Taken before start, so the measured time includes process start-up.
			startTime = System.nanoTime();
			process = pb.start();
			log.logger().fine("Started process " + arguments);
			return true;
		} catch (IOException e) {
			log.logger().severe("Could not start process " + arguments + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Waits for the process without a time limit.
	 * 
	 * @return The exit code, -90 if interrupted.
	 */
	public int waitForProcess() {
		return waitForProcess(0);
	}

	/**
	 * Waits for the process.
	 * 
	 * @param timeoutMs The time limit in milliseconds, 0 or less for none.
	 * @return The exit code, -91 if the time ran out (the process is killed),
	 *         -90 if interrupted.
	 */
	public int waitForProcess(int timeoutMs) {
		int retVal;
		try {
			// startProcess must have returned true first, otherwise process is null.
			if (timeoutMs <= 0) {
				retVal = process.waitFor();
			} else if (process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
				retVal = process.exitValue();
			} else {
				// Descendants are killed before the parent, because once the parent is gone its
				// children may no longer be found through it.
				process.descendants().forEach(ProcessHandle::destroyForcibly);
				process.destroyForcibly();
				log.logger().warning("Killed process " + arguments + " after " + timeoutMs + "ms");
				retVal = -91;
			}
		} catch (InterruptedException e) {
			// Killed so the process does not outlive the interrupted wait.
			process.destroyForcibly();
			log.logger().warning("Waiting for process " + arguments + " interrupted");
			retVal = -90;
		}
		// Nanoseconds to whole milliseconds, truncated: 2,500,000 ns gives 2 ms. After a timeout
		// this is about timeoutMs.
		executionTime = (System.nanoTime() - startTime) / 1000000;
		log.logger().fine("Process " + arguments + " ended with " + retVal + " after " + executionTime + "ms");
		return retVal;
	}

	/**
	 * Get the time the process ran.
	 * 
	 * @return The execution time in milliseconds.
	 */
	public long getExecutionTime() {
		return executionTime;
	}
}
