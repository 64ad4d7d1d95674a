/*
 * Speaks the line protocol to the shared test server over sockets as student and checks both the
 * answers and the files the server writes: statistics, results, temp uploads and the users file.
 * The on helper logs in through TestServer.session and groups the reply lines into one answer per
 * command. ex is the server's own Exercise object, so tests change its fields to steer the server
 * and restore them in finally. Ports 40001, 40009 and 40010 each greet with their own code and
 * accept different command sets, as the first test shows.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import common.dm.Config.TimeUnit;
import common.dm.FileTransfer;
import common.dm.XMLhandler;
import common.pd.Encoder;
import common.pd.Exercise;
import common.pd.ExerciseResults;
import server.pd.ExRepServer;

/**
 * The server's jobs and their error paths, spoken over the wire to
 * the shared test server as the client speaks.
 */
public class ServerJobsTest {

	private static final String UID = "module1.exercise1.job1";
	/**
	 * The ranking header: the user column plus the example's three result columns.
	 */
	private static final String HEADER = "Username;Execution Time;Algorithm Performance;Parse Count";
	private static ExRepServer server;
	private static Exercise ex;

	@BeforeClass
	public static void setUp() throws Exception {
		server = TestServer.start();
		ex = server.getExerciseHandler().getExercise(UID);
	}

	/** Logs in as student and returns the answer to each command (none for file lines). */
	private static List<List<String>> on(int port, String pass, String... commands) throws IOException {
		// Lines up to and including the first "200 OK" belong to the login and are skipped; if
		// none is found, the assert fails and prints all lines.
		List<String> lines = TestServer.session(port, "student", pass, commands);
		int start = 0;
		while (start < lines.size() && !String.valueOf(lines.get(start)).startsWith("200 OK")) {
			start++;
		}
		assertTrue(lines.toString(), start < lines.size());
		List<List<String>> answers = new ArrayList<List<String>>();
		List<String> answer = new ArrayList<String>();
		for (String line : lines.subList(start + 1, lines.size())) {
			if (line != null) {
				answer.add(line);
				// An answer ends at a line coded 210, 500, 130 or 220, and data lines before it
				// belong to it; for example "src/HelloWorld.java" then "210 ..." form one answer
				// of two lines.
				if (line.matches("(210|500|130|220) .*")) {
					answers.add(answer);
					answer = new ArrayList<String>();
				}
			}
		}
		return answers;
	}

	private static List<List<String>> talk(String... commands) throws IOException {
		// The main port with student's original password.
		return on(40001, "student", commands);
	}

	private static String last(List<String> answer) {
		return answer.get(answer.size() - 1);
	}

	private static FileTransfer decode(String line) {
		FileTransfer ft = new FileTransfer(server.getLogging());
		// setFile parses one FileTransfer line; the failing line is shown in the assert message.
		assertTrue(line, ft.setFile(line));
		return ft;
	}

