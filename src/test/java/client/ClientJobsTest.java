/*
 * Drives the Swing client end to end against the test server, with one UI and its view shared by
 * every test through static fields. Tests act as a user would: they set private components or call
 * private mouse handlers by reflection on the event dispatch thread. They then check the tree, the
 * log list, the config file on disk and the server's own objects. The helpers connected, download
 * and uploaded build on each other, so each step starts from a fresh connect. Tests that change
 * the user, password, address or language put them back in finally, because later tests reuse the
 * same client and config file.
 */
package client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import client.dm.ClientConfig;
import client.net.ServerConnectionHandler;
import client.pd.NodeValue;
import client.pd.UI;
import client.ui.Connect;
import client.ui.PasswordDialog;
import client.ui.UIView;
import common.pd.Encoder;
import common.pd.Exercise;
import common.pd.ExerciseResults;
import common.pd.Logging;
import common.pd.User;
import server.TestServer;

/**
 * The client's jobs through a real UI (window under xvfb) against the shared test server.
 */
public class ClientJobsTest {

	/**
	 * Dotted path of the example job; job() walks the tree by its three parts, and JOB is the
	 * folder the client writes for it below ExRepExercises.
	 */
	private static final String UID = "module1.exercise1.job1";
	private static final File JOB = new File("ExRepExercises/module1/exercise1/job1");
	/**
	 * The client's config file in the working folder; tests read it as plain text to see what the
	 * client saved.
	 */
	private static final File CONFIG = new File("ExRepClientConfig.xml");
	private static UI ui;
	private static UIView view;

	/**
	 * Lets lambdas that throw checked exceptions run on the event dispatch thread through run,
	 * which wraps them in RuntimeException.
	 */
	interface Job {
		void run() throws Exception;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestServer.start();
		// The config is deleted before the shared UI is built, so the client starts from the
		// defaults it writes itself.
		CONFIG.delete();
		ui = new UI(new String[0]);
		view = ui.getUIView();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		close(ui);
	}

	@Test
	public void startWritesDefaultConfigOrTheDeployOne() throws Exception {
		// Read by a client that finds no config of its own; the second UI below must copy its
		// values into CONFIG.
		File deploy = new File("ExRepDeployConfig.xml");
		UI first = null, second = null;
		try {
			CONFIG.delete();
			first = new UI(new String[0]);
			assertTrue(first.getUIView().isVisible());
			String text = read(CONFIG);
			assertTrue(text, text.contains("<Host>127.0.0.1</Host>") && text.contains("<UserName>student</UserName>")
					&& text.contains(md5("student")));
			assertEquals("File", ClientJobsTest.<JMenu>get(first.getUIView(), "jMenuFile").getText());
			close(first);
			// The (?s) flag lets .* span line breaks, so the whole Logging element goes; the
			// restarted UI must still show its window.
			Files.write(CONFIG.toPath(), text.replaceAll("(?s)<Logging>.*</Logging>", "").getBytes());
			first = new UI(new String[0]); // a config without a Logging section
			assertTrue(first.getUIView().isVisible());

			// With no config present, the next UI has to build CONFIG from the deploy file written
			// just after.
			CONFIG.delete();
			Files.write(deploy.toPath(), ("<ExRepDeploy><Network><Server><Host>127.0.0.1</Host></Server>"
					+ "<UseSSL>false</UseSSL><Timeout unit=\"sec\">30</Timeout></Network><User><UserName>deployed"
					+ "</UserName><Password><MD5>" + md5("x") + "</MD5></Password></User></ExRepDeploy>").getBytes());
			second = new UI(new String[0]);
			assertTrue(read(CONFIG).contains("<UserName>deployed</UserName>"));
			assertEquals("deployed", ClientJobsTest.<JTextField>get(second.getUIView(), "jFormattedUserField").getText());
		}
		finally {
			deploy.delete();
			close(first);
			close(second);
			ui.saveLocale(Locale.US); // writes the shared client's config again
		}
	}

