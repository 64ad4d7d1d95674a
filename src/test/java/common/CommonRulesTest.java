/*
 * Checks the common layer's file transfer, exercise loading, statistics and results files, ranking
 * rows and process runs directly, without a server. Everything is written below the scratch folder
 * common-test, which is emptied once before the tests, so each test uses its own subfolder. The
 * exercise helper builds an Exercise complete enough to write its config, for the tests that need
 * one on disk or for a ranking row.
 */
package common;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import common.dm.Config;
import common.dm.FileTransfer;
import common.pd.Encoder;
import common.pd.Exercise;
import common.pd.ExerciseHandler;
import common.pd.ExerciseResult;
import common.pd.ExerciseResults;
import common.pd.ExerciseStatistics;
import common.pd.Logging;
import common.pd.ProcessExecutor;
import server.TestServer;

/**
 * Rules of the shared common layer, without a server.
 */
public class CommonRulesTest {

	private static final Logging log = Logging.getLogger(Logging.PackageName.server);
	private static final File dir = new File("common-test");

	@BeforeClass
	public static void emptyScratch() {
		TestServer.delete(dir);
		dir.mkdirs();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** An exercise with three result columns and separator ";", everything write() needs set. */
	private static Exercise exercise(String config, String uid) {
		Exercise ex = new Exercise(log, config);
		ex.setExerciseUID(uid);
		ex.setExerciseDownloadExecuteParams(new HashMap<Integer, String>());
		ex.setExerciseUploadExecuteParams(new HashMap<Integer, String>());
		ex.setExerciseUploadResultSeparator(";");
		for (int i = 1; i <= 3; i++) {
			ex.setExerciseUploadResult(i, new ExerciseResult(i, "R" + i));
		}
		ex.setExerciseMaxExecTimeUnit(Config.TimeUnit.sec);
		ex.setExerciseMaxMemUsageUnit(Config.MemUnit.kB);
		ex.setExerciseMaxCPUTimeUnit(Config.TimeUnit.msec);
		ex.setExerciseVisibleGroups(new Vector<String>(Arrays.asList("I")));
		return ex;
	}

	@Test
	public void fileTransferRoundTripKeepsHeaderAndSubFolder() throws Exception {
		write(new File(dir, "src/sub/A.txt"), "student");
		String base64 = new FileTransfer(log).readFile("common-test/src", "sub/A.txt");
		// The Base64 line must hold no line breaks so it can travel as one protocol line.
		assertFalse(base64.contains("\n") || base64.contains("\r"));
		String full = new String(Encoder.base64Decode(base64), StandardCharsets.UTF_8);
		// cd73502828457d15655bbd7a63fb0bc8: the standard MD5 of "student"
		assertEquals("0;sub/A.txt;7;cd73502828457d15655bbd7a63fb0bc8;student", full);
		assertEquals("cd73502828457d15655bbd7a63fb0bc8", Encoder.getMD5Hash("student"));

		// written below another folder as DynamicDownload does
		FileTransfer ft = new FileTransfer(log);
		assertTrue(ft.setFile(base64));
		// getFileParent gives the relative parent sub, so prefixing it with the dest folder writes
		// dest/sub/A.txt.
		ft.setFileParent("common-test/dest" + File.separator + ft.getFileParent());
		assertTrue(ft.writeFile());
		assertEquals("student", read(new File(dir, "dest/sub/A.txt")));
	}

	@Test
	public void fileTransferOfABareFileNameStaysInTheWorkingFolder() throws Exception {
		File bare = new File("common-test-bare.txt");
		Files.write(bare.toPath(), "student".getBytes(StandardCharsets.UTF_8));
		try {
			FileTransfer ft = new FileTransfer(log);
			// A missing file gives null; the same object must then report the bare name as its
			// path, with nothing left from the failed read.
			assertNull(ft.readFile("common-test/missing.txt"));
			String base64 = ft.readFile(bare.getName()); // the same object after a missing file
			assertEquals(bare.getName(), ft.getFilePath());
			bare.delete();
			FileTransfer back = new FileTransfer(log);
			assertTrue(back.setFile(base64));
			// The path has no folder, so the file is written back into the working folder.
			assertTrue(back.writeFile());
			assertEquals("student", read(bare));
		}
		finally {
			bare.delete();
		}
	}

	@Test
	public void exerciseHandlerKeepsOnlyLoadableExercises() throws Exception {
		// Only the first of three config files is a valid exercise; the second is XML with another
		// root and the third is not XML, and the handler must keep just one.
		assertTrue(exercise("common-test/ex/good/config.xml", "m.e.good").write());
		write(new File(dir, "ex/other/config.xml"), "<?xml version=\"1.0\"?><Statistics/>");
		write(new File(dir, "ex/broken/config.xml"), "this is not XML");
		ExerciseHandler handler = new ExerciseHandler(log, "common-test/ex");
		handler.load();
		assertEquals(1, handler.getExercises().size());
		Exercise ex = handler.getExercise("m.e.good");
		assertNotNull(ex);

		File temp = new File(ex.getTempFolderCanonicalPath());
		write(new File(temp, "x/y.txt"), "y");
		write(new File(temp, "z.txt"), "z");
		// Files and subfolders inside the temp folder are removed, but the folder itself stays.
		handler.deleteTempFolder("m.e.good");
		assertTrue(temp.isDirectory());
		assertEquals(0, temp.list().length);
	}

	@Test
	public void statisticsAndResultsWrittenAndReadBack() throws Exception {
		File statFile = new File(dir, "stat/statistics.xml");
		ExerciseStatistics stats = new ExerciseStatistics(log, statFile.getPath());
		// Expected counts: a has two downloads and one upload, b none and one; writing after a
		// reload must give the same text.
		stats.incrementDownload("a");
		stats.incrementDownload("a");
		stats.incrementUpload("a");
		stats.incrementUpload("b");
		assertTrue(stats.write());
		String first = read(statFile);
		ExerciseStatistics again = new ExerciseStatistics(log, statFile.getPath());
		assertTrue(again.load());
		assertTrue(again.write());
		assertEquals(first, read(statFile));
		// Whitespace is stripped so the check does not depend on indentation or line breaks.
		String flat = first.replaceAll("\\s", "");
		assertTrue(flat, flat.contains("<Name>a</Name><Downloads>2</Downloads><Uploads>1</Uploads>"));
		assertTrue(flat, flat.contains("<Name>b</Name><Downloads>0</Downloads><Uploads>1</Uploads>"));

		String resFile = new File(dir, "stat/results.xml").getPath();
		ExerciseResults results = new ExerciseResults(log, resFile);
		results.addResult("a", "QQ==");
		results.addResult("b", "Qg==");
		// A second result for a replaces the first; the user order stays a then b.
		results.addResult("a", "Qw==");
		assertTrue(results.write());
		ExerciseResults loaded = new ExerciseResults(log, resFile);
		assertTrue(loaded.load());
		assertEquals(Arrays.asList("a", "b"), loaded.getUsers());
		assertEquals("Qw==", loaded.getResult("a"));
		assertEquals("Qg==", loaded.getResult("b"));
	}

	@Test
	public void rankingRowWithAndWithoutResult() throws Exception {
		Exercise ex = exercise("common-test/rank/config.xml", "m.e.rank");
		// Only the first line counts, trimmed and prefixed by the user; a user without a result
		// gets one "-" for each of the three columns.
		write(new File(dir, "rank/results.txt"), "  1;2;3 \n4;5;6\n");
		ex.getExerciseResults().addResult("user",
				new FileTransfer(log).readFile("common-test/rank/results.txt"));
		assertEquals("user;1;2;3", ex.getExerciseResultList("user"));
		assertEquals("other;-;-;-", ex.getExerciseResultList("other"));
	}

	@Test
	public void processExitCodeAndTimeout() {
		ProcessExecutor pe = new ProcessExecutor(log);
		pe.setArguments(new Vector<String>(Arrays.asList("sh", "-c", "exit 3")));
		pe.setWorkingDir(dir);
		assertTrue(pe.startProcess());
		// The wait returns the process's exit code, here 3 from the shell.
		assertEquals(3, pe.waitForProcess(10000));

		ProcessExecutor slow = new ProcessExecutor(log);
		slow.setArguments(new Vector<String>(Arrays.asList("sleep", "5")));
		long start = System.nanoTime();
		assertTrue(slow.startProcess());
		// With a 300 ms wait the call gives -91, and the elapsed-time check shows it returned well
		// before sleep's five seconds.
		assertEquals(-91, slow.waitForProcess(300));
		assertTrue((System.nanoTime() - start) / 1000000 < 3000);
	}
}
