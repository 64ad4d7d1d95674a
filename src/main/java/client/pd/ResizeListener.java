package client.pd;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

/**
 * Lays the frame out again when it is resized.
 */
public class ResizeListener extends ComponentAdapter {

    private JFrame frame;

    /**
     * @param frame the frame to lay out again
     */
    public ResizeListener(JFrame frame) {
        this.frame = frame;
    }

    /**
     * Validates and repaints the frame
     * @param e the resize event
     */
    @Override
    public void componentResized(ComponentEvent e) {
        // validate lays out the children for the new size before repaint draws them.
        frame.validate();
        frame.repaint();
    }
}