	@Test
	public void connectBuildsTheTree() throws Exception {
		// With the exercise folders gone the connect must create them anew, and the cleared log
		// must then hold exactly the two messages asserted.
		TestServer.delete(new File("ExRepExercises"));
		clearLog();
		assertNotNull(connected());
		assertTrue(JOB.isDirectory());
		assertEquals(Arrays.asList(text("connected"), text("readyForDownload")), log());

		// an exercise whose parts have the same names under another module gets its own nodes
		ui.Message("module2.exercise1.job1", false);
		// Waits until the tree changes queued by Message have run on the event dispatch thread.
		edt();
		// Two steps up from job1 is module1, so its next sibling must be the module2 node just
		// added.
		DefaultMutableTreeNode module = (DefaultMutableTreeNode) job().getParent().getParent();
		DefaultMutableTreeNode other = module.getNextSibling();
		assertEquals("module2", other.toString());
		assertEquals(3, other.getFirstLeaf().getLevel()); // module2 > exercise1 > job1
		// DeleteSelected runs on the event dispatch thread because it changes the tree model.
		onEdt(() -> ui.DeleteSelected(new Vector<>(List.of(other))));
		assertFalse(new File("ExRepExercises/module2").exists());
		connected();
		assertEquals(1, module.getChildCount()); // deleting module2 left module1's nodes known
	}

	@Test
	public void downloadWritesFilesAndRunsScript() throws Exception {
		// download clears the job's src folder and dummy.txt first, so the file checked here
		// proves the download script ran this time.
		download(connected());
		assertTrue(read(new File(JOB, "dummy.txt")).matches("Dummy file with random number: \\d+\n"));
	}

	@Test
	public void uploadStoresResult() throws Exception {
		// The result is read before the upload; assertNotSame compares references, so a new String
		// must have been stored, even if its text is the same.
		ExerciseResults results = TestServer.start().getExerciseHandler().getExercise(UID).getExerciseResults();
		String before = results.getResult("student");
		NodeValue value = (NodeValue) uploaded().getUserObject();
		assertTrue(value.isUploaded());
		assertFalse(value.isError());
		assertNotNull(results.getResult("student"));
		assertNotSame(before, results.getResult("student")); // a new result was stored
	}

	@Test
	public void rankingTable() throws Exception {
		DefaultMutableTreeNode job = uploaded();
		// getResults fills the table; edt() then waits for the model changes queued on the event
		// dispatch thread.
		assertTrue(ui.getResults(job));
		edt();
		JTable table = get(view, "jTableResults");
		TableModel model = table.getModel();
		assertEquals(4, model.getColumnCount());
		assertEquals("Username", model.getColumnName(0));
		assertEquals("Algorithm Performance", model.getColumnName(2));
		boolean found = false;
		for (int row = 0; row < model.getRowCount(); row++) {
			found |= "student".equals(model.getValueAt(row, 0));
		}
		assertTrue(found);
		// The first sort key is column 2, the Algorithm Performance column named above.
		assertEquals(2, table.getRowSorter().getSortKeys().get(0).getColumn());

		// no job selected: the error dialog
		JTree tree = get(view, "jTreeExercise");
		// The selection is cleared synchronously first, so getResults sees no selected job.
		SwingUtilities.invokeAndWait(tree::clearSelection);
		// Posted with invokeLater because a modal error dialog would keep invokeAndWait from
		// returning; dismiss waits for it and closes it.
		SwingUtilities.invokeLater(() -> view.getResults(null));
		assertEquals(text("noSelection"), dismiss(null));
	}

	@Test
	public void passwordDialog() throws Exception {
		User student = TestServer.start().getUserManager().getUser("student");
		PasswordDialog old = view.getPasswordDialog();
		// Posted with later so the test thread is not held while the dialog is up; waitFor then
		// wants a PasswordDialog instance other than the old one, and showing.
		later(() -> call(view, "mousePasswordChangedReleased"));
		waitFor(() -> view.getPasswordDialog() != old && view.getPasswordDialog().isShowing());
		PasswordDialog dialog = view.getPasswordDialog();
		try {
			// Each wrong entry leaves the dialog open and returns the shown message; the valid one
			// closes it, so submit returns null.
			assertEquals(text("pwdOldWrong"), submit(dialog, "wrong", "secret", "secret"));
			assertEquals(text("pwdNotLongEnough"), submit(dialog, "student", "abc", "abc"));
			assertEquals(text("pwdNotEqual"), submit(dialog, "student", "secret", "secreT"));
			assertNull(submit(dialog, "student", "secret", "secret"));
			// The new password is stored as MD5 both on the server's user and in the client's
			// config file.
			assertEquals(md5("secret"), student.getPassword());
			assertTrue(read(CONFIG).contains(md5("secret")));
			assertTrue(ui.checkOldPassword("secret".toCharArray()));
		}
		finally {
			// The server's user file and the client's local password go back to student so later
			// logins keep working.
			SwingUtilities.invokeLater(dialog::clearAndHide);
			student.setPassword(md5("student"));
			TestServer.start().getUserManager().write();
			ui.setLocalPassword("student".toCharArray());
		}
	}

