package org.belnofen.stone.soup.swing;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Frame whose close box asks its destroy hook first. A subclass overrides destroy to save, ask
 * or close itself; returning true means the whole application ends, false keeps it running.
 * Subclasses may listen to keys of their components through the empty KeyListener methods.
 */
public class JRootFrame extends JFrame implements KeyListener
{
	/**
	 * @param title the frame title
	 * @param args the program arguments, if any
	 */
	public JRootFrame(String title,String[] args)
	{
		super(title);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if(destroy(JRootFrame.this)) {
					dispose();
					System.exit(0);
				}
			}
		});
	}

	/**
	 * Called when the frame is closed.
	 * @param reference the object closing the frame
	 * @return true to end the application, which this base frame always does
	 */
	public boolean destroy(Object reference)
	{
		return true;
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}
}
