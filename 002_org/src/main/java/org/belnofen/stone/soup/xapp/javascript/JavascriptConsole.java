/*
 * Opens a source console on the text of a script function and, when the console closes, writes the
 * edited code back into that function and tells the listener. If a listener is given, the console
 * also gets an Actions menu whose Run item forwards its events to that listener. Row and column
 * are only stored, for the listener to read back.
 */
package org.belnofen.stone.soup.xapp.javascript;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.belnofen.stone.soup.swing.SourceConsole;
import org.belnofen.stone.soup.xml.XmlElement;

public class JavascriptConsole implements Runnable, ActionListener {
	private SourceConsole console;
	private int row, column;
	private XmlElement function;
	private ActionListener	listener;

	public JavascriptConsole(ActionListener listener, XmlElement function, int row, int column) {
		this.listener = listener;
		this.function = function;
		this.row = row;
		this.column = column;
		// Joins the data of every child of the function in index order, with no separator, to form
		// the console's starting text.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < function.getElementCount(); i++)
			buffer.append(function.getData(i));
		console = new SourceConsole(buffer.toString());
		if (listener != null) {
			JMenu menu = new JMenu("Actions");
			menu.addActionListener(listener);
			JMenuItem item = new JMenuItem("Run");
			menu.add(item);
			item.addActionListener(this);
			console.getJMenuBar().add(menu);
			console.setJMenuBar(console.getJMenuBar());
		}
		// The thread named "Source Console" runs run(), so the constructor returns before the
		// edited source is read back.
		new Thread(this, "Source Console").start();
	}

	public void run() {

		String code = console.getSourceOnExit();
		// Stores the trimmed source as the function's data, then tells the listener with command
		// "updateFunction".
		function.setValue(code.trim());
		if (listener != null)
			listener.actionPerformed(new ActionEvent(this, 1, "updateFunction"));

	}

	public int getColumn() {
		return column;
	}

	public XmlElement getFunction() {
		// Unlike run(), this copies the console's current source into the function untrimmed each
		// time it is read.
		function.setValue(console.getSource());
		return function;
	}

	public int getRow() {
		return row;
	}

	public void gotoLine(int row) {
		console.gotoLine(row);
	}

	public void actionPerformed(ActionEvent e) {
		if (listener != null) {
			// The listener sees this console, not the menu item, as the event's source, so it can
			// reach getFunction, getRow and getColumn.
			e.setSource(this);
			listener.actionPerformed(e);
		}
	}

}