	@Test
	public void configFieldsSaved() throws Exception {
		JFormattedTextField ip = get(view, "jFormattedTextIpField");
		try {
			onEdt(() -> {
				// Setting text alone saves nothing; the FOCUS_LOST event sent to the view is what
				// makes it write the host into CONFIG.
				ip.setText("localhost");
				view.focusLost(new FocusEvent(ip, FocusEvent.FOCUS_LOST));
			});
			assertTrue(read(CONFIG).contains("<Host>localhost</Host>"));
			// setUser both writes the config and updates the view's user field, as the next two
			// asserts check.
			ui.setUser("someone");
			assertTrue(read(CONFIG).contains("<UserName>someone</UserName>"));
			assertEquals("someone", ClientJobsTest.<JTextField>get(view, "jFormattedUserField").getText());
		}
		finally {
			ui.setIpAddress("127.0.0.1");
			ui.setUser("student");
		}
	}

	@Test
	public void deleteRemovesFoldersFromTreeAndDisk() throws Exception {
		JTree tree = get(view, "jTreeExercise");
		// Two parent steps from job1 give the module1 path, so the whole module is selected.
		TreePath module = new TreePath(connected().getPath()).getParentPath().getParentPath();
		onEdt(() -> {
			tree.setSelectionPath(module);
			// Both handlers run in one event dispatch task, in the order a user presses them.
			call(view, "mouseEditPressed");
			call(view, "mouseDeleteReleased");
		});
		assertNull(job());
		assertFalse(new File("ExRepExercises/module1").exists());
		// connected() asserts the connect worked, and job() is non-null only if module1's nodes
		// came back.
		assertNotNull(connected()); // a new connect builds them again
	}

	@Test
	public void languageMenu() throws Exception {
		JMenu file = get(view, "jMenuFile");
		try {
			// doClick on the event dispatch thread fires the item's listeners, which switch the
			// menu texts and save the language to CONFIG.
			onEdt(() -> ClientJobsTest.<JRadioButtonMenuItem>get(view, "jRadioButtonGerman").doClick());
			assertEquals("Datei", file.getText());
			assertTrue(read(CONFIG).contains("<Language>de</Language>"));
		}
		finally {
			onEdt(() -> ClientJobsTest.<JRadioButtonMenuItem>get(view, "jRadioButtonEnglish").doClick());
		}
		assertEquals("File", file.getText());
		assertTrue(read(CONFIG).contains("<Language>en_US</Language>"));
		// A fresh ClientConfig loaded from disk shows that en_US reads back as Locale.US.
		ClientConfig config = new ClientConfig(Logging.getLogger(Logging.PackageName.client));
		config.load();
		assertEquals(Locale.US, config.getLanguage());
	}

	@Test
	public void aboutAndExit() throws Exception {
		// The about handler shows a modal dialog, so it is posted with later; dismiss(null) takes
		// any message dialog.
		later(() -> call(view, "mouseAboutReleased"));
		assertTrue(dismiss(null).startsWith(text("aboutText")));
		// A second UI is closed, not the shared one; after exit its window is hidden and disposed,
		// so it is no longer displayable.
		UIView other = new UI(new String[0]).getUIView();
		onEdt(() -> call(other, "mouseExitReleased"));
		assertFalse(other.isVisible());
		assertFalse(other.isDisplayable());
	}

