package client.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Takes the mouse clicks on the glass pane, so the window ignores them while a task runs.
 */
public class GlassPaneListener extends MouseAdapter {

	/**
	 * Consumes the click.
	 */
	@Override
	public void mouseClicked(MouseEvent evt) {
		// Press, release and click are all consumed, so none of them reaches the window below
		// while the pane is visible.
		evt.consume();
	}

	/**
	 * Consumes the press.
	 */
	@Override
	public void mousePressed(MouseEvent evt) {
		evt.consume();
	}

	/**
	 * Consumes the release.
	 */
	@Override
	public void mouseReleased(MouseEvent evt) {
		evt.consume();
	}
}
