/*
 * Opens a small window with a code area and a Run button, and runs the code with its own
 * JavascriptEngine. The form is built from a table element and registers this class as its
 * receiver, so pressing the button arrives at receiveXappData. That method evaluates the form's
 * current code and shows the result string in a message.
 */
package org.belnofen.stone.soup.xapp.plugin.developer.tools;

import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.containers.XappFrame;
import org.belnofen.stone.soup.xapp.javascript.JavascriptEngine;
import org.belnofen.stone.soup.xml.XmlElement;

public class JavascriptConsole implements XappReceiver {

  private XappFrame frame;
  /**
   * A separate engine, so its global scope is not shared with the root application's engine.
   * Developer mode is static, though, and still applies to it.
   */
  private JavascriptEngine engine;
  private XForm table;

  public JavascriptConsole() {
    frame = XappRootApplication.getComponentFactory().buildFrame();
    frame.setTitle("Javascript");
    // Building the engine runs the configured startup scripts again for each new console.
    engine = new JavascriptEngine();
    buildConsole();
  }

  private void buildConsole() {
    XmlElement xTable = new XmlElement("table");
    xTable.addAttribute("name", "javascript");
    xTable.addAttribute("realtime", "true");
    XmlElement row = xTable.addChild("tr");
    XmlElement cell = row.addChild("td");
    XmlElement input = cell.addChild("textarea");
    input.addAttribute("name", "code");
    input.addAttribute("cols", "40");
    input.addAttribute("rows", "10");
    row = xTable.addChild("tr");
    cell = row.addChild("td");
    input = cell.addChild("input");
    input.addAttribute("type", "button");
    input.addAttribute("name", "run");
    input.addAttribute("value", "Run");
    table = XappRootApplication.getComponentFactory().buildForm(xTable);
    table.addReceiver(this);
    frame.add(table);
  }

  public long receiveXappData(XmlElement data) {
    // The code is read from the form's current data rather than from the data passed in.
    String scriptText = table.getData().getElementByName("code").getValue();
    try {
      // Script errors come back as a "#ERROR:" string and are shown as a result. The catch only
      // covers failures that escape the engine.
      String result = engine.runJavascript(scriptText);
      XappRootApplication.displayMessage("Result: " + result);
    }
    catch (Exception e) {
      XappRootApplication.displayException(e);
    }
    return -1L;
  }

  public void show() {
    frame.show();
  }
}