	@Test
	public void jobQueueShownWhileConnectWaits() throws Exception {
		JList<Object> list = get(view, "jListJobQueue");
		// A fresh empty model means the selection checked below can only come from this connect.
		onEdt(() -> list.setModel(new DefaultListModel<>())); // an earlier connect left the user there
		TestServer.delete(new File("ExRepExercises"));
		// Both raw sessions log in on the main port as student; served is logged in, and waiting
		// queues behind it.
		try (Socket served = new Socket("127.0.0.1", 40001); Socket waiting = new Socket("127.0.0.1", 40001)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(served.getInputStream()));
			PrintStream out = new PrintStream(served.getOutputStream(), true);
			out.println("user student\npass student");
			// Reads server lines until the first one that starts with 200.
			while (!in.readLine().startsWith("200")) {
			}
			PrintStream next = new PrintStream(waiting.getOutputStream(), true);
			next.println("user student\npass student"); // logged in once the served one ends
			// The pauses give the server time to queue the waiting session and then the client, in
			// that order.
			Thread.sleep(500);
			later(() -> call(view, "mouseConnectingReleased")); // the client logs in after it
			Thread.sleep(500);
			out.println("exit");
			AtomicBoolean shown = new AtomicBoolean();
			waitFor(() -> {
				// Each poll posts a read of the list to the event dispatch thread and checks the
				// value an earlier poll stored there, so Swing state is only touched on its own
				// thread.
				later(() -> shown.set(ui.getUser().equals(list.getSelectedValue())));
				return shown.get();
			});
			Connect connect = get(view, "connect");
			// The client still waits behind the second raw session, so its connect cannot have
			// finished; once that session exits, the connect completes and builds the tree and
			// folders.
			assertFalse(connect.isDone());
			next.println("exit");
			waitFor(connect::isDone);
			assertTrue(connect.get() && job() != null && JOB.isDirectory());
		}
	}

	@Test
	public void loginAndRequestFailWhenTheServerEndsEarly() throws Exception {
		ClientConfig config = new ClientConfig(Logging.getLogger(Logging.PackageName.client));
		config.load();
		// A handler built on the saved config is used directly instead of the UI's connect; each
		// peer serves one connection with the given lines and then ends it.
		ServerConnectionHandler connection = new ServerConnectionHandler(config, ui);
		// the connection drops while the client waits in the job queue
		assertFalse(connection.dologin(peer("800 other;student", "800 student") - 1));
		// the connection drops before the answer's last line
		assertTrue(connection.dologin(peer("200 OK", "a line") - 1));
		// The second peer has already closed its output, so no answer arrives and sendRequest
		// gives null.
		assertNull(connection.sendRequest(new Vector<>(List.of("get exercises"))));
	}

	/**
	 * A server on a free port that greets, takes user and password, sends the lines and ends the
	 * connection; returns its port.
	 */
	private static int peer(String... lines) throws Exception {
		// Port 0 picks a free port on loopback, and the backlog is 1, since only one connection is
		// accepted.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			try (ServerSocket s = server; Socket socket = s.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				PrintStream out = new PrintStream(socket.getOutputStream(), true);
				// Greets, then reads the user line and the password line, in the order the client
				// sends them.
				out.println("110 Welcome");
				in.readLine();
				out.println("200 Got username, give password");
				in.readLine();
				for (String line : lines) {
					out.println(line);
				}
				// shutdownOutput signals end of stream after the lines while input stays open;
				// reading until null keeps the socket up until the client hangs up.
				socket.shutdownOutput();
				while (in.readLine() != null) {
				}
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// A daemon thread cannot keep the JVM alive if no client ever connects.
		thread.setDaemon(true);
		thread.start();
		// The socket is already bound, so the port is known and connects queue even before the
		// thread calls accept.
		return server.getLocalPort();
	}

	@Test
	public void loginRefusedForUnknownUser() throws Exception {
		try {
			// An unknown user must make connect return false and log both messages, in order.
			ui.setUser("nobody");
			clearLog();
			assertFalse(ui.connect("127.0.0.1"));
			edt();
			assertEquals(Arrays.asList(text("userUnknown"), text("loginFailed")), log());
		}
		finally {
			ui.setUser("student");
		}
	}

	@Test
	public void downloadWithoutScript() throws Exception {
		// The script name on the server's live exercise is emptied, so the download must leave no
		// dummy.txt; the old name is put back in finally.
		Exercise ex = TestServer.start().getExerciseHandler().getExercise(UID);
		String script = ex.getExerciseDownloadExecuteScript();
		try {
			ex.setExerciseDownloadExecuteScript("");
			download(connected());
			assertFalse(new File(JOB, "dummy.txt").exists());
		}
		finally {
			ex.setExerciseDownloadExecuteScript(script);
		}
	}

	/** Connects and returns the example job's node of the view's tree. */
	private static DefaultMutableTreeNode connected() throws Exception {
		// After connecting, edt() waits for the tree updates queued on the event dispatch thread.
		assertTrue(ui.connect("127.0.0.1"));
		edt();
		return job();
	}

	/** The example job's node in the view's tree, null if missing. */
	private static DefaultMutableTreeNode job() throws Exception {
		TreeModel model = ClientJobsTest.<JTree>get(view, "jTreeExercise").getModel();
		Object node = model.getRoot();
		// Descends one level per part by matching toString; if several children share a name, the
		// last one wins, and a missing part gives null.
		for (String part : UID.split("\\.")) {
			Object next = null;
			for (int i = 0; i < model.getChildCount(node); i++) {
				if (model.getChild(node, i).toString().equals(part)) {
					next = model.getChild(node, i);
				}
			}
			if (next == null) {
				return null;
			}
			node = next;
		}
		return (DefaultMutableTreeNode) node;
	}

	private static void download(DefaultMutableTreeNode job) throws Exception {
		// The source folder, the script's output file and the downloaded flag are reset, so the
		// asserts only pass for this download.
		TestServer.delete(new File(JOB, "src"));
		new File(JOB, "dummy.txt").delete();
		((NodeValue) job.getUserObject()).setDownloaded(false);
		assertTrue(ui.download(new Vector<>(List.of(job))));
		assertTrue(((NodeValue) job.getUserObject()).isDownloaded());
		assertTrue(read(new File(JOB, "src/HelloWorld.java")).contains("class HelloWorld"));
	}

	private static DefaultMutableTreeNode uploaded() throws Exception {
		DefaultMutableTreeNode job = connected();
		download(job);
		((NodeValue) job.getUserObject()).setUploaded(false);
		assertTrue(ui.upload(new Vector<>(List.of(job))));
		return job;
	}

	/** Fills the password dialog, presses Enter; returns the message shown, null if it closed. */
	private static String submit(PasswordDialog dialog, String... texts) throws Exception {
		JOptionPane pane = get(dialog, "optionPane");
		JPasswordField[] fields = { get(dialog, "oldPasswordField"), get(dialog, "new1stPasswordField"),
				get(dialog, "new2ndPasswordField") };
		// All three fields and the pane's value are set in one event dispatch task, so the dialog
		// sees the filled fields when it reacts.
		SwingUtilities.invokeLater(() -> {
			for (int i = 0; i < fields.length; i++) {
				fields[i].setText(texts[i]);
			}
			pane.setValue("Enter");
		});
		// Ends when the dialog closed or when another message dialog shows; message skips the
		// password dialog itself.
		waitFor(() -> !dialog.isShowing() || message(dialog) != null);
		return dialog.isShowing() ? dismiss(dialog) : null;
	}

	/** The option pane of a shown dialog other than skip, null if none. */
	private static JOptionPane message(Window skip) {
		// A dialog holds its JOptionPane either as its content pane or as the content pane's first
		// child, so both cases are checked.
		for (Window w : Window.getWindows()) {
			if (w != skip && w.isShowing() && w instanceof JDialog) {
				Container c = ((JDialog) w).getContentPane();
				if (c instanceof JOptionPane) {
					return (JOptionPane) c;
				}
				if (c.getComponentCount() > 0 && c.getComponent(0) instanceof JOptionPane) {
					return (JOptionPane) c.getComponent(0);
				}
			}
		}
		return null;
	}

	/** Waits for a message dialog, closes it and returns its message. */
	private static String dismiss(Window skip) throws Exception {
		waitFor(() -> message(skip) != null);
		JOptionPane pane = message(skip);
		// Setting the value on the event dispatch thread closes the dialog; the next wait makes
		// sure it is gone, so a later dismiss cannot find the same pane.
		SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
		waitFor(() -> message(skip) == null);
		return String.valueOf(pane.getMessage());
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 200 polls 50 ms apart, about ten seconds; the final check supplies the assertion.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static List<Object> log() throws Exception {
		// Flushes the event queue first so log lines added from other threads are already in the
		// model.
		edt();
		return Collections.list(((DefaultListModel<Object>) get(view, "logOutput")).elements());
	}

	private static void clearLog() throws Exception {
		DefaultListModel<?> model = get(view, "logOutput");
		SwingUtilities.invokeAndWait(model::clear);
	}

	private static String text(String key) {
		return ResourceBundle.getBundle("client.dm.ProgramProperties", Locale.US).getString(key);
	}

	private static String md5(String text) {
		return Encoder.getMD5Hash(text);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	private static void edt() throws Exception {
		// An empty invokeAndWait returns only after every event queued before it has run.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static void onEdt(Job job) throws Exception {
		SwingUtilities.invokeAndWait(() -> run(job));
	}

	private static void later(Job job) {
		SwingUtilities.invokeLater(() -> run(job));
	}

	private static void run(Job job) {
		try {
			job.run();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void close(UI closing) throws Exception {
		if (closing != null) {
			// Null is accepted because finally blocks close UIs that may never have been created.
			SwingUtilities.invokeAndWait(closing.getUIView()::dispose);
		}
	}

	/** A private field of the view or a dialog. */
	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, so the
		// name must be declared by that exact class.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** Calls a private mouse handler of the view as the event would. */
	private static void call(UIView o, String name) throws Exception {
		// The handlers take a MouseEvent, so a synthetic release with one click at 0,0 is passed
		// in.
		Method m = o.getClass().getDeclaredMethod(name, MouseEvent.class);
		m.setAccessible(true);
		m.invoke(o, new MouseEvent(o, MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 1, false));
	}
}
