/*
 * Wraps a JFrame whose content is one scroll pane holding a single component. Callers use it to
 * place, size, show and hide a window. When borders are turned off, a mouse click on the frame,
 * the scroll pane or the component toggles between a decorated and an undecorated window. A JFrame
 * cannot change its decoration once shown, so each toggle builds a new JFrame, moves the scroll
 * pane into it, copies title, name, colours, location and size, and disposes the old one. The
 * valid flag is cleared when the user closes the current window.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.XappFrame;

public class XappSwingFrame implements XappFrame, MouseListener, WindowListener {

  private String alias;

  public String getAlias() {
    return alias;
  }

  public void setAlias(String aliasName) {
    alias = aliasName;
  }

  private JFrame frame;
  private JScrollPane pane;
  /**
   * True when the window is undecorated. Clicks toggle the frame only while it is true.
   */
  private boolean borderState;
  /**
   * Set false by windowClosing and set true again after each rebuild. It is read through isValid.
   */
  private boolean valid = true;
  private boolean selected = false;

  public XappSwingFrame() {
    frame = new JFrame();
    pane = new JScrollPane();
    frame.getContentPane().add(pane);
    frame.addMouseListener(this);
    frame.addWindowListener(this);
    pane.addMouseListener(this);
  }

  /**
   * Replaces whatever the viewport held, so the frame shows only the latest component. The mouse
   * listener lets clicks on it toggle the decoration.
   */
  public void add(XappComponent component) {
    pane.setViewportView((Component) component);
    ((Component) component).addMouseListener(this);
  }

  public void add(String name, XappComponent component) {
    pane.setViewportView((Component) component);
    ((Component) component).addMouseListener(this);
  }

  public void refresh() {
    frame.doLayout();
  }

  /**
   * A component that already has a parent is not moved; its parent is made visible. Otherwise it
   * becomes the viewport view like add.
   */
  public void setComponent(XappComponent component) {
    if (((Component) component).getParent() != null) {
      ((Component) component).getParent().setVisible(true);
    }
    else {
      pane.setViewportView((Component) component);
      ((Component) component).addMouseListener(this);
    }
  }

  public void actionPerformed(java.awt.event.ActionEvent e) {
  }

  public void addActionListener(java.awt.event.ActionListener actionListener) {
  }

  public void show() {
    frame.pack();
    frame.setVisible(true);
  }

  public void setTip(String text) {
  }

  public void hide() {
    frame.setVisible(false);
  }

  public void setTitle(String title) {
    frame.setTitle(title);
  }

  public void setBackground(java.awt.Color color) {
    frame.setBackground(color);
  }

  public void setForeground(java.awt.Color color) {
    frame.setForeground(color);
  }

  public java.awt.Color getBackground() {
    return frame.getBackground();
  }

  public java.awt.Color getForeground() {
    return frame.getForeground();
  }

  public String getName() {
    return frame.getName();
  }

  public void setName(String name) {
    frame.setName(name);
  }

  /**
   * The flag is inverted: setBorders(false) gives an undecorated frame. Swing only allows this
   * call before the frame is first shown.
   */
  public void setBorders(boolean state) {
    borderState = !state;
    frame.setUndecorated(borderState);
  }

  /**
   * A click alternates between select and deselect. Each does something only when borderState is
   * true.
   */
  public void mouseClicked(MouseEvent e) {
    if (selected) {
      deselect(e);
    }
    else {
      select(e);
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  /**
   * Turns an undecorated window into a decorated one. The rebuild is needed because decoration
   * cannot change while the old frame is displayable.
   */
  public void select(MouseEvent e) {
    if (borderState && !selected) {
      selected = true;

      // The scroll pane is always the only child of the content pane, so index 0 is the pane that
      // holds the component.
      JScrollPane pane = (JScrollPane) frame.getContentPane().getComponent(0);
      frame.remove(pane);

      JFrame newFrame = new JFrame();
      newFrame.setTitle(frame.getTitle());
      newFrame.setName(frame.getName());
      newFrame.setBackground(frame.getBackground());
      newFrame.setForeground(frame.getForeground());
      // The listener moves before dispose so the old window's events do not clear valid for the
      // new one.
      frame.removeWindowListener(this);
      newFrame.addWindowListener(this);
      frame.dispose();

      newFrame.getContentPane().add(pane);
      newFrame.pack();
      newFrame.addMouseListener(this);
      // Location and size are copied after pack, so the new window keeps the old window's bounds
      // rather than its packed size.
      newFrame.setLocation(frame.getLocation());
      newFrame.setSize(frame.getSize());
      newFrame.setVisible(true);

      frame = newFrame;
      valid = true;
    }
  }

  /**
   * Opposite of select: the same rebuild, but the new frame is set undecorated before it is shown.
   */
  public void deselect(MouseEvent e) {
    if (borderState && selected) {
      selected = false;

      JScrollPane pane = (JScrollPane) frame.getContentPane().getComponent(0);
      frame.remove(pane);

      JFrame newFrame = new JFrame();
      newFrame.setTitle(frame.getTitle());
      newFrame.setName(frame.getName());
      newFrame.setBackground(frame.getBackground());
      newFrame.setForeground(frame.getForeground());
      frame.removeWindowListener(this);
      newFrame.addWindowListener(this);
      newFrame.setUndecorated(true);
      frame.dispose();

      newFrame.getContentPane().add(pane);
      newFrame.pack();
      newFrame.addMouseListener(this);
      newFrame.setLocation(frame.getLocation());
      newFrame.setSize(frame.getSize());
      newFrame.setVisible(true);

      frame = newFrame;
      valid = true;
    }
  }

  public XappComponent getComponent() {
    return (XappComponent) pane.getViewport().getView();
  }

  public Point getPosition() {
    return frame.getLocation();
  }

  public Dimension getSize() {
    return frame.getSize();
  }

  public boolean isVisible() {
    return frame.isVisible();
  }

  public boolean isValid() {
    return valid;
  }

  public void setPosition(Point position) {
    frame.setLocation(position);
  }

  public void setSize(Dimension size) {
    frame.setSize(size);
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  /**
   * Closing events from a window already replaced are ignored because they no longer match frame.
   */
  public void windowClosing(WindowEvent e) {
    if (e.getComponent() == frame) {
      valid = false;
    }
  }
  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }

}
