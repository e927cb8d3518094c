/*
 * Shows a window listing each child of an actions element as one line with its name, the method it
 * calls and its adapter.
 */
package org.belnofen.stone.soup.xapp.plugin.developer.tools;

import java.util.Vector;

import org.belnofen.stone.soup.swing.ListConsole;
import org.belnofen.stone.soup.xml.XmlElement;

public class ActionsList extends ListConsole {

  XmlElement actions;

  public ActionsList(XmlElement actions) {
    super(new Vector<String>());
    setTitle("Actions List");
    this.actions = actions;
    buildList();
  }

  private void buildList() {
    Vector list = new Vector<String>();
    for (int loop = 0; loop < actions.getElementCount(); loop++) {
      XmlElement action = actions.getElementByIndex(loop);
      String name = action.getAttributeValueByName("name");
      String method = action.getAttributeValueByName("method");
      // Missing attributes fall back to defaults. A bare action named "save" is listed as "save
      // method:save Adapter:Application".
      if (method == null) {
        method = name;
      }
      name += " method:" + method;
      String adapter = action.getAttributeValueByName("adapter");
      if (adapter == null) {
        adapter = "Application";
      }
      name += " Adapter:" + adapter;
      list.addElement(name);
    }
    // The list is built once, in the constructor; later changes to the actions element don't
    // appear.
    setList(list);
  }
}
