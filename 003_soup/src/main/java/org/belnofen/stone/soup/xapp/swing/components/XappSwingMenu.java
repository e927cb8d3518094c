/*
 * Menu whose name is also its shown text and whose data is its action command. Sub-menus and items
 * are cast to their Swing types, so they must be JMenu and JMenuItem instances.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.belnofen.stone.soup.xapp.components.XappMenu;
import org.belnofen.stone.soup.xapp.components.XappMenuItem;

public class XappSwingMenu extends JMenu implements XappMenu {

  private String alias;

  public String getAlias() {
    return alias;
  }

  public void setAlias(String aliasName) {
    alias = aliasName;
  }

  /**
   * Setting the name also changes the text shown in the menu bar.
   */
  public void setName(String name) {
    super.setName(name);
    super.setText(name);
  }

  public void setTip(String text) {
    setToolTipText(text);
  }

  public String getData() {
    return getActionCommand();
  }

  public void setData(String value) {
    setActionCommand(value);
  }

  /**
   * Editable maps to enabled, so a non-editable menu is greyed out and cannot be opened.
   */
  public void setEditable(boolean state) {
    setEnabled(state);
  }

  public void add(XappMenu subMenu) {
    add((JMenu) subMenu);
  }

  public void add(XappMenuItem item) {
    add((JMenuItem) item);
  }

}
