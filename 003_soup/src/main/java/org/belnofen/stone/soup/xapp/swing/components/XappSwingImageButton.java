/*
 * Button that takes its icons from image components, which must be XappSwingImage instances for
 * the casts to work. Its data is the button text, and its name is also its action command.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import javax.swing.JButton;

import org.belnofen.stone.soup.xapp.components.XappImage;
import org.belnofen.stone.soup.xapp.components.XappImageButton;

public class XappSwingImageButton extends JButton implements XappImageButton {

  private String alias;

  public String getAlias() {
    return alias;
  }

  public void setAlias(String aliasName) {
    alias = aliasName;
  }

  public void setIcon(XappImage image) {
    setIcon(((XappSwingImage) image).getImageIcon());
  }

  public void setSelectedIcon(XappImage image) {
    // The selected image becomes the pressed icon, the one shown while the button is held down.
    setPressedIcon(((XappSwingImage) image).getImageIcon());
  }

  public void setDisabledIcon(XappImage image) {
    setDisabledIcon(((XappSwingImage) image).getImageIcon());
  }

  public void setTip(String toolTip) {
    setToolTipText(toolTip);
  }

  public String getData() {
    return getText();
  }

  public void setEditable(boolean state) {
    setEnabled(state);
  }

  public void setData(String value) {
    setText(value);
  }

  public void setName(String name) {
    super.setName(name);
    // Listeners then get the component name as the event's action command.
    super.setActionCommand(name);
  }

  /**
   * Passing true only turns border painting back on. It does not restore a border, the content
   * fill or focus painting removed earlier.
   */
  public void setHasBorder(boolean state) {
    setBorderPainted(state);
    if (!state) {
      setBorder(null);
      setContentAreaFilled(false);
      setFocusPainted(false);
    }
  }
}
