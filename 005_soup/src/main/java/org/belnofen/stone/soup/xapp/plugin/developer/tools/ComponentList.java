/*
 * Shows a window listing every component in a component store, one line each, with its alias
 * followed by a short type name.
 */
package org.belnofen.stone.soup.xapp.plugin.developer.tools;

import java.util.Vector;

import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.swing.ListConsole;
import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.components.XappComponent;

public class ComponentList extends ListConsole {

  XappComponentStore components;

  public ComponentList(XappComponentStore components) {
    super(new Vector<String>());
    setTitle("Components List");
    this.components = components;
    buildList();
  }

  private void buildList() {
    Vector list = new Vector<String>();
    XappComponent[] componentArray = components.getXappComponents();
    for (int loop = 0; loop < componentArray.length; loop++) {
      String className = getXappComponentType(componentArray[loop]);
      String item = componentArray[loop].getAlias();
      // The alias and the width 40 go to StringGenerator.pad, and whatever it returns is placed
      // between the alias and the "Type:" label.
      item += StringGenerator.pad(item, 40, ' ') + "Type:" + className;
      list.addElement(item);
    }
    setList(list);
  }

  /**
   * Looks only at interfaces declared directly on the object's class, in the order getInterfaces
   * returns them, and takes the first one in the xapp components package. Its name is given with
   * that package prefix removed, so a subpackage stays in the name:
   * "org.belnofen.stone.soup.xapp.components.form.XForm" becomes "form.XForm". If no interface
   * matches, the full class name is used.
   */
  private String getXappComponentType(Object object) {
    Class[] clazz = object.getClass().getInterfaces();
    for (int loop = 0; loop < clazz.length; loop++) {
      if (clazz[loop].getName().indexOf("org.belnofen.stone.soup.xapp.components.") == 0) {
        return clazz[loop].getName().substring("org.belnofen.stone.soup.xapp.components.".length());
      }
    }
    return object.getClass().getName();
  }
}
