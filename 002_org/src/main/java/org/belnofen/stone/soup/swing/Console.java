package org.belnofen.stone.soup.swing;

import javax.swing.JFrame;

/**
 * A frame that shows everything written to System.out and System.err.
 */
public class Console extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPrintStreamConsole console;

	/**
	 * Redirect the standard output and error streams into this frame.
	 */
	public Console() {
		super("System.out");
		console = new JPrintStreamConsole();
		// Both out and err go to the same console, so errors and stack traces appear in this frame
		// rather than in the original streams.
		System.setOut(console.getOut());
		System.setErr(console.getOut());
		getContentPane().add(console);
		setVisible(true);
		setResizable(true);
		setSize(300, 60);
	}

	public void setText(String text) {
		console.setText(text);
	}

}
