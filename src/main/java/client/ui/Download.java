package client.ui;

import client.pd.UI;

import java.awt.Cursor;
import java.util.Vector;

import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Background task that downloads the selected exercises.
 */
public class Download extends SwingWorker<Boolean, Void> {

	private UI ui;
	private Vector<DefaultMutableTreeNode> nodes;

	/**
	 * @param ui the user interface
	 * @param nodes the selected tree nodes
	 */
	public Download(UI ui, Vector<DefaultMutableTreeNode> nodes) {
		this.ui = ui;
		this.nodes = nodes;
	}

	/**
	 * @return false if a login failed, else true
	 */
	@Override
	protected Boolean doInBackground() {
		// This runs on a worker thread, and done does not read the returned value.
		return ui.download(nodes);
	}

	/**
	 * Hides the glass pane of the view again.
	 */
	@Override
	protected void done() {
		// done runs on the event dispatch thread even if the download threw, so the window takes
		// input again.
		ui.getUIView().getGlassPane().setVisible(false);
		ui.getUIView().getGlassPane().setEnabled(false);
		ui.getUIView().getGlassPane().setCursor(Cursor.getDefaultCursor());
	}
}
