/*
 * Adds four developer items to the Tools menu: component and action list windows, a script
 * console, and a converter that turns clipboard text into a Java string literal. getMenu and
 * getActions register the same four names, and the framework uses those names to reach the public
 * methods. Run clicks from the console come back through actionPerformed, which runs the console's
 * current text on the root application's script engine.
 */
package org.belnofen.stone.soup.xapp.plugin.developer.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.belnofen.stone.soup.clipboard.ClipboardHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class DeveloperToolsPlugin extends XappPlugin implements ActionListener {

  /**
   * Holds only the most recently opened console; each showJavascriptConsole replaces it.
   */
  private org.belnofen.stone.soup.xapp.javascript.JavascriptConsole console;

  public void actionPerformed(ActionEvent e) {
    // Only "Run" is handled. Other commands, such as the "updateFunction" event sent when a
    // console finishes, are ignored.
    if (e.getActionCommand().equals("Run")) {
      // The cast works because the console forwards events with itself set as the source.
      org.belnofen.stone.soup.xapp.javascript.JavascriptConsole jConsole = (org.belnofen.stone.soup.xapp.javascript.JavascriptConsole) e.getSource();
      // getFunction first copies the editor's text into the element, so the script that runs
      // includes unsaved edits.
      String script = jConsole.getFunction().getValue();
      XappRootApplication.getRoot().runJavascript(script);
    }
  }

  public DeveloperToolsPlugin(String fileName, XmlElement definition) {
    super(fileName, definition);
  }

  public void initialise() {
  }

  public XmlElement getMenu() {
    XmlElement xMenu = XappMenuFactory.getMenuDefinition("Tools");
    XappMenuFactory.addMenuItem(xMenu, "List Components", "listComponents");
    XappMenuFactory.addMenuItem(xMenu, "List Actions", "listActions");
    XappMenuFactory.addMenuItem(xMenu, "Show Javascript Console", "showJavascriptConsole");
    XappMenuFactory.addMenuItem(xMenu, "Clipboard to Java String", "clipboardToJava");
    return xMenu;
  }

  public XmlElement getActions() {
    XmlElement xActions = XappPluginFactory.getActionsDefinition();
    XappPluginFactory.addAction(this, xActions, "listComponents");
    XappPluginFactory.addAction(this, xActions, "listActions");
    XappPluginFactory.addAction(this, xActions, "showJavascriptConsole");
    XappPluginFactory.addAction(this, xActions, "clipboardToJava");
    return xActions;
  }

  public void listComponents() {
    XappComponentStore components = XappRootApplication.getComponentStore();
    ComponentList list = new ComponentList(components);
    list.pack();
    list.show();
  }

  public void listActions() {
    XmlElement actions = XappRootApplication.getConfig().findElements("xapp/controller/action");
    ActionsList list = new ActionsList(actions);
    list.pack();
    list.show();
  }

  public void showJavascriptConsole() {
    // Starts with an empty function element, so the console opens blank. The row and column it is
    // given are only stored by the console.
    console = new org.belnofen.stone.soup.xapp.javascript.JavascriptConsole(this, new XmlElement("function"), 10, 80);
  }

  public void clipboardToJava() {
    String data = ClipboardHelper.fromClipboard();
    // Backslashes must be escaped before the tab and quote escapes add their own, or those added
    // backslashes would be doubled too.
    data = StringGenerator.replace(data, "\\", "\\\\"); // 1st escape all
    // backslashes
    data = StringGenerator.replace(data, "\t", "\\t");
    data = StringGenerator.replace(data, "\"", "\\\"");
    // Removing carriage returns lets Windows and Unix line breaks both split on '\n' alone.
    data = StringGenerator.replace(data, "\r", "");
    String[] dataLines = StringArrayHelper.parseFields(data, '\n');
    for (int loop = 0; loop < dataLines.length; loop++) {
      // Each line becomes a quoted literal ending in an escaped CRLF, with later lines prefixed by
      // "+". For example, the lines say "hi" and c:\x become "say \"hi\"\r\n" and +"c:\\x\r\n",
      // followed by a closing ";".
      dataLines[loop] = "\"" + dataLines[loop] + "\\r\\n\"";
      if (loop > 0) {
        dataLines[loop] = "+" + dataLines[loop];
      }
    }
    ClipboardHelper.toClipboard(StringArrayHelper.arrayToString(dataLines, "\r\n") + ";\r\n");
    XappRootApplication.displayMessage("Clipboard text converted");
  }
}
