/*
 * Opens an editable source window on the text held in a function element and, on a background
 * thread, writes the edited text back into that element once the window hands it over. The
 * constructor joins the element's data children into the initial source, adds an Actions menu with
 * a Run item when a listener is given, and then starts the thread. Run clicks come back through
 * actionPerformed, which passes them on to the listener with this console as the event source. The
 * thread then sends the listener an "updateFunction" event.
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

  /**
   * Row and column are only stored here and handed back by getRow and getColumn.
   */
  private int row = 0;

  private int column = 0;

  /**
   * Supplies the initial source and receives the edited text from both getFunction and run.
   */
  private XmlElement function;

  private ActionListener listener;

  public JavascriptConsole(ActionListener listener, XmlElement function, int row, int column) {
    this.listener = listener;
    this.function = function;
    this.row = row;
    this.column = column;
    StringBuffer source = new StringBuffer();
    // Data children are joined with no separator, so children "a(" and ")" give the source "a()".
    for (int loop = 0; loop < function.getElementCount(); loop++) {
      source.append(function.getData(loop));
    }
    console = new SourceConsole(source.toString());
    if (listener != null) {
      JMenu actions = new JMenu("Actions");
      // The listener also hears events from the menu itself, while clicks on the Run item go
      // through this class first.
      actions.addActionListener(listener);
      JMenuItem run = new JMenuItem("Run");
      actions.add(run);
      run.addActionListener(this);
      console.getJMenuBar().add(actions);
      console.setJMenuBar(console.getJMenuBar());
    }
    // The thread starts last, so run always finds the console field set.
    new Thread(this, "Source Console").start();
  }

  public void run() {
    String source = console.getSourceOnExit();
    // The trimmed source replaces the function's text, then the listener gets an "updateFunction"
    // event.
    function.setValue(source.trim());
    if (listener != null) {
      listener.actionPerformed(new ActionEvent(this, 1, "updateFunction"));
    }
  }

  public int getColumn() {
    return column;
  }

  public XmlElement getFunction() {
    // Copies the editor's current text, untrimmed, so callers such as a Run handler see unsaved
    // edits.
    function.setValue(console.getSource());
    return function;
  }

  public int getRow() {
    return row;
  }

  public void gotoLine(int line) {
    console.gotoLine(line);
  }

  public void actionPerformed(ActionEvent e) {
    if (listener != null) {
      // The listener gets this console as the source, so it can cast getSource back to
      // JavascriptConsole and call getFunction.
      e.setSource(this);
      listener.actionPerformed(e);
    }
  }

  public void dispose() {
    console.dispose();
  }
}