	/** A file written below target/test-work/srvtest-upload as a FileTransfer line. */
	private static String fileLine(String name, String content) throws IOException {
		File dir = new File("srvtest-upload");
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes());
		// With the folder as base, the line's header holds only the name, for example
		// src/HelloWorld.java.
		return new FileTransfer(server.getLogging()).readFile(dir.getPath(), name);
	}

	/** An executable shell script in the exercise's config folder. */
	private static File script(String name, String body) throws IOException {
		File file = new File(ex.getConfigFolderCanonicalPath(), name);
		// Placed in the exercise's config folder and made executable so the server can start it by
		// name.
		Files.write(file.toPath(), ("#!/bin/sh\n" + body + "\n").getBytes());
		file.setExecutable(true);
		return file;
	}

	/** A value of student's entry in an exercise's statistics or results file. */
	private static String studentValue(String file, String tag) {
		Document doc = new XMLhandler(server.getLogging()).getDocument(file);
		if (doc != null) {
			// Returns the asked child of the first User element whose Name is student, or null if
			// the file or entry is missing.
			for (Object o : doc.getRootElement().getChildren("User")) {
				if ("student".equals(((Element) o).getChildText("Name"))) {
					return ((Element) o).getChildText(tag);
				}
			}
		}
		return null;
	}

	private static int count(String tag) {
		String value = studentValue(ex.getStatisticsFileCanonicalPath(), tag);
		// No entry yet counts as 0, so a first download or upload still shows as an increase of
		// one.
		return value == null ? 0 : Integer.parseInt(value);
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void startWritesFilesLoadsExampleAndListens() throws Exception {
		assertTrue(read(new File("ExRepServerConfig.xml")).contains("exercises"));
		assertTrue(read(new File("ExRepUsers.xml")).contains("student"));
		assertTrue(new File("exercises/module1/exercise1/job1/config.xml").isFile());
		assertEquals(Arrays.asList("src/HelloWorld.java"), ex.getExerciseUploadFiles());
		// Each pair is a port and the code its welcome line must start with.
		int[][] ports = {{40001, 110}, {40009, 111}, {40010, 112}};
		for (int[] port : ports) {
			String welcome = TestServer.session(port[0], "student", "student", "exit").get(0);
			assertTrue(welcome, welcome.startsWith(port[1] + " "));
		}
	}

	@Test
	public void loginPlainAndMd5() throws Exception {
		// Both the plain password and its MD5 hash must log in; after exit the session ends with a
		// 200 line and then a 220 line.
		for (String pass : new String[] {"student", Encoder.getMD5Hash("student")}) {
			List<String> lines = TestServer.session(40001, "student", pass, "exit");
			assertTrue(lines.get(1).startsWith("200 "));
			assertTrue(lines.get(2).startsWith("800 student"));
			assertTrue(lines.get(lines.size() - 2).startsWith("200 "));
			assertTrue(last(lines).startsWith("220 "));
		}
	}

	@Test
	public void pingHelpUnknownQuit() throws Exception {
		// The unknown command dance gets 500, and quit gets 220.
		List<List<String>> a = talk("ping", "help", "dance", "quit");
		assertEquals("210 pong", a.get(0).get(0));
		assertTrue(a.get(1).containsAll(Arrays.asList("get exercise uid UID", "execute uid UID",
				"get download class UID")));
		assertTrue(last(a.get(1)).startsWith("210 "));
		assertTrue(a.get(2).get(0).startsWith("500 "));
		assertTrue(a.get(3).get(0).startsWith("220 "));
	}

	@Test
	public void exercisesListed() throws Exception {
		List<String> a = talk("get exercises").get(0);
		assertEquals(UID, a.get(0));
		assertTrue(a.get(1).startsWith("210 "));
	}

	@Test
	public void exerciseFilesSentAndDownloadCounted() throws Exception {
		int downloads = count("Downloads");
		List<String> a = talk("get exercise uid " + UID).get(0);
		// The example has one file, so the answer is one FileTransfer line plus 210, and the path
		// uses the platform separator.
		assertEquals(2, a.size());
		assertTrue(a.get(1).startsWith("210 "));
		FileTransfer ft = decode(a.get(0));
		assertEquals("src" + File.separator + "HelloWorld.java", ft.getFilePath());
		assertArrayEquals(Files.readAllBytes(new File(ex.getConfigFolderCanonicalPath(),
				"src/HelloWorld.java").toPath()), ft.getContent());
		assertEquals(downloads + 1, count("Downloads"));
	}

	@Test
	public void defaultAndOwnClassesSent() throws Exception {
		// With no own class set, the server sends the default DynamicDownload.class and
		// DynamicUpload.class, which must match the copies on the test class path.
		List<List<String>> a = talk("get download class " + UID, "get upload class " + UID);
		for (int i = 0; i < 2; i++) {
			String name = i == 0 ? "DynamicDownload.class" : "DynamicUpload.class";
			FileTransfer ft = decode(a.get(i).get(0));
			assertEquals(name, ft.getFileName());
			assertArrayEquals(Files.readAllBytes(new File(getClass().getResource("/" + name).toURI())
					.toPath()), ft.getContent());
			assertTrue(a.get(i).get(1).startsWith("210 "));
		}
		String own = ex.getExerciseDownloadClass();
		// Naming another file as the download class makes the server send that file instead.
		ex.setExerciseDownloadClass("src/HelloWorld.java");
		try {
			assertEquals("HelloWorld.java",
					decode(talk("get download class " + UID).get(0).get(0)).getFileName());
		}
		finally {
			ex.setExerciseDownloadClass(own);
		}
	}

	@Test
	public void scriptAndArgumentsSent() throws Exception {
		List<List<String>> a = talk("get script uid " + UID, "get script arguments uid " + UID);
		FileTransfer ft = decode(a.get(0).get(0));
		assertEquals("downscript.sh", ft.getFileName());
		assertArrayEquals(Files.readAllBytes(new File(ex.getConfigFolderCanonicalPath(),
				"downscript.sh").toPath()), ft.getContent());
		// Two argument lines come before the closing 210.
		assertEquals(Arrays.asList("--debug", "--loglevel info"), a.get(1).subList(0, 2));
		assertTrue(a.get(1).get(2).startsWith("210 "));
	}

	@Test
	public void uploadStoredInTempAndCounted() throws Exception {
		int uploads = count("Uploads");
		String src = "public class HelloWorld { /* uploaded */ }\n";
		// set exercise answers 130, the file line gets no answer of its own, and "." ends the
		// upload with 210.
		List<List<String>> a = talk("get upload files uid " + UID, "set exercise uid " + UID,
				fileLine("src/HelloWorld.java", src), ".");
		assertEquals("src/HelloWorld.java", a.get(0).get(0));
		assertTrue(a.get(0).get(1).startsWith("210 "));
		assertTrue(a.get(1).get(0).startsWith("130 "));
		assertTrue(a.get(2).get(0).startsWith("210 "));
		assertEquals(src, read(new File(ex.getTempFolderCanonicalPath(), "src/HelloWorld.java")));
		assertEquals(uploads + 1, count("Uploads"));
	}

	@Test
	public void executeStoresResultAndRanksIt() throws Exception {
		// Answers in order: 130 for set exercise, 210 for ".", the execute result, then the
		// ranking row.
		List<List<String>> a = talk("set exercise uid " + UID,
				fileLine("src/HelloWorld.java", "public class HelloWorld {}\n"), ".",
				"execute uid " + UID, "get result uid " + UID);
		assertTrue(a.get(1).get(0).startsWith("210 "));
		assertTrue(a.get(2).get(0), a.get(2).get(0).matches("210 .*successfully executed.*"));
		// The results file keeps the run's results.txt as a FileTransfer line, so it must match
		// the file left in the temp folder.
		FileTransfer ft = decode(studentValue(ex.getResultsFileCanonicalPath(), "Result"));
		assertEquals("results.txt", ft.getFileName());
		assertArrayEquals(Files.readAllBytes(new File(ex.getTempFolderCanonicalPath(), "results.txt")
				.toPath()), ft.getContent());
		// \R splits on any line break; the row shows the first line trimmed, after the user name.
		String first = new String(ft.getContent()).split("\\R")[0].trim();
		assertEquals(Arrays.asList(HEADER, "student;" + first), a.get(3).subList(0, 2));
		assertTrue(a.get(3).get(2).startsWith("210 "));
	}

	@Test
	public void rankingHeaderRowsSeparatorSortColumn() throws Exception {
		ExerciseResults results = ex.getExerciseResults();
		// The zz result is only added in memory; reloading from disk in finally drops it again.
		results.addResult("zz", fileLine("rank.txt", " 7;8;9 \nnot shown\n"));
		try {
			List<List<String>> a = talk("get results uid " + UID, "get separator uid " + UID,
					"get sort column uid " + UID);
			assertEquals(HEADER, a.get(0).get(0));
			assertTrue(a.get(0).toString(), a.get(0).contains("zz;7;8;9"));
			assertTrue(last(a.get(0)).startsWith("210 "));
			assertEquals(";", a.get(1).get(0));
			assertEquals("2", a.get(2).get(0));
			// A user without a result gets "-" for each of the three columns.
			assertEquals("nobody;-;-;-", ex.getExerciseResultList("nobody"));
		}
		finally {
			results.load();
		}
	}

	@Test
	public void telnetSetsPassword() throws Exception {
		try {
			// On port 40009, set password without a value is refused with 500, and with one gets
			// 210; the new MD5 lands in the users file, and the new password works on the main
			// port.
			List<List<String>> a = on(40009, "student", "set password", "set password n3w", "exit");
			assertTrue(a.get(0).get(0).startsWith("500 "));
			assertTrue(a.get(1).get(0).startsWith("210 "));
			assertTrue(read(new File("ExRepUsers.xml")).contains(Encoder.getMD5Hash("n3w")));
			assertEquals("210 pong", on(40001, "n3w", "ping").get(0).get(0));
		}
		finally {
			// The original password is put back in memory and on disk for the other tests.
			server.getUserManager().getUser("student").setPassword(Encoder.getMD5Hash("student"));
			server.getUserManager().write();
		}
	}

	@Test
	public void deployPingHelpExit() throws Exception {
		List<List<String>> a = on(40010, "student", "ping", "help", "get exercises", "exit");
		assertEquals("210 pong", a.get(0).get(0));
		// The deploy port's help lists just four commands, and get exercises is refused there.
		assertEquals(Arrays.asList("ping", "help", "exit", "quit"), a.get(1).subList(0, 4));
		assertTrue(a.get(2).get(0).startsWith("500 "));
		assertTrue(a.get(3).get(0).startsWith("220 "));
	}

	@Test
	public void loginFailsOnUnknownUserWrongPasswordAndClosesAfterMaxTries() throws Exception {
		// The limit comes from the server config; the read timeout makes a silent server fail the
		// test instead of blocking it.
		int tries = server.getServerConfig().getTelnetLoginMaxTries();
		try (Socket socket = new Socket("127.0.0.1", 40001)) {
			socket.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintStream out = new PrintStream(socket.getOutputStream(), true);
			assertTrue(in.readLine().startsWith("110 "));
			for (int i = 0; i < tries; i++) {
				// The first round uses an unknown user and gets 521, the later ones a wrong
				// password and get 522; after the last try the server sends 220 and closes.
				out.println(i == 0 ? "user nobody" : "user student");
				assertTrue(in.readLine().startsWith("200 "));
				out.println("pass wrong");
				assertTrue(in.readLine().startsWith(i == 0 ? "521 " : "522 "));
			}
			assertTrue(in.readLine().startsWith("220 "));
			assertNull(in.readLine());
		}
	}

	@Test
	public void unknownMissingAndHiddenUidGive500() throws Exception {
		for (List<String> a : talk("get exercise uid nope", "get download class nope", "get exercise uid")) {
			assertTrue(a.get(0).startsWith("500 "));
		}
		Vector<String> groups = ex.getExerciseVisibleGroups();
		// With X as the only visible group, the exercise leaves the list and each uid command gets
		// a single 500 line.
		ex.setExerciseVisibleGroups(new Vector<String>(Arrays.asList("X")));
		try {
			List<List<String>> a = talk("get exercises", "get exercise uid " + UID,
					"execute uid " + UID, "get result uid " + UID);
			assertFalse(a.get(0).contains(UID));
			for (List<String> answer : a.subList(1, 4)) {
				assertEquals(1, answer.size());
				assertTrue(answer.get(0).startsWith("500 "));
			}
		}
		finally {
			ex.setExerciseVisibleGroups(groups);
		}
	}

	@Test
	public void missingUploadFileGives500AndIsNotCounted() throws Exception {
		int uploads = count("Uploads");
		// "." without any file line is refused with a message containing Missing, and the upload
		// counter stays unchanged.
		List<List<String>> a = talk("set exercise uid " + UID, ".");
		assertTrue(a.get(1).get(0), a.get(1).get(0).matches("500 .*Missing.*"));
		assertEquals(uploads, count("Uploads"));
	}

	@Test
	public void requiredFileWithoutFolderLandsInTemp() throws Exception {
		Vector<String> files = ex.getExerciseUploadFiles();
		// notes.txt has no folder part, so it must land directly in the temp folder with no file
		// or folder named null beside it.
		ex.setExerciseUploadFiles(new Vector<String>(Arrays.asList("src/HelloWorld.java", "notes.txt")));
		try {
			List<List<String>> a = talk("set exercise uid " + UID, fileLine("src/HelloWorld.java", "x"),
					fileLine("notes.txt", "notes"), ".");
			assertTrue(a.get(1).get(0).startsWith("210 "));
			assertEquals("notes", read(new File(ex.getTempFolderCanonicalPath(), "notes.txt")));
			assertFalse(new File(ex.getTempFolderCanonicalPath(), "null").exists());
		}
		finally {
			ex.setExerciseUploadFiles(files);
		}
	}

	@Test
	public void executeReportsExitCodeAndKillsAfterTimeLimit() throws Exception {
		String script = ex.getExerciseUploadExecuteScript();
		TimeUnit unit = ex.getExerciseMaxExecTimeUnit();
		int value = ex.getExerciseMaxExecTimeValue();
		// fail.sh must produce 500 with exit code 3; slow.sh uses exec so the sleep is the process
		// itself, and with a one-second limit it is killed well before its 20 seconds.
		File fail = script("fail.sh", "exit 3");
		File slow = script("slow.sh", "exec sleep 20");
		try {
			ex.setExerciseUploadExecuteScript("fail.sh");
			String line = talk("execute uid " + UID).get(0).get(0);
			assertTrue(line, line.matches("500 .*exit code 3"));
			ex.setExerciseUploadExecuteScript("slow.sh");
			ex.setExerciseMaxExecTimeUnit(TimeUnit.sec);
			ex.setExerciseMaxExecTimeValue(1);
			long start = System.currentTimeMillis();
			line = talk("execute uid " + UID).get(0).get(0);
			assertTrue(line, line.startsWith("500 Killed process"));
			assertTrue(System.currentTimeMillis() - start < 15000);
		}
		finally {
			ex.setExerciseUploadExecuteScript(script);
			ex.setExerciseMaxExecTimeUnit(unit);
			ex.setExerciseMaxExecTimeValue(value);
			fail.delete();
			slow.delete();
		}
	}

	@Test
	public void executePassesUploadParametersBeforeIdent() throws Exception {
		String script = ex.getExerciseUploadExecuteScript();
		File results = new File(ex.getResultsFileCanonicalPath());
		File backup = new File("srvtest-results.xml");
		// Execute overwrites student's stored result, so the results file is copied away first and
		// put back, or deleted if it did not exist, then reloaded.
		boolean had = results.exists();
		if (had) {
			Files.copy(results.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// args.sh writes each argument followed by ';' into results.txt, so the row shows the
		// argument list.
		File args = script("args.sh", "printf '%s;' \"$@\" > results.txt");
		try {
			ex.setExerciseUploadExecuteScript("args.sh");
			List<List<String>> a = talk("execute uid " + UID, "get result uid " + UID);
			assertTrue(a.get(0).get(0).startsWith("210 "));
			String params = "";
			for (String param : ex.getExerciseUploadExecuteParams()) {
				// Each parameter is quoted so regex characters in it match literally; after them
				// comes an ident of student_, six digits, _ and six digits.
				params += Pattern.quote(param + ";");
			}
			String row = a.get(1).get(1);
			assertTrue(row, row.matches("student;" + params + "student_\\d{6}_\\d{6};"));
		}
		finally {
			ex.setExerciseUploadExecuteScript(script);
			args.delete();
			if (had) {
				Files.copy(backup.toPath(), results.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			else {
				results.delete();
			}
			ex.getExerciseResults().load();
		}
	}
}
