package client.ui;

import client.pd.UI;

import java.awt.Cursor;
import java.util.ResourceBundle;

import javax.swing.SwingWorker;

/**
 * Background task that connects to the server and builds the exercise tree.
 */
public class Connect extends SwingWorker<Boolean, Void> {

	private UI ui;
	private String serverIP;

	/**
	 * @param ui the user interface
	 * @param serverIP the address of the server
	 * @param res the resources of the view (not needed by the task)
	 */
	public Connect(UI ui, String serverIP, ResourceBundle res) {
		this.ui = ui;
		this.serverIP = serverIP;
	}

	/**
	 * @return true if the login succeeded
	 */
	@Override
	protected Boolean doInBackground() {
		// This runs on a worker thread, not on the event dispatch thread.
		return ui.connect(serverIP);
	}

	/**
	 * Hides the glass pane of the view again.
	 */
	@Override
	protected void done() {
		// done runs on the event dispatch thread even after a failed connect, so the window takes
		// input again.
		ui.getUIView().getGlassPane().setVisible(false);
		ui.getUIView().getGlassPane().setEnabled(false);
		ui.getUIView().getGlassPane().setCursor(Cursor.getDefaultCursor());
	}
}
