/*
 * Label that shows an image loaded from the resource manager by the URL string held as its data.
 * setData stores the URL and rebuilds the icon at once. The tooltip is kept as the icon's
 * description instead of as Swing tooltip text. The component name, background and foreground are
 * kept out of the Swing component.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.belnofen.stone.soup.xapp.components.XappImage;
import org.belnofen.stone.soup.xapp.resource.manager.XuiResourceManager;

public class XappSwingImage extends JLabel implements XappImage {

  private String alias;

  public String getAlias() {
    return alias;
  }

  public void setAlias(String aliasName) {
    alias = aliasName;
  }

  private XuiResourceManager resourceManager;

  private String url;
  /**
   * Shadows the Swing component name; getName and setName use only this field.
   */
  private String name;
  private String toolTip;

  public XappSwingImage(XuiResourceManager resourceManager) {
    setBorder(null);
    this.resourceManager = resourceManager;
  }

  public String getData() {
    return url;
  }

  public void setEditable(boolean state) {
  }

  /**
   * An empty or null value clears the icon, because getImageIcon then returns null.
   */
  public void setData(String value) {
    this.url = value;
    setIcon(getImageIcon());
  }

  public void addActionListener(java.awt.event.ActionListener actionListener) {
  }

  public String getName() {
    return name;
  }

  public void setBackground(java.awt.Color color) {
  }

  public void setForeground(java.awt.Color color) {
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Takes effect only on the next icon build, so it must be set before setData to reach the icon.
   */
  public void setTip(String toolTip) {
    this.toolTip = toolTip;
  }

  public Image getImage() {
    return resourceManager.getImage(url);
  }

  public ImageIcon getImageIcon() {
    if (url != null && url.length() > 0) {
      ImageIcon icon = new ImageIcon(resourceManager.getImage(url));
      icon.setDescription(toolTip);
      return icon;
    }
    return null;
  }

}
