/*
 * Builds and drives the client's main Swing window: an exercise tree with log and job-queue lists,
 * a sortable results table, and server and login settings, all backed by the UI model held in ui.
 * The constructor builds the components and registers the window as an observer of ui. UIViewInit
 * must run next to load icons and attach the popup, listeners and list models. setCurrentLocal
 * must run before any text lookup, because res stays null until it does. User actions start
 * background Connect, Download, Upload and GetResults tasks behind a glass pane with a wait
 * cursor, and their outcome returns through propertyChange, while model changes arrive in update
 * as ObsUpdCmd objects.
 */
package client.ui;

import client.dm.ImageLoader;
import client.dm.ImageRenderer;
import client.pd.ObsUpdCmd;
import client.pd.ResizeListener;
import client.pd.UI;

import common.dm.VersionInfo;
import common.pd.Logging;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.RowSorter;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;

/**
 * Acts as its own listener for several sources: action events from the two popup items, focus
 * events from the three configuration fields, tab changes from the tab pane, property changes from
 * the background tasks, and Observer updates from the UI model.
 */
public class UIView extends JFrame implements Observer, ActionListener,
		FocusListener, ChangeListener, PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	private UI ui;
	private TitledBorder title;
	/**
	 * Supported locales in the order setCurrentLocal searches them; localIndex points into this
	 * array and starts at 0, so US counts as current until a matching locale changes it.
	 */
	private Locale[] locales;
	private int localIndex = 0;
	/**
	 * Bundle for all user-visible texts; only setCurrentLocal assigns it, so every res.getString
	 * call in this class needs that method to have run first.
	 */
	private ResourceBundle res;
	/**
	 * Tree icons keyed by name, filled in UIViewInit and passed as one map to ImageRenderer for
	 * the exercise tree.
	 */
	private HashMap<String, ImageIcon> icons;
	private ImageIcon aboutIcon, exrep24;
	/**
	 * Context menu for exercise leaves, shown by maybeShowPopup; both of its items send their
	 * action events to actionPerformed.
	 */
	private JPopupMenu popup;
	private JMenuItem downloadMenuItem;
	private JMenuItem uploadMenuItem;
	private Logging log;
	/**
	 * Most recent password dialog; mousePasswordChangedReleased creates a new one each time, and
	 * it is null until the first dialog has been opened.
	 */
	private PasswordDialog passwordDialog;
	/**
	 * Backing models of the log and job-queue lists; update refills or replaces them and installs
	 * them on the list again on the event thread.
	 */
	private DefaultListModel logOutput;
	private DefaultListModel jobQueue;
	/**
	 * Most recent task of each kind. propertyChange compares event sources against these fields,
	 * so starting a new task of a kind makes it the only one of that kind whose completion is
	 * handled.
	 */
	private Connect connect;
	private Download download;
	private Upload upload;
	private GetResults getResults;
	/**
	 * Alternates on each failed task: a failure that finds it true only clears it, and a failure
	 * that finds it false shows an error dialog and sets it back. Starting from true, the first
	 * failure is silent, the second is reported, the third silent, and so on.
	 */
	private boolean userInformed;

	public UIView(UI ui) {

		// ui must be set before initComponents runs, because building the password field asks
		// ui.firstUserLogin().
		this.ui = ui;
		// From here on, changes announced by ui reach update.
		this.ui.addObserver(this);
		locales = new Locale[] { Locale.US, Locale.GERMAN };
		// initComponents creates every component; log, icons and the list models are only assigned
		// afterwards, so nothing in initComponents may use them.
		initComponents();
		this.setTitle("Exercise Repository Client v" + new VersionInfo());
		log = Logging.getLogger(Logging.PackageName.client);
		icons = new HashMap<String, ImageIcon>();
		// These models are not attached to the lists yet; UIViewInit installs them.
		logOutput = new DefaultListModel();
		jobQueue = new DefaultListModel();
		connect = null;
		download = null;
		upload = null;
		getResults = null;
		userInformed = true; // No special message is shown when a download or a
								// upload fails
	}

	/**
	 * Second construction step, to be called after the constructor: it needs the components and
	 * the icons map created there, and installs the tree renderer, popup menu, focus listeners,
	 * list models, glass pane listener, table settings, tab listener and resize handling.
	 */
	public void UIViewInit() {

		// A null argument centres the frame on the screen.
		this.setLocationRelativeTo(null);
		jTreeExercise.setRootVisible(false);

		// Four state icons for tree nodes, handed together to ImageRenderer below.
		icons.put("notDownloadedIcon", ImageLoader.loadImageIcon("client/images/NotDownloaded.png")); //$NON-NLS-1$ //$NON-NLS-2$
		icons.put("downloadedIcon", ImageLoader.loadImageIcon("client/images/Downloaded.png")); //$NON-NLS-1$ //$NON-NLS-2$
		icons.put("uploadedIcon", ImageLoader.loadImageIcon("client/images/Uploaded.png")); //$NON-NLS-1$ //$NON-NLS-2$
		icons.put("errorDownload", ImageLoader.loadImageIcon("client/images/ErrorDownload.png")); //$NON-NLS-1$ //$NON-NLS-2$

		aboutIcon = ImageLoader.loadImageIcon("client/images/exrep_64.png");
		exrep24 = ImageLoader.loadImageIcon("client/images/exrep_24.png");
		// exrep24 becomes the window icon; aboutIcon is kept for the About dialog.
		this.setIconImage(exrep24.getImage());

		if (!icons.isEmpty()) {
			jTreeExercise.setCellRenderer(new ImageRenderer(icons));
		}

		jTreeExercise.setModel(null); // Nothing to see at the beginning

		// Make a popup menu for the Exercise listing
		popup = new JPopupMenu();
		// The action command of these items defaults to their text, which actionPerformed compares
		// case-insensitively with "upload" and "download"; changing the text changes what gets
		// matched.
		downloadMenuItem = new JMenuItem("Download");
		downloadMenuItem.addActionListener(this);
		uploadMenuItem = new JMenuItem("Upload");
		uploadMenuItem.addActionListener(this);
		popup.add(downloadMenuItem);
		popup.add(uploadMenuItem);

		// Focus listeners to store changes of the configuration fields

		jFormattedTextIpField.addFocusListener(this);
		jFormattedUserField.addFocusListener(this);

		jPasswordField.addFocusListener(this);

		// Undoes the always-on-top flag that initComponents sets.
		this.setAlwaysOnTop(false);

		jListJobQueue.setModel(jobQueue);
		jListJobQueue.setLayoutOrientation(JList.VERTICAL);

		jListLogOutput.setModel(logOutput);
		jListLogOutput.setLayoutOrientation(JList.VERTICAL);

		// The glass pane covers the window while a background task runs; GlassPaneListener
		// receives the mouse events that land on it.
		getGlassPane().addMouseListener(new GlassPaneListener());

		// Table settings
		jTableResults.setAutoCreateRowSorter(true);
		// Because auto row sorting is switched on just above, every later setModel installs a
		// fresh RowSorter, which update uses when it sorts by the default column. The empty model
		// set below replaces the ten placeholder rows from initComponents.
		jTableResults.setDragEnabled(false);
		jTableResults.setColumnSelectionAllowed(false);
		jTableResults.getTableHeader().setReorderingAllowed(false);
		// Reset model
		jTableResults.setModel(new DefaultTableModel());

		// Change Listener for Tabs (Get Results from Server)
		jTabbedPane.addChangeListener(this);

		// SSL button
		jButtonSSL.setEnabled(false);

		// Resize
		Toolkit.getDefaultToolkit().setDynamicLayout(true);
		// Dynamic layout lets the window re-lay out its content while it is being resized;
		// ResizeListener receives this frame's component events.
		this.addComponentListener(new ResizeListener(this));
		// A zero minimum size lets the layout shrink the tab pane below the preferred size of its
		// contents.
		jTabbedPane.setMinimumSize(new Dimension(0, 0));
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// Generated layout code: all components are created first, then configured and nested. The
		// German titles and placeholder texts set here are replaced by setCurrentLocal.
		jTabbedPane = new JTabbedPane();
		jPanelExcercise = new JPanel();
		jPanelTree = new JPanel();
		jScrollPane1 = new JScrollPane();
		jTreeExercise = new JTree();
		jPanel1 = new JPanel();
		jPanelLogOutput = new JPanel();
		jScrollPaneLog = new JScrollPane();
		jListLogOutput = new JList<Object>();
		jPanelJobQueue = new JPanel();
		jScrollPaneJobQueue = new JScrollPane();
		jListJobQueue = new JList<Object>();
		jPanelRanking = new JPanel();
		jScrollPaneResults = new JScrollPane();
		jTableResults = new JTable();
		jButtonReload = new JButton();
		jPanelConfiguration = new JPanel();
		jPanelTargetServer = new JPanel();
		jPanel2 = new JPanel();
		jPanel4 = new JPanel();
		jPanel5 = new JPanel();
		jLabelIP = new JLabel();
		jPanel6 = new JPanel();
		jFormattedTextIpField = new JFormattedTextField();
		jPanel7 = new JPanel();
		jButtonSSL = new JButton();
		jPanel3 = new JPanel();
		jPanelLogin = new JPanel();
		jPanel8 = new JPanel();
		jPanel10 = new JPanel();
		jLabelUser = new JLabel();
		jPanel12 = new JPanel();
		jFormattedUserField = new JTextField();
		jPanel13 = new JPanel();
		jPanel11 = new JPanel();
		jLabelPassword = new JLabel();
		jPanel14 = new JPanel();
		jPasswordField = new JPasswordField();
		jPanel15 = new JPanel();
		jButtonChangePassw = new JButton();
		jPanel9 = new JPanel();
		jMenuBar = new JMenuBar();
		jMenuFile = new JMenu();
		jMenuItemUpload = new JMenuItem();
		jMenuItemDownload = new JMenuItem();
		jMenuItemExit = new JMenuItem();
		jMenuEdit = new JMenu();
		jMenuItemDelete = new JMenuItem();
		jMenuConnection = new JMenu();
		jMenuItemConnecting = new JMenuItem();
		jMenuLanguage = new JMenu();
		jRadioButtonEnglish = new JRadioButtonMenuItem();
		jRadioButtonGerman = new JRadioButtonMenuItem();
		jMenuHelp = new JMenu();
		jMenuItemAbout = new JMenuItem();

		// Closing the window through its frame control ends the program.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setTitle("ExRep");
		setAlwaysOnTop(true);

		jPanelExcercise.setLayout(new GridLayout(1, 0));

		jPanelExcercise
				.setBorder(javax.swing.BorderFactory
						.createTitledBorder(javax.swing.BorderFactory
								.createTitledBorder(""))); // NOI18N

		jPanelTree.setBorder(BorderFactory.createTitledBorder("Exercise"));

		// Both press and release go to maybeShowPopup, because the popup trigger comes with a
		// press on some platforms and with a release on others.
		jTreeExercise.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent evt) {
				jTreeExerciseMousePressed(evt);
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				jTreeExerciseMouseReleased(evt);
			}
		});
		jScrollPane1.setViewportView(jTreeExercise);

		GroupLayout jPanelTreeLayout = new GroupLayout(jPanelTree);
		jPanelTree.setLayout(jPanelTreeLayout);
		jPanelTreeLayout.setHorizontalGroup(jPanelTreeLayout
				.createParallelGroup(GroupLayout.LEADING).add(jScrollPane1,
						GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE));
		jPanelTreeLayout.setVerticalGroup(jPanelTreeLayout
				.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
						jScrollPane1, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE));

		jPanelExcercise.add(jPanelTree);

		jPanel1.setLayout(new GridLayout(2, 0));

		jPanelLogOutput.setBorder(BorderFactory.createTitledBorder("Log"));

		jScrollPaneLog.setViewportView(jListLogOutput);

		GroupLayout jPanelLogOutputLayout = new GroupLayout(jPanelLogOutput);
		jPanelLogOutput.setLayout(jPanelLogOutputLayout);
		jPanelLogOutputLayout.setHorizontalGroup(jPanelLogOutputLayout
				.createParallelGroup(GroupLayout.LEADING).add(jScrollPaneLog,
						GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE));
		jPanelLogOutputLayout.setVerticalGroup(jPanelLogOutputLayout
				.createParallelGroup(GroupLayout.LEADING).add(jScrollPaneLog,
						GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE));

		jPanel1.add(jPanelLogOutput);

		jPanelJobQueue.setBorder(BorderFactory.createTitledBorder("Job-Queue"));

		jScrollPaneJobQueue.setViewportView(jListJobQueue);

		GroupLayout jPanelJobQueueLayout = new GroupLayout(jPanelJobQueue);
		jPanelJobQueue.setLayout(jPanelJobQueueLayout);
		jPanelJobQueueLayout
				.setHorizontalGroup(jPanelJobQueueLayout
						.createParallelGroup(GroupLayout.LEADING).add(
								jScrollPaneJobQueue, GroupLayout.DEFAULT_SIZE,
								383, Short.MAX_VALUE));
		jPanelJobQueueLayout
				.setVerticalGroup(jPanelJobQueueLayout
						.createParallelGroup(GroupLayout.LEADING).add(
								jScrollPaneJobQueue, GroupLayout.DEFAULT_SIZE,
								180, Short.MAX_VALUE));

		jPanel1.add(jPanelJobQueue);

		jPanelExcercise.add(jPanel1);

		// The order of addTab fixes the indices used elsewhere: 0 for exercises, 1 for the ranking
		// that stateChanged reacts to, and 2 for configuration, matching setTitleAt in
		// setCurrentLocal.
		jTabbedPane.addTab("Übungen", jPanelExcercise);

		jTableResults.setBorder(new javax.swing.border.SoftBevelBorder(
				javax.swing.border.BevelBorder.RAISED));
		// Ten empty rows under five headers serve only as a placeholder; UIViewInit swaps in an
		// empty model, and update later installs the model that ui delivers.
		jTableResults.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] { { null, null, null, null, null },
						{ null, null, null, null, null },
						{ null, null, null, null, null },
						{ null, null, null, null, null },
						{ null, null, null, null, null },
						{ null, null, null, null, null },
						{ null, null, null, null, null },
						{ null, null, null, null, null },
						{ null, null, null, null, null },
						{ null, null, null, null, null } }, new String[] {
						"Name", "Zeit", "Loops", "Lines of Code",
						"Submite Time" }

		));
		// Column selection is switched off again in UIViewInit.
		jTableResults.setColumnSelectionAllowed(true);

		jScrollPaneResults.setViewportView(jTableResults);

		jButtonReload.setText("Reload");
		// Reload reacts to mouse release rather than to the button action, so activating the
		// button from the keyboard does not trigger it.
		jButtonReload.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				mouseTableReloadReleased(evt);
			}
		});

		GroupLayout jPanelRankingLayout = new GroupLayout(jPanelRanking);
		jPanelRanking.setLayout(jPanelRankingLayout);
		jPanelRankingLayout.setHorizontalGroup(jPanelRankingLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(jScrollPaneResults, GroupLayout.DEFAULT_SIZE, 822,
						Short.MAX_VALUE)
				.add(jPanelRankingLayout.createSequentialGroup().add(
						jButtonReload).addContainerGap()));
		jPanelRankingLayout.setVerticalGroup(jPanelRankingLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						GroupLayout.TRAILING,
						jPanelRankingLayout
								.createSequentialGroup()
								.add(jButtonReload)
								.addPreferredGap(
										org.jdesktop.layout.LayoutStyle.RELATED,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.add(jScrollPaneResults,
										GroupLayout.PREFERRED_SIZE, 426,
										GroupLayout.PREFERRED_SIZE)));

		jTabbedPane.addTab("Rangliste", jPanelRanking);

		jPanelTargetServer.setLayout(new GridLayout(1, 0));

		jPanelTargetServer.setBorder(BorderFactory
				.createTitledBorder("Ziel-Server"));

		jPanel2.setLayout(new GridLayout(1, 0));

		jPanel4.setLayout(new GridLayout(1, 0));

		jPanel5.setLayout(new GridLayout(1, 0));

		// Placeholder texts like this one are overwritten by setCurrentLocal.
		jLabelIP.setText("jLabel3");

		jPanel5.add(jLabelIP);

		jPanel4.add(jPanel5);

		jPanel6.setLayout(new GridLayout(1, 0));

		jFormattedTextIpField.setText("jFormattedTextField1");
		// Enter in the field stores the address at once; leaving the field does the same through
		// focusLost.
		jFormattedTextIpField
				.addKeyListener(new java.awt.event.KeyAdapter() {
					@Override
					public void keyReleased(java.awt.event.KeyEvent evt) {
						keyIpAddressReleased(evt);
					}
				});
		jPanel6.add(jFormattedTextIpField);

		jPanel4.add(jPanel6);

		jPanel7.setLayout(new GridBagLayout());

		jButtonSSL.setText("jButton1");
		jPanel7.add(jButtonSSL, new GridBagConstraints());

		jPanel4.add(jPanel7);

		jPanel2.add(jPanel4);

		jPanelTargetServer.add(jPanel2);

		jPanel3.setLayout(new GridLayout(1, 0));

		jPanelTargetServer.add(jPanel3);

		jPanelLogin.setLayout(new GridLayout(1, 0));

		jPanelLogin.setBorder(BorderFactory.createTitledBorder("Login"));

		jPanel8.setLayout(new GridLayout(2, 0));

		jPanel10.setLayout(new GridLayout(1, 0));

		jLabelUser.setText("jLabel1");

		jPanel10.add(jLabelUser);

		jPanel12.setLayout(new GridLayout(1, 0));

		jFormattedUserField.setText("jTextField1");
		jFormattedUserField
				.addKeyListener(new java.awt.event.KeyAdapter() {
					@Override
					public void keyReleased(java.awt.event.KeyEvent evt) {
						keyUserReleased(evt);
					}
				});
		jPanel12.add(jFormattedUserField);

		jPanel10.add(jPanel12);

		jPanel13.setLayout(new GridBagLayout());

		jPanel10.add(jPanel13);

		jPanel8.add(jPanel10);

		jPanel11.setLayout(new GridLayout(1, 0));

		jLabelPassword.setText("jLabel2");

		jPanel11.add(jLabelPassword);

		jPanel14.setLayout(new GridLayout(1, 0));

		// On a first login the password field starts empty and disabled; update fills it and
		// disables it again when a password arrives.
		if (ui.firstUserLogin()) {
			jPasswordField.setText("");
			jPasswordField.disable();
		}

		jPasswordField.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyReleased(java.awt.event.KeyEvent evt) {
				keyPasswordReleased(evt);
			}
		});
		jPanel14.add(jPasswordField);

		jPanel11.add(jPanel14);

		jPanel15.setLayout(new GridBagLayout());

		jButtonChangePassw.setText("jButton2");
		// Releasing the button opens a new password dialog.
		jButtonChangePassw.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				mousePasswordChangedReleased(evt);
			}
		});
		jPanel15.add(jButtonChangePassw, new GridBagConstraints());

		jPanel11.add(jPanel15);

		jPanel8.add(jPanel11);

		jPanelLogin.add(jPanel8);

		jPanel9.setLayout(new GridLayout(1, 0));

		jPanelLogin.add(jPanel9);

		GroupLayout jPanelConfigurationLayout = new GroupLayout(
				jPanelConfiguration);
		jPanelConfiguration.setLayout(jPanelConfigurationLayout);
		jPanelConfigurationLayout.setHorizontalGroup(jPanelConfigurationLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						jPanelConfigurationLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(jPanelConfigurationLayout
										.createParallelGroup(
												GroupLayout.LEADING)
										.add(GroupLayout.TRAILING,
												jPanelTargetServer,
												GroupLayout.DEFAULT_SIZE, 802,
												Short.MAX_VALUE)
										.add(GroupLayout.TRAILING, jPanelLogin,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE))
								.addContainerGap()));
		jPanelConfigurationLayout.setVerticalGroup(jPanelConfigurationLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						jPanelConfigurationLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(jPanelTargetServer,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jPanelLogin, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap(299, Short.MAX_VALUE)));

		jTabbedPane.addTab("Konfiguration", jPanelConfiguration);

		jTabbedPane.getAccessibleContext().setAccessibleName("Rangliste");

		jMenuFile.setText("Datei");

		jMenuFile.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent evt) {
				fileMousePressed(evt);
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				fileMouseReleased(evt);
			}
		});

		jMenuItemUpload.setText("Upload");
		jMenuItemUpload.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent evt) {

				mouseUploadPressed(evt);
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				mouseUploadPressed(evt);
				mouseUploadReleased(evt);
			}
		});

		jMenuItemDownload.setText("Download");
		jMenuItemDownload.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				mouseDownloadReleased(evt);
			}
		});

		jMenuItemExit.setText("Item");
		jMenuItemExit.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				mouseExitReleased(evt);
			}
		});
		jMenuFile.add(jMenuItemExit);

		jMenuBar.add(jMenuFile);

		jMenuEdit.setText("Bearbeiten");
		// Pressing or releasing on the Edit menu recomputes whether Delete is enabled, so the item
		// matches the current tree selection when the menu opens.
		jMenuEdit.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent evt) {
				mouseEditPressed(evt);
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				mouseEditReleased(evt);
			}
		});

		jMenuItemDelete.setText("Löschen");
		// Deletion runs only if maybeEnableDelete left the item enabled.
		jMenuItemDelete.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				mouseDeleteReleased(evt);
			}
		});
		jMenuEdit.add(jMenuItemDelete);

		jMenuBar.add(jMenuEdit);

		jMenuConnection.setText("Verbindung");

		jMenuItemConnecting.setText("Aufbau");
		jMenuItemConnecting.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				mouseConnectingReleased(evt);
			}
		});
		jMenuConnection.add(jMenuItemConnecting);

		jMenuBar.add(jMenuConnection);

		jMenuLanguage.setText("Sprache");

		// English starts selected, matching localIndex 0. The two radio items are not in a
		// ButtonGroup, so setCurrentLocal deselects the other one itself.
		jRadioButtonEnglish.setSelected(true);
		jRadioButtonEnglish.setText("Englisch");
		jRadioButtonEnglish
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jRadioButtonEnglishActionPerformed(evt);
					}
				});
		jMenuLanguage.add(jRadioButtonEnglish);

		jRadioButtonEnglish.getAccessibleContext().setAccessibleName("English");

		jRadioButtonGerman.setText("Deutsch");
		jRadioButtonGerman
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jRadioButtonGermanActionPerformed(evt);
					}
				});
		jMenuLanguage.add(jRadioButtonGerman);

		jRadioButtonGerman.getAccessibleContext().setAccessibleName("German");

		jMenuBar.add(jMenuLanguage);

		jMenuHelp.setText("Hilfe");

		jMenuItemAbout.setText("About");
		jMenuItemAbout.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				mouseAboutReleased(evt);
			}
		});
		jMenuHelp.add(jMenuItemAbout);

		jMenuBar.add(jMenuHelp);

		setJMenuBar(jMenuBar);

		// The tab pane fills the whole content pane and can grow without limit in both directions.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(jTabbedPane));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(jTabbedPane, GroupLayout.DEFAULT_SIZE, 473, Short.MAX_VALUE));

		// pack sizes the frame to the preferred sizes declared above, for example a preferred
		// height of 473 for the tab pane.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Takes the same path as selecting the ranking tab: results are requested for the selected
	 * leaf.
	 */
	private void mouseTableReloadReleased(MouseEvent evt) {
		getResults(evt);
	}

	/**
	 * A new dialog is built each time with texts from res, so a locale change shows in the next
	 * dialog. evt is not used, which lets updateUserField pass null.
	 */
	private void mousePasswordChangedReleased(MouseEvent evt) {
		passwordDialog = new PasswordDialog(this, res
				.getString("enterPwdTitle"), res.getString("enterOldPwd"),
				res.getString("enterNewPwd"));
		passwordDialog.pack();
		passwordDialog.setLocationRelativeTo(this);
		passwordDialog.setVisible(true);

	}

	private void keyPasswordReleased(KeyEvent evt) {
		if (evt.getKeyChar() == '\n') {
			log.logger().finest("Enter pressed in Ip Address field");
			updateIP(evt);
		}
	}

	/**
	 * Enter stores a changed user name, as leaving the field does.
	 */
	private void keyUserReleased(java.awt.event.KeyEvent evt) {

		if (evt.getKeyChar() == '\n') {
			log.logger().finest("Enter pressed in User field");
			updateUserField(evt);
		}
	}

	/**
	 * Shows the localized about text followed by the version string and aboutIcon.
	 */
	private void mouseAboutReleased(java.awt.event.MouseEvent evt) {
		JOptionPane.showMessageDialog(this, res.getString("aboutText") + //$NON-NLS-1$
				": " + new VersionInfo(), res.getString("aboutTitle"), //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.INFORMATION_MESSAGE, aboutIcon);
	}

	/**
	 * dispose releases the frame's native resources. The EXIT_ON_CLOSE setting applies to the
	 * window's close control, not to this menu item.
	 */
	private void mouseExitReleased(java.awt.event.MouseEvent evt) {
		this.setVisible(false);
		this.dispose();
	}

	private void keyIpAddressReleased(java.awt.event.KeyEvent evt) {
		if (evt.getKeyChar() == '\n') {
			log.logger().finest("Enter pressed in Ip Address field");
			updateIP(evt);
		}
	}

	/**
	 * Leaves the test for a changed address to ui; updateIP stores the address only when this
	 * returns true.
	 */
	private boolean newIpAddress(String ipAddress) {
		return ui.newIpAddress(ipAddress);
	}

	private void setIpAddress(String ipAddress) {
		ui.setIpAddress(ipAddress);
	}

	private void mouseConnectingReleased(java.awt.event.MouseEvent evt) {
		connect(evt);
	}

	/**
	 * Mouse listeners still fire on a disabled menu item, so its enabled state is checked before
	 * starting a download.
	 */
	private void mouseDownloadReleased(java.awt.event.MouseEvent evt) {
		if (jMenuItemDownload.isEnabled())
			download(evt);
	}

	private void mouseUploadPressed(java.awt.event.MouseEvent evt) {
		if (jMenuItemUpload.isEnabled())
			upload(evt);
	}

	private void mouseUploadReleased(java.awt.event.MouseEvent evt) {
		if (jMenuItemUpload.isEnabled())
			upload(evt);
	}

	/**
	 * Passes every selected node to ui for deletion, guarded by the same enabled check.
	 */
	private void mouseDeleteReleased(java.awt.event.MouseEvent evt) {
		if (jMenuItemDelete.isEnabled())
			ui.DeleteSelected(getSelectedNodes());
	}

	private void mouseEditReleased(java.awt.event.MouseEvent evt) {
		maybeEnableDelete();
	}

	private void mouseEditPressed(MouseEvent evt) {
		maybeEnableDelete();
	}

	private void fileMouseReleased(MouseEvent evt) {
		maybeEnableUpDownload();
	}

	private void fileMousePressed(MouseEvent evt) {
		maybeEnableUpDownload();
	}

	private void jTreeExerciseMouseReleased(MouseEvent evt) {
		maybeShowPopup(evt);
	}

	private void jTreeExerciseMousePressed(MouseEvent evt) {
		maybeShowPopup(evt);
	}

	/**
	 * Both radio items route through setCurrentLocal, which also reloads all texts and saves the
	 * choice.
	 */
	private void jRadioButtonGermanActionPerformed(ActionEvent evt) {
		setCurrentLocal(Locale.GERMAN);
	}

	private void jRadioButtonEnglishActionPerformed(ActionEvent evt) {
		setCurrentLocal(Locale.US);
	}

	// Enable delete if edit menu is clicked
	private void maybeEnableDelete() {
		// Delete stays enabled for inner nodes and for leaves directly under the root, and is
		// disabled for deeper leaves. For example, with root, then group, then exercise, selecting
		// exercise disables it and selecting group enables it.
		DefaultMutableTreeNode node;
		node = (DefaultMutableTreeNode) jTreeExercise
				.getLastSelectedPathComponent();
		if (node == null) {// Nothing selected
			jMenuItemDelete.setEnabled(false);
			return;
		}
		if (node.isLeaf() && node.getParent() != jTreeExercise.getModel().getRoot())
			jMenuItemDelete.setEnabled(false);
		else
			jMenuItemDelete.setEnabled(true);
	}

	// Hook for the file menu; currently does nothing
	private void maybeEnableUpDownload() {
	}

	private void maybeShowPopup(MouseEvent evt) {
		DefaultMutableTreeNode node;

		// Only show popup when a exercise is selected
		try {
			// getPathForLocation returns null when the click misses every row. The
			// NullPointerException this causes is caught below to clear the selection.
			node = (DefaultMutableTreeNode) jTreeExercise.getPathForLocation(
					evt.getX(), evt.getY()).getLastPathComponent();

			// The popup needs all three: the clicked row holds a leaf, the event is the platform's
			// popup trigger, and the tree has a selection.
			if (node.isLeaf() && evt.isPopupTrigger()
					&& !jTreeExercise.isSelectionEmpty()) {
				popup.show(evt.getComponent(), evt.getX(), evt.getY());
			}

		} catch (NullPointerException e) {
			jTreeExercise.clearSelection();
		}
	}

	/**
	 * Finds the matching entry of locales with equals, so an unknown locale keeps the previous
	 * localIndex: Locale.GERMAN sets index 1, while Locale.FRENCH leaves the earlier choice in
	 * place.
	 */
	public void setCurrentLocal(Locale locale) {

		for (int i = 0; i < locales.length; i++) {
			if (locale.equals(locales[i])) {
				localIndex = i;
			}
		}
		Locale currentLocale = locales[localIndex];

		// Keeps the two radio items consistent with the locale actually chosen, not the one
		// requested.
		if (currentLocale.equals(Locale.GERMAN)) {
			jRadioButtonEnglish.setSelected(false);
			jRadioButtonGerman.setSelected(true);
		} else {
			jRadioButtonGerman.setSelected(false);
			jRadioButtonEnglish.setSelected(true);
		}
		log.logger().finest("locale gefunden: " + locales[localIndex]);
		log.logger().finest("Classpath: " + getClass().getClassLoader());

		// Texts are set one after another. A missing key throws MissingResourceException at that
		// point, so earlier texts keep their new value, later ones stay unchanged and saveLocale
		// is skipped. If getBundle itself fails, res keeps its previous bundle.
		try {
			res = ResourceBundle.getBundle(
					"client.dm.ProgramProperties", currentLocale);
			jMenuFile.setText(res.getString("jMenuFile"));
			jMenuItemUpload.setText(res.getString("jMenuItemUpload"));
			jMenuItemDownload.setText(res.getString("jMenuItemDownload"));
			jMenuItemExit.setText(res.getString("jMenuItemExit"));
			jMenuEdit.setText(res.getString("jMenuEdit"));
			jMenuItemDelete.setText(res.getString("jMenuItemDelete"));
			jMenuConnection.setText(res.getString("jMenuConnection"));
			jMenuItemConnecting.setText(res
					.getString("jMenuItemConnection"));
			jMenuLanguage.setText(res.getString("jMenuLanguage"));
			jMenuHelp.setText(res.getString("jMenuHelp"));
			jMenuItemAbout.setText(res.getString("jMenuItemAbout"));

			// Change tab headers too
			jTabbedPane.setTitleAt(0, res.getString("jPanelExcercise"));
			jTabbedPane.setTitleAt(1, res.getString("jPanelRanking"));
			jTabbedPane.setTitleAt(2, res.getString("jPanelConfiguration"));

			// Change titled borders
			title = BorderFactory.createTitledBorder(res.getString("jPanelLogOutput"));
			jPanelLogOutput.setBorder(title);
			title = BorderFactory.createTitledBorder(res.getString("jPanelJobQueue"));
			jPanelJobQueue.setBorder(title);
			jButtonReload.setText(res.getString("jButtonReload"));
			title = BorderFactory.createTitledBorder(res
					.getString("jPanelTargetServer"));
			jPanelTargetServer.setBorder(title);
			title = BorderFactory.createTitledBorder(res.getString("jPanelLogin"));
			jPanelLogin.setBorder(title);
			title = BorderFactory.createTitledBorder(res.getString("jPanelTree"));
			jPanelTree.setBorder(title);

			// Buttons
			jButtonSSL.setText(res.getString("jButtonSSL"));
			jButtonChangePassw.setText(res
					.getString("jButtonChangePassw"));

			// Labels
			jLabelIP.setText(res.getString("jLabelIP"));
			jLabelUser.setText(res.getString("jLabelUser"));
			jLabelPassword.setText(res.getString("jLabelPassword"));

			// validate lays the frame out again for the new text widths. ui.saveLocale runs only
			// after every lookup has succeeded.
			this.validate();
			ui.saveLocale(currentLocale);
		} catch (MissingResourceException e) {
			log.logger().severe("Check propertie files: " + e.getMessage());
			log.logger().severe("Cause: " + e.getCause());
		}
	}

	/**
	 * Applies one ObsUpdCmd; each non-null part updates its widget in this order: tree, server
	 * address, SSL button, user name, password, job queue, log message, table. A command that
	 * carries a queue returns right after that step, so a log message or table model in the same
	 * command is not applied.
	 */
	public void update(Observable observable, Object data) {

		log.logger().finest("Observer called!");

		// data must be an ObsUpdCmd; any other object throws ClassCastException here.
		ObsUpdCmd obsCmd = (ObsUpdCmd) data;

		if (obsCmd.isSetTree()) {
			log.logger().finest("Tree looks like: "
					+ obsCmd.getTreeModel().getRoot());
			// The try only guards this debug line: getNewNode() may return null, as the check
			// below shows, and calling toString on it would throw.
			try {
				log.logger().finest(
						"last element: "
								+ obsCmd.getNewNode().toString());
			} catch (Exception e) {
				// Nothing
			}
			jTreeExercise.setModel(obsCmd.getTreeModel());

			// Show added nodes after reload
			if (obsCmd.getNewNode() != null) {
				// Builds the path from the root to the new node; makeVisible expands its ancestors
				// so the node appears after the tree model is replaced.
				TreeNode[] nodes = obsCmd.getTreeModel().getPathToRoot(
						obsCmd.getNewNode());
				TreePath path = new TreePath(nodes);
				jTreeExercise.makeVisible(path);
			}

			validate();
		}

		if (obsCmd.getServerAddress() != null)
			jFormattedTextIpField.setText(obsCmd.getServerAddress());

		// The SSL button is only ever enabled here; nothing in this class disables it again after
		// UIViewInit.
		if (obsCmd.getUseSSL())
			jButtonSSL.setEnabled(true);

		if (obsCmd.getUserName() != null)
			jFormattedUserField.setText(obsCmd.getUserName());

		// The field is enabled, filled (or emptied on a first login) and disabled again, so after
		// an update with a password it always ends up disabled.
		if (obsCmd.getUserPassword() != null) {
			jPasswordField.enable();
			if (ui.firstUserLogin()) {
				jPasswordField.setText("");
			} else
				jPasswordField
						.setText(String.valueOf(obsCmd.getUserPassword()));

			jPasswordField.disable();
		}

		if (obsCmd.getQueue() != null) {
			log.logger().finest("Update queue called: " + obsCmd.getQueue());
			// Set Jobqueue!!!!
			if (obsCmd.getQueue().firstElement() != "") {
				jobQueue = (DefaultListModel) jListJobQueue.getModel();
				jobQueue.clear();

				// The current model is cleared and refilled in place, keeping the queue entries in
				// their order.
				for (String temp : obsCmd.getQueue()) {
					jobQueue.addElement(temp);
				}
			} else {
				jobQueue = new DefaultListModel();
			}
			log.logger().finest("jobQueue look like: " + jobQueue);
			// The model is installed and the entry equal to ui.getUser() selected on the event
			// thread, after this method has returned.
			EventQueue.invokeLater(new Runnable() {
						public void run() {
							jListJobQueue.setModel(jobQueue);

							jListJobQueue.setSelectedIndex(jobQueue
									.indexOf(ui.getUser()));
						}
					});

			log.logger().finest("will return now!");
			return;
		}

		if (obsCmd.getLogMessage() != null) {
			log.logger().finest("Log update called");

			// The message is a bundle key, translated here with the current res before the
			// event-thread task appends it. The list then scrolls to the new last row, for example
			// to index 4 once the list holds five entries.
			final String message = res.getString(obsCmd.getLogMessage());
			EventQueue.invokeLater(new Runnable() {
						public void run() {
							logOutput = (DefaultListModel) jListLogOutput
									.getModel();
							logOutput.addElement(message);
							jListLogOutput.setModel(logOutput);
							jListLogOutput.ensureIndexIsVisible(logOutput
									.getSize() - 1);
						}
					});
		}

		// Set table model
		if (obsCmd.getTableModel() != null) {
			log.logger().finest("setTableModel called");
			// With auto row sorting on, setModel installs a new sorter, and this first
			// toggleSortOrder on it sorts the default column in ascending order.
			jTableResults.setModel(obsCmd.getTableModel());
			jScrollPaneResults.setViewportView(jTableResults);

			// Sort by Default column
			RowSorter<?> rowSorter = jTableResults.getRowSorter();
			rowSorter.toggleSortOrder(obsCmd.getDefaultColumn());
		}

		return;
	}

	/**
	 * Covers the window with the glass pane and a wait cursor, then starts Connect with the text
	 * currently in the IP field and the bundle; the outcome is handled in propertyChange.
	 */
	private void connect(java.awt.event.MouseEvent evt) {

		log.logger().finest("Connect button pushed: " + evt.getID());

		getGlassPane().setVisible(true);
		getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getGlassPane().setEnabled(true);

		connect = new Connect(ui, jFormattedTextIpField.getText(), res);
		connect.addPropertyChangeListener(this);
		connect.execute();
	}

	/**
	 * Same pattern as connect, with the tree nodes selected at the moment of the call; that node
	 * list is fixed when the task is built.
	 */
	public void download(AWTEvent evt) {
		log.logger().finest("Download method called: " + evt);

		getGlassPane().setVisible(true);
		getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getGlassPane().setEnabled(true);

		download = new Download(ui, getSelectedNodes());
		download.addPropertyChangeListener(this);
		download.execute();
	}

	/**
	 * Same pattern as download, for sending the selected nodes.
	 */
	public void upload(AWTEvent evt) {
		log.logger().finest("Upload method called: " + evt);

		getGlassPane().setVisible(true);
		getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getGlassPane().setEnabled(true);

		upload = new Upload(ui, getSelectedNodes());
		upload.addPropertyChangeListener(this);
		upload.execute();

	}

	/**
	 * Only a selected leaf starts a GetResults task. With nothing selected or an inner node
	 * selected, an error dialog built from res is shown instead, and the glass pane is left as it
	 * was.
	 */
	public void getResults(EventObject evt) {
		log.logger().finest("Download results method called: " + evt);
		DefaultMutableTreeNode node;

		node = (DefaultMutableTreeNode) jTreeExercise
				.getLastSelectedPathComponent();
		if (node != null && node.isLeaf()) { // Node selected

			log.logger().finest("Selected node is: " + node);

			getGlassPane().setVisible(true);
			getGlassPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			getGlassPane().setEnabled(true);

			getResults = new GetResults(ui, node);
			getResults.addPropertyChangeListener(this);
			getResults.execute();
		} else {
			JOptionPane.showMessageDialog(this, res.getString("noSelection"), // $NON-NLS-1$
					// $NON-NLS-2$
					res.getString("noSelectionTitle"), // $NON-NLS-1$ //$NON-NLS-2$
					JOptionPane.ERROR_MESSAGE);
		}
		return;
	}

	/**
	 * Handles completion of the background Connect, Download, Upload and GetResults tasks; the
	 * source is matched against the last instance of each, so events from an older task of the
	 * same kind fall through unmatched. A task is examined only once it is done, so get() never
	 * blocks the event thread while the task runs.
	 */
	public void propertyChange(PropertyChangeEvent evt) {

		try {
			// The && order means isDone is only asked of the task that sent the event; while
			// connect is still null, equals returns false and connect is never dereferenced.
			if (evt.getSource().equals(connect) && connect.isDone()) {
				if (connect.get()) {
					log.logger().finest("Connect thread successfully completed");
				} else {
					log.logger().finest("Connect thread failed");
					// If already 2 threads connected but no server running
					synchronized (this) {
						if (userInformed)
							userInformed = false;
						else {
							showMessageServerError();
							userInformed = true;
						}
					}
				}
			}

			if (evt.getSource().equals(download) && download.isDone()) {
				if (download.get()) {
					log.logger()
							.finest("Download successfully completed");
				} else {
					// Same alternation as for connect: the warning dialog appears only on every
					// second failure counted across all task kinds.
					synchronized (this) {
						if (userInformed)
							userInformed = false;
						else {
							JOptionPane.showMessageDialog(this,
									res.getString("downloadWarningText"), // $NON-NLS-1$ //$NON-NLS-2$
									res.getString("downloadWarningTitle"), // $NON-NLS-1$ //$NON-NLS-2$
									JOptionPane.ERROR_MESSAGE);
							userInformed = true;
						}
					}
				}
			}

			if (evt.getSource().equals(upload)) {
				if (upload.isDone()) { // Just one upload at the time...
					if (upload.get()) {
						log.logger()
								.finest("Download successfully completed");
					} else {
						synchronized (this) {
							if (userInformed)
								userInformed = false;
							else {
								JOptionPane.showMessageDialog(this,
										res.getString("uploadWarningText"), // $NON-NLS-1$ //$NON-NLS-2$
										res.getString("uploadWarningTitle"), // $NON-NLS-1$ //$NON-NLS-2$
										JOptionPane.ERROR_MESSAGE);
								userInformed = true;
							}
						}
					}
				}
			}

			if (evt.getSource().equals(getResults) && getResults.isDone()) {
				// For results
				if (getResults.get()) {
					log.logger().finest(
							"Download of results successfully completed");
				} else {
					synchronized (this) {
						if (userInformed) {
							userInformed = false;
						} else {
							JOptionPane.showMessageDialog(this,
									res.getString("downloadResultsWarningText"), // $NON-NLS-1$ //$NON-NLS-2$
									res.getString("downloadResultsWarningTitle"), // $NON-NLS-1$ //$NON-NLS-2$
									JOptionPane.ERROR_MESSAGE);
							userInformed = true;
						}
					}
				}
			}
		} catch (InterruptedException e) {
			// These two catch paths are the only places in this class that hide the glass pane
			// again; ExecutionException wraps an exception thrown inside the task.
			log.logger().severe("Thread failed:" + e.getMessage());
			getGlassPane().setVisible(false);
			getGlassPane().setEnabled(false);
		} catch (ExecutionException e) {
			log.logger().severe("Thread failed:" + e.getMessage());
			getGlassPane().setVisible(false);
			getGlassPane().setEnabled(false);
		}
	}

	/**
	 * Only the two popup items have this class as action listener, and their action command is
	 * their item text, which is compared case-insensitively.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equalsIgnoreCase("upload"))
			upload(evt);
		else if (evt.getActionCommand().equalsIgnoreCase("download"))
			download(evt);
	}

	/**
	 * Checks an entered old password against ui; newLocalPassword uses the same check, inverted.
	 */
	public boolean checkOldPassword(char[] oldPassword) {
		return ui.checkOldPassword(oldPassword);
	}

	/**
	 * Repacks the open dialog before delegating, so passwordDialog must already exist; the result
	 * is ui's verdict unchanged.
	 */
	public boolean changePassword(char[] newPassword) {

		passwordDialog.pack();
		log.logger().finest("Change password");
		if (ui.changePassword(newPassword))
			return true;
		else
			return false;
	}

	/**
	 * Only logged; all storing happens when focus is lost.
	 */
	public void focusGained(FocusEvent evt) {
		log.logger().finest(
				"Focus Gained: "
						+ evt.getComponent().getClass().getName());
	}

	/**
	 * Compares exact runtime classes: the IP field is a JFormattedTextField, the user field a
	 * JTextField and the password field a JPasswordField. Each update method therefore runs only
	 * for its own field, and an instance of a subclass would match none of them.
	 */
	public void focusLost(FocusEvent evt) {
		// For updates in model/Properties
		log.logger().finest("Focus Lost: " + evt.getComponent());
		if (evt.getComponent().getClass() == jFormattedTextIpField.getClass())
			updateIP(evt);
		if (evt.getComponent().getClass() == jFormattedUserField.getClass())
			updateUserField(evt);
		if (evt.getComponent().getClass() == jPasswordField.getClass())
			updatePasswordField(evt);
	}

	/**
	 * Each time tab 1 is selected, results are requested for the selected leaf; with no leaf
	 * selected, the noSelection error appears every time that tab is chosen.
	 */
	public void stateChanged(ChangeEvent e) {

		log.logger().finest(
				"Selected tab: " + jTabbedPane.getSelectedIndex());

		// Result view has changed, try to get a copy of the server
		if (jTabbedPane.getSelectedIndex() == 1) { // index 1 is the ranking tab
			getResults(e);
		}
	}

	/**
	 * Trims the text, asks ui whether the name is new, stores it and then opens the password
	 * dialog. A component that is not a JTextField ends in the catch and is only logged.
	 */
	private void updateUserField(ComponentEvent evt) {
		try {
			JTextField userTextField = (JTextField) evt.getComponent();
			if (userTextField != null)
				if (newUser(userTextField.getText().trim())) {
					setUser(userTextField.getText().trim());
					// has changed -> Password should change too
					mousePasswordChangedReleased(null);
				}
		} catch (ClassCastException e) {
			log.logger().finest(
					"Component event, but not for user field");
		}
	}

	private void setUser(String user) {
		ui.setUser(user);
	}

	private boolean newUser(String user) {
		return ui.newUser(user);
	}

	/**
	 * Stores the password only when ui does not accept it as the current one, so typing the
	 * existing password again changes nothing.
	 */
	private void updatePasswordField(ComponentEvent evt) {
		try {
			JPasswordField passwordField = (JPasswordField) evt.getComponent();
			if (passwordField != null)
				if (newLocalPassword(passwordField.getPassword()))
					setLocalPassword(passwordField.getPassword());

		} catch (ClassCastException e) {
			log.logger().finest(
					"Component event, but not for password field");
		}
	}

	private void setLocalPassword(char[] password) {
		ui.setLocalPassword(password);
	}

	/**
	 * True when ui.checkOldPassword rejects the given characters, meaning they differ from the
	 * stored password.
	 */
	private boolean newLocalPassword(char[] password) {
		return !(ui.checkOldPassword(password));
	}

	/**
	 * Stores the trimmed address only when ui reports it as new; a component that is not a
	 * JFormattedTextField ends in the catch and is only logged.
	 */
	private void updateIP(ComponentEvent evt) {
		try {
			JFormattedTextField ipTextField = (JFormattedTextField) evt
					.getComponent();

			if (ipTextField != null)
				if (newIpAddress(ipTextField.getText().trim())) {
					setIpAddress(ipTextField.getText().trim());
				}

		} catch (ClassCastException e) {
			log.logger().finest("Component event, but not for ip field");
		}
	}

	/**
	 * returns vector of selected nodes
	 * 
	 * @return the selected tree nodes
	 */
	private Vector<DefaultMutableTreeNode> getSelectedNodes() {
		TreePath[] treePath;
		Vector<DefaultMutableTreeNode> nodeVector = new Vector<DefaultMutableTreeNode>();

		// Collects the last component of each selected path, in the order the tree returns the
		// selection paths.
		treePath = jTreeExercise.getSelectionPaths();
		for (TreePath temp : treePath) {
			nodeVector.add((DefaultMutableTreeNode) temp.getLastPathComponent());
		}

		return nodeVector;
	}

	/**
	 * The dialog text is the bundle entry whose key ui.getObserverCmdMessage returns, so that key
	 * must exist in the properties files.
	 */
	public void showMessageServerError() {
		String obsCmdMsg = ui.getObserverCmdMessage();
		JOptionPane.showMessageDialog(
				this, 
				res.getString(obsCmdMsg),
				res.getString("connectionWarningTitle"), // $NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * These three dialogs only read fixed keys from res; the two that follow share the
	 * changePwdTitle title.
	 */
	public void showMessagePwdOldWrong() {
		JOptionPane.showMessageDialog(this, res.getString("pwdOldWrong"), // $NON-NLS-1$ //$NON-NLS-2$
				res.getString("pwdOldWrongTitle"), // $NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.ERROR_MESSAGE);
	}

	public void showMessagePwdNotLongEnough() {

		JOptionPane.showMessageDialog(this, res
				.getString("pwdNotLongEnough"), // $NON-NLS-1$ //$NON-NLS-2$
				res.getString("changePwdTitle"), // $NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.ERROR_MESSAGE);
	}

	public void showMessagePwdNotEqual() {

		JOptionPane.showMessageDialog(this, res.getString("pwdNotEqual"), // $NON-NLS-1$ //$NON-NLS-2$
				res.getString("changePwdTitle"), // $NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Exposes ui's first-login flag, which also decides whether the password field starts empty.
	 */
	public boolean firstUserLogin() {
		return ui.firstUserLogin();
	}

	// Getter and Setter
	public PasswordDialog getPasswordDialog() {
		// Null until a password dialog has been opened.
		return passwordDialog;
	}

	/**
	 * Sets the field text directly, without passing through the focus or key handlers that store
	 * passwords.
	 */
	public void setPasswordField(String text) {
		jPasswordField.setText(text);
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton jButtonChangePassw;
	private JButton jButtonReload;
	private JButton jButtonSSL;
	/**
	 * The concrete types of these three fields matter, because focusLost tells them apart by exact
	 * class.
	 */
	private JFormattedTextField jFormattedTextIpField;
	private JTextField jFormattedUserField;
	private JLabel jLabelIP;
	private JLabel jLabelPassword;
	private JLabel jLabelUser;
	/**
	 * Raw JList types: the lists hold DefaultListModel instances, which update casts back from
	 * getModel.
	 */
	private JList jListJobQueue;
	private JList jListLogOutput;
	private JMenuBar jMenuBar;
	private JMenu jMenuConnection;
	private JMenu jMenuEdit;
	private JMenu jMenuFile;
	private JMenu jMenuHelp;
	private JMenuItem jMenuItemAbout;
	private JMenuItem jMenuItemConnecting;
	private JMenuItem jMenuItemDelete;
	private JMenuItem jMenuItemDownload;
	private JMenuItem jMenuItemExit;
	private JMenuItem jMenuItemUpload;
	private JMenu jMenuLanguage;
	private JPanel jPanel1;
	private JPanel jPanel10;
	private JPanel jPanel11;
	private JPanel jPanel12;
	private JPanel jPanel13;
	private JPanel jPanel14;
	private JPanel jPanel15;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JPanel jPanel6;
	private JPanel jPanel7;
	private JPanel jPanel8;
	private JPanel jPanel9;
	private JPanel jPanelConfiguration;
	private JPanel jPanelExcercise;
	private JPanel jPanelJobQueue;
	private JPanel jPanelLogOutput;
	private JPanel jPanelLogin;
	private JPanel jPanelRanking;
	private JPanel jPanelTargetServer;
	private JPanel jPanelTree;
	private JPasswordField jPasswordField;
	private JRadioButtonMenuItem jRadioButtonEnglish;
	private JRadioButtonMenuItem jRadioButtonGerman;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPaneJobQueue;
	private JScrollPane jScrollPaneLog;
	private JScrollPane jScrollPaneResults;
	private JTabbedPane jTabbedPane;
	private JTable jTableResults;
	private JTree jTreeExercise;
	// End of variables declaration//GEN-END:variables
}
