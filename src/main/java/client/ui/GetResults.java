package client.ui;

import client.pd.UI;

import java.awt.Cursor;

import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Background task that fetches the results of the selected exercise.
 */
public class GetResults extends SwingWorker<Boolean, Void> {

	private UI ui;
	private DefaultMutableTreeNode node;

	/**
	 * @param ui the user interface
	 * @param node the selected leaf of the exercise
	 */
	public GetResults(UI ui, DefaultMutableTreeNode node) {
		this.ui = ui;
		this.node = node;
	}

	/**
	 * @return false if the login failed, else true
	 */
	@Override
	protected Boolean doInBackground() {
		// This runs on a worker thread, and done does not read the returned value.
		return ui.getResults(node);
	}

	/**
	 * Hides the glass pane of the view again.
	 */
	@Override
	protected void done() {
		// done runs on the event dispatch thread even if fetching threw, so the glass pane is
		// released.
		ui.getUIView().getGlassPane().setVisible(false);
		ui.getUIView().getGlassPane().setEnabled(false);
		ui.getUIView().getGlassPane().setCursor(Cursor.getDefaultCursor());
	}
}
