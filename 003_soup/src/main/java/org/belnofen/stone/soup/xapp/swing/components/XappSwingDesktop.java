/*
 * Desktop pane that puts each application it is given into its own internal frame. Both add
 * methods and the component variant of addApplication wrap a ready-made component. The XML variant
 * first builds the content through the root application's component factory and component store.
 * Every frame is maximizable, closable, iconifiable and resizable, and is packed and shown before
 * it is added.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Component;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.XappDesktop;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappSwingDesktop extends JDesktopPane implements XappDesktop {

  private String alias;

  public String getAlias() {
    return alias;
  }

  public void setAlias(String aliasName) {
    alias = aliasName;
  }

  /**
   * The name is ignored; it goes the same way as the single-argument add.
   */
  public void add(String name, XappComponent component) {
    addApplication(component);
  }

  public void add(XappComponent component) {
    addApplication(component);
  }

  public void refresh() {
    doLayout();
  }

  public void actionPerformed(java.awt.event.ActionEvent e) {
  }

  public void addActionListener(java.awt.event.ActionListener actionListener) {
  }

  public void setTip(String toolTip) {
    setToolTipText(toolTip);
  }

  public void addApplication(XappComponent component) {
    // The second argument makes the frame resizable; the component must be an AWT Component for
    // the cast below.
    JInternalFrame frame = new JInternalFrame(component.getName(), true);
    frame.setMaximizable(true);
    frame.setClosable(true);
    frame.setIconifiable(true);
    frame.getContentPane().add((Component) component);
    frame.pack();
    frame.show(true);
    super.add(frame);
  }

  /**
   * The frame title comes from the "title" attribute. The content is built from the first child of
   * the "container" element.
   */
  public void addApplication(XmlElement application) {
    JInternalFrame frame = new JInternalFrame(application.getAttributeValueByName("title"), true);
    frame.setMaximizable(true);
    frame.setClosable(true);
    frame.setIconifiable(true);
    XmlElement contents = application.getElementByName("container");
    // If there is no "container" element or it has no children, an empty frame is still shown.
    if (contents != null) {
      contents = contents.getElementByIndex(0);
      if (contents != null) {
        frame.getContentPane().add((Component) XappRootApplication.getComponentFactory().buildContainer(contents, XappRootApplication.getComponentStore()));
      }
    }
    frame.pack();
    frame.show(true);
    super.add(frame);
  }

}
