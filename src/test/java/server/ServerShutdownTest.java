/*
 * Starts ServerMain with "-example" as a separate JVM in its own folder and waits for
 * "Deploy-Server listening" in its merged output. It then deletes the four files written at
 * startup and leaves a file in a job's temp folder. Finally it calls destroy, which asks the child
 * to end normally (SIGTERM on Unix). The test expects exit code 0, all four files written again
 * and the temp folder empty.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The server started with its main in its own folder writes its files
 * and empties the temp folders on SIGTERM.
 */
public class ServerShutdownTest {

	/**
	 * Returns "" for a missing log, so polling and assertion messages never throw before output
	 * exists.
	 */
	private static String read(File file) throws Exception {
		return file.isFile() ? new String(Files.readAllBytes(file.toPath())) : "";
	}

	@Test
	public void sigtermWritesFilesAndEmptiesTemp() throws Exception {
		TestServer.start();
		File dir = new File("srvtest-shutdown").getAbsoluteFile();
		TestServer.delete(dir);
		dir.mkdirs();
		File log = new File(dir, "out.txt");
		File job = new File(dir, "exercises/module1/exercise1/job1");
		File[] files = {new File(dir, "ExRepServerConfig.xml"), new File(dir, "ExRepUsers.xml"),
				new File(job, "statistics.xml"), new File(job, "results.xml")};
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "server.ServerMain", "-example")
			.directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		try {
			// Polls every 100 ms for at most 30 seconds. If the line never appears, the assertion
			// below fails with the whole log as its message.
			long end = System.currentTimeMillis() + 30000;
			while (!read(log).contains("Deploy-Server listening") && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertTrue(read(log), read(log).contains("Deploy-Server listening"));
			// written at the start; deleted so that only the shutdown can write them again
			for (File file : files) {
				assertTrue(file + " written at start", file.delete());
			}
			Files.write(new File(job, "temp/left.txt").toPath(), "left".getBytes());
			p.destroy();
			assertTrue("server ended", p.waitFor(30, TimeUnit.SECONDS));
			assertEquals(read(log), 0, p.exitValue());
			for (File file : files) {
				assertTrue(file + " written at shutdown", file.isFile());
			}
			assertEquals(0, new File(job, "temp").list().length);
		}
		finally {
			// Kills the child if an assertion failed before it ended, so no server process
			// outlives the test.
			p.destroyForcibly();
		}
	}
}
