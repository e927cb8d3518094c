/*
 * Presents a sub-application as a Swing tool bar whose content is one Xapp container, placed in
 * the centre of a border layout. setXappMenuBar moves the menus off the bar into a right-click
 * popup, and the class listens to the bar so that menus added or removed later are mirrored there.
 * Dialog requests go to JOptionPane with this frame as parent, and multi-line messages are split
 * into one array element per line. Closing is handed to the root application, and painting can be
 * routed through an optional screen recorder.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.belnofen.stone.soup.grfx.ScreenCapture;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.XappApplicationFrame;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.XappTheme;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.containers.XappMenuBar;
import org.belnofen.stone.soup.xapp.templates.XappSchemeToXappThemeConverter;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappSwingSubApplicationFrame extends JToolBar implements XappApplicationFrame, ContainerListener
{
  /**
   * Set only by setXappMenuBar; once set, its menus sit in the popup rather than on the bar.
   */
  private XappSwingMenuBar menuBar;
  /**
   * Rebuilt on each setXappMenuBar call and kept in step with the bar by componentAdded and
   * componentRemoved, so those listeners rely on it being set first.
   */
  private JPopupMenu popup;
  private String alias;

  public String getAlias()
  {
    return alias;
  }

  public void setAlias(String alias)
  {
    this.alias = alias;
  }

  public XappSwingSubApplicationFrame()
  {
    // The tool bar constructor stores this as the component name, so getTitle returns "untitled"
    // until setTitle is called.
    super("untitled");
    // A border layout lets setContainer and both add methods put content in CENTER so that it
    // fills the bar.
    setLayout(new BorderLayout());
  }
  
  /**
   * Destroys the root that owns the frame given as source; any other source destroys the global
   * root, and that root's result is returned.
   */
  public boolean destroy(Object source)
  {
    if (source instanceof XappApplicationFrame)
    {
      return XappRootApplication.getRoot((XappApplicationFrame)source).destroy();
    }
    else return XappRootApplication.getRoot().destroy();
  }

  public void dispose()
  {
  }

  private ScreenCapture recorder;
  public void setRecorder(ScreenCapture recorder)
  {
    this.recorder = recorder;
  }
  
  
  /**
   * With a recorder set, the normal paint draws into the graphics that prePaint returns, and
   * postPaint then gets this component; without a recorder the paint is plain.
   */
  public void paint(Graphics grfx)
  {
    if (recorder == null) 
    { 
      super.paint(grfx); 
    }
    else
    {
      grfx = recorder.prePaint(grfx, getWidth(), getHeight());
      super.paint(grfx);
      recorder.postPaint(this);
    }
  }


  public XappMenuBar getXappMenuBar()
  {
    return menuBar;
  }


  public void setBackgroundColor(Color color)
  {
    setBackground(color);
  }


  public void setForegroundColor(Color color)
  {
    setForeground(color);
  }


  public void setXappMenuBar(XappMenuBar newMenuBar)
  {
    // Detaches from the old bar first so that its later changes no longer reach the new popup.
    if (menuBar != null) menuBar.removeContainerListener(this);
    menuBar = (XappSwingMenuBar)newMenuBar;
    menuBar.addContainerListener(this);
    popup = new JPopupMenu();
    // Each menu moves from the bar to the popup; other bar components, such as glue, stay.
    for (int loop=0;loop<menuBar.getMenuCount();)
    {
      // The index only advances past non-menu entries, because adding a menu to the popup takes it
      // off the bar and the next item moves into the same index.
      JMenu menu = menuBar.getMenu(loop);
      if (menu == null) loop++;
      else popup.add(menu);
    }      
    // The popup opens on the platform's popup trigger anywhere on the bar.
    setComponentPopupMenu(popup);
  }


  public void setContainer(XappContainer container)
  {
    while (getComponentCount() > 0) remove(0);
    add((Container)container, BorderLayout.CENTER);
  }


  public boolean askForConfirmation(String message)
  {
    // Each line becomes its own array element, which JOptionPane shows as a separate row.
    String[] messageLines = StringArrayHelper.parseFields(message, '\n');
    // Only OK counts as consent; no, cancel or closing the dialog all give false.
    if (JOptionPane.showConfirmDialog(this, messageLines) == JOptionPane.OK_OPTION) return true;
    return false;
  }

  public void showError(String message)
  {
    String[] messageLines = StringArrayHelper.parseFields(message, '\n');
    JOptionPane.showMessageDialog(this, messageLines, "Error", JOptionPane.ERROR_MESSAGE);
  }

  public void showMessage(String message)
  {
    String[] messageLines = StringArrayHelper.parseFields(message, '\n');
    JOptionPane.showMessageDialog(this, messageLines, "", JOptionPane.INFORMATION_MESSAGE);
  }

  public String askForValue(String query, String value)
  {
    // Returns the typed text, or null when the user cancels.
    return JOptionPane.showInputDialog(this, query, value);
  }

  public String askForSelection(String query, String title, String[] options, String value)
  {
    // Offers the options with value preselected; cancelling gives null.
    return (String)JOptionPane.showInputDialog(this, query, title, JOptionPane.INFORMATION_MESSAGE, null, options, value);
  }
  

  public void refresh()
  {
    // Marks the layout stale and lays out the children at once instead of waiting for the next
    // validation.
    invalidate();
    doLayout();
  }


  public String getValue()
  {
    return null;
  }


  public void setIcon(String iconFile)
  {
  }


  public void setTitle(String title)
  {
    // The title is kept as the component name, so setTitle and getTitle round-trip through
    // getName.
    setName(title);
  }


  public String getTitle()
  {
    return getName();
  }


  public void addActionListener(ActionListener actionListener)
  {
  }


  public void setTip(String text)
  {
  }


  public void actionPerformed(ActionEvent event)
  {
  }


  public void add(String name, XappComponent xappComponent)
  {
    // The name is ignored; with a border layout and no constraint, the component also lands in
    // CENTER.
    add((Component)xappComponent);
  }


  public void add(XappComponent xappComponent)
  {
    add((Component)xappComponent, BorderLayout.CENTER);
  }
  
  
  public void setTheme(XmlElement xTheme)
  {
    try
    {
      // A scheme element is first converted to theme form; any other element is taken as a theme
      // directly.
      if (xTheme.getName().equals("xScheme")) xTheme = XappSchemeToXappThemeConverter.convert(xTheme);
      
      XappTheme theme = new XappTheme(xTheme);
      MetalLookAndFeel laf = new MetalLookAndFeel();
      // The theme is set before the look and feel is installed, so that Metal builds its defaults
      // from it.
      MetalLookAndFeel.setCurrentTheme(theme);
      UIManager.setLookAndFeel(laf);
    }
    catch (Exception e)
    {
      // Any failure in conversion, theme parsing or installation is reported here instead of being
      // thrown.
      XappRootApplication.displayException(e);
    }
  }


  public void componentAdded(ContainerEvent event)
  {
    // A component added to the bar later is moved into the popup, since a Swing component has only
    // one parent.
    popup.add(event.getChild());
  }


  public void componentRemoved(ContainerEvent event)
  {
    // Keeps the popup in step with removals from the bar.
    popup.remove(event.getChild());
  }
}
