/*
 * Read-only text area styled as a label with Metal's menu background and white text. Its data is
 * the text, and setting the text also raises the minimum width.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.belnofen.stone.soup.grfx.FontHelper;
import org.belnofen.stone.soup.xapp.components.XappLabel;

public class XappSwingLabel extends JTextArea implements XappLabel {

  private String alias;

  public String getAlias() {
    return alias;
  }

  public void setAlias(String aliasName) {
    alias = aliasName;
  }

  public XappSwingLabel() {
    setBorder(null);
    setBackground(MetalLookAndFeel.getMenuBackground());
    setForeground(MetalLookAndFeel.getWhite());
    setEditable(false);
  }

  public String getData() {
    return getText();
  }

  /**
   * The minimum width is the current width plus 40, taken before any new layout. A width of 120
   * gives a minimum of 160, and a label never laid out gets 40.
   */
  public void setData(String value) {
    setText(value);
    Dimension d = getSize();
    d.width += 40;
    setMinimumSize(d);
  }

  public void addActionListener(java.awt.event.ActionListener actionListener) {
  }

  public void setTip(String toolTip) {
  }

  public void setEditable(boolean state) {
    super.setEditable(state);
  }

  /**
   * The string face, style and size are turned into a Font by FontHelper.
   */
  public void setFont(String face, String style, String size) {
    Font font = FontHelper.getFont(face, style, size);
    setFont(font);
  }

}
