/*
 * Wraps a Swing tabbed pane for the Xapp layer. Each tab is reached through an inner XTab handle
 * that finds its position by searching for its title, and a title-keyed table caches those
 * handles. A timer calls actionPerformed so that refreshTabs can redraw tabs marked with a live
 * icon as small snapshots of their content. getData writes every tab's title, icon and, where the
 * content persists itself, its data into a tabs element. setData rebuilds tabs from such an
 * element, creating missing tabs by title and building their content through the root component
 * factory.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.grfx.ImageFactory;
import org.belnofen.stone.soup.util.TimeWatch;
import org.belnofen.stone.soup.xapp.XappPersister;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.tabs.XappTab;
import org.belnofen.stone.soup.xapp.containers.tabs.XappTabs;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class XappSwingTabs extends JTabbedPane implements XappTabs
{
  /**
   * The interval handed to the timer between icon refresh passes.
   */
  private static final int TAB_ICON_REFRESH_TIME = 1000;
  /**
   * Live icons are drawn into a 32 by 16 image, with the content scaled down to fit.
   */
  private static final int ICON_WIDTH = 32;
  private static final int ICON_HEIGHT = 16;

  /**
   * The handle holds only the title, not an index, so it stays valid when other tabs are added or
   * removed; tabs that share a title all resolve to the first of them.
   */
  public class XTab implements XappTab
  {
    private boolean liveIcon = false;
    private String iconFileName;
    
    public boolean hasLiveIcon()
    {
      return liveIcon;
    }

    private String alias;

    public String getAlias()
    {
      return alias;
    }
  
    public void setAlias(String alias)
    {
      this.alias = alias;
    }

    public void setIcon(String iconFileName)
    {
      this.iconFileName = iconFileName;
      // The value liveIcon is a flag, not a file: the tab's icon is then drawn by refreshTabs from
      // snapshots.
      if (iconFileName.equals("liveIcon")) 
      {
        liveIcon = true;
      }
      else
      {
        // Images are cached in the browser resource store under their file name, so each file is
        // loaded once and shared across tabs.
        Image image = (Image)Browser.getResource(iconFileName);
        if (image == null) 
        {
          image = ImageFactory.loadImage(iconFileName);
          Browser.storeResource(iconFileName, image);
        }
        setIconAt(getIndex(), new ImageIcon(image));
       }
    }


    public String getIconFileName()
    {
      return iconFileName;
    }
    
    private String name;
    private XappSwingTabs tabs;

    /**
     * Only the enclosing pane creates handles, through getTab and the add methods.
     */
    private XTab(XappSwingTabs tabs, String name)
    {
      this.tabs = tabs;
      this.name = name;
    }

    public Component getComponent()
    {
      int index = getIndex();
      Component component = tabs.getComponentAt(index);

      // Content added through add or addElement is wrapped in a scroll pane, so the view inside is
      // returned instead; an empty viewport leaves the pane itself as the result.
      if (component instanceof JScrollPane)
      {
        JViewport viewport = ((JScrollPane)component).getViewport();
        if (viewport.getComponentCount() > 0) component = viewport.getComponent(0);
      }

      return component;
    }

    
    public void removeComponent()
    {
      int index = getIndex();
      Component component = tabs.getComponentAt(index);
      tabs.remove(component);
    }


    public int getIndex()
    {
      // A linear search that returns the first matching title, or -1 when no tab has this name,
      // for example after removeTab.
      for (int loop = 0; loop < tabs.getTabCount(); loop++)
      {
        if (tabs.getTitleAt(loop).equals(name)) return loop;
      }
      return -1;
    }

    public void addElement(Component element)
    {
      JScrollPane pane = new JScrollPane();
      pane.setViewportView(element);
      // Replaces the component of every tab whose title is this name.
      tabs.setTabComponent(name, pane);
    }

    public void addGroupMember(String key, AbstractButton member)
    {
    }

    public Color getBackground()
    {
      return tabs.getBackground();
    }

    public Color getForeground()
    {
      return tabs.getForeground();
    }

    public String getName()
    {
      return name;
    }

    public void setLayout(LayoutManager layout)
    {
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public void stateChanged(ChangeEvent event)
    {
    }

    public void actionPerformed(ActionEvent event)
    {
    }


    public void refresh()
    {
      XappSwingTabs.this.doLayout();
      
    }


    public void add(String name, XappComponent xappComponent)
    {
      JScrollPane pane = new JScrollPane();
      pane.setViewportView(((Component)xappComponent));
      // The name argument is ignored; the content always goes to this tab.
      tabs.setTabComponent(this.name, pane);
    }


    public void add(XappComponent xappComponent)
    {
      JScrollPane pane = new JScrollPane();
      pane.setViewportView(((Component)xappComponent));
      tabs.setTabComponent(name, pane);
    }


    public void addActionListener(ActionListener actionListener)
    {
    }


    public void setTip(String text)
    {
      // Sets the tooltip of the whole pane, not of this tab alone.
      XappSwingTabs.this.setToolTipText(text);
    }


    public void setBackground(Color color)
    {
    }


    public void setForeground(Color color)
    {
    }


    public Image getSnapshot()
    {
      int index = getIndex();
      Component component = tabs.getComponentAt(index);
      
      Rectangle rectangle = null;
      
      // For scrolled content, the visible rectangle is read in the view's coordinates before
      // unwrapping, so it can be marked on a full-size image of the view.
      if (component instanceof JScrollPane)
      {
        rectangle = ((JScrollPane)component).getViewport().getViewRect();
        component = getComponent();
      }

      if (component != null) 
      {
        int w = component.getWidth();
        int h = component.getHeight();
        
        // A zero-sized component, for example one not yet laid out, gives no image.
        if (w > 0 && h > 0)
        {
          BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
          component.paint(image.getGraphics());
          
          if (rectangle != null)
          {
            Graphics grfx = image.getGraphics();
            // A translucent fill and a white outline mark the part of the view that is currently
            // scrolled into sight.
            grfx.setColor(new Color(150,150,200,180));
            grfx.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            grfx.setColor(Color.white);
            grfx.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
          }
          
          return image;
        }
        else return null;
      }
      else return null;
    }
  }

  /**
   * Maps title to XTab. Entries are created by add and on demand by getTab, and removeTab leaves
   * them in place.
   */
  private Hashtable tabs = new Hashtable();
  private TimeWatch timer;
  /**
   * Counts refresh passes; every fifth pass redraws all live icons.
   */
  private int refreshCounter = 0;

  public XappSwingTabs()
  {
    // Refresh passes start as soon as the pane is constructed, whether or not it is shown.
    timer = new TimeWatch(TAB_ICON_REFRESH_TIME,"Refresh Tabs");
    // The pane is the listener, so each timer event runs actionPerformed and thus refreshTabs.
    timer.addActionListener(this);
    timer.start();
  }


  public XappTab getTab(String tabName)
  {
    XappTab tab = (XappTab)tabs.get(tabName);

    // A cached handle whose title no longer matches any tab is replaced, and an empty tab with
    // that title is appended, so asking for an unknown name always creates a tab.
    if (tab == null || tab.getIndex() < 0)
    {
      addTab(tabName, null);
      tab = new XTab(this, tabName);
      tabs.put(tabName, tab);
    }

    return tab;
  }


  public void setTabComponent(String tabName, Component component)
  {
    for (int loop = 0; loop < getTabCount(); loop++)
    {
      // There is no break, so every tab with this title gets the component.
      if (getTitleAt(loop).equals(tabName))
        setComponentAt(loop, component);
    }
  }


  public XmlElement getData()
  {
    // This local count hides the tab table field inside this method.
    int tabs = getTabCount();

    XmlElement xTabs = new XmlElement("tabs");

    for (int loop = 0; loop < tabs; loop++)
    {
      XmlElement xTab = xTabs.addChild("tab");

      xTab.addAttribute("name", getTitleAt(loop));
      
      XappTab tab = getTab(getTitleAt(loop));
      String iconFileName = tab.getIconFileName();
      
      if (iconFileName != null) xTab.addAttribute("icon", iconFileName);

      Component component = ((XTab)getTab(getTitleAt(loop))).getComponent();

      // Only content that implements the persister interface adds child data; other tabs keep just
      // their name and icon.
      if (component instanceof XappPersister)
        xTab.addChild(((XappPersister)component).getData());
    }

    return xTabs;
  }


  public void setData(XmlElement data)
  {
    for (int loop = 0; loop < data.getElementCount(); loop++)
    {
      // Each tab is restored in its own try block, so one bad entry is reported and the rest still
      // load.
      try
      {
        XmlElement tab = data.getElementByIndex(loop);
        // The first child of a tab element describes its content; any further children are not
        // read here.
        XmlElement xComponent = tab.getElementByIndex(0);

        // Looks up or creates the tab by name, so restoring into a pane that already has that
        // title reuses that tab.
        XTab xTab = (XTab)getTab(tab.getAttributeValueByName("name"));
        String iconFile = tab.getAttributeValueByName("icon");
        if (iconFile != null) xTab.setIcon(iconFile);

        if (xComponent != null)
        {
          if (xComponent.getName().equals("spreadsheet") ||xComponent.getName().equals("xappComponent"))
          {
            XappRootApplication.getComponentFactory().buildXappComponent(xTab, xComponent, getName(), XappRootApplication.getComponentStore());
          }
          else if (xComponent.getName().equals("data"))
          {
            String source = xComponent.getAttributeValueByName("source");
            XmlElement xForm = null;

            if (source != null)
            {
              if (source.indexOf("file://") == 0) source = source.substring(7);
              xForm = XmlLoader.load(source);
            }

            XSwingForm form = (XSwingForm)XappRootApplication.getComponentFactory().buildContainer(xForm, XappRootApplication.getComponentStore());
            xTab.addElement(form);

            if (form != null)
            {
              form.setData(xComponent);
              // The form sends its events to the root application.
              form.addReceiver(XappRootApplication.getRoot());
            }
          }
        }
      }
      catch (Exception e)
      {
        XappRootApplication.displayException(e);
      }
    }
  }

  private String alias;

  public String getAlias()
  {
    return alias;
  }

  public void setAlias(String alias)
  {
    this.alias = alias;
  }

  public String getValue()
  {
    return null;
  }


  public void add(String name, XappComponent xappComponent)
  {
    addTab(name, (Component)xappComponent);
    // Registers the handle under the same title that getIndex searches for.
    tabs.put(name, new XTab(this, name));
    refreshTabs();
  }


  public void add(XappComponent xappComponent)
  {
    // The component's name becomes both the tab title and the table key.
    addTab(xappComponent.getName(), (Component)xappComponent);
    tabs.put(xappComponent.getName(), new XTab(this, xappComponent.getName()));
    refreshTabs();
  }


  public void refresh()
  {
  }


  public void actionPerformed(ActionEvent event)
  {
    refreshTabs();
  }


  public void addActionListener(ActionListener actionListener)
  {
  }


  public void setTip(String text)
  {
    setToolTipText(text);
  }


  public void setOrientation(String orientation)
  {
    // Any value other than left, bottom or right, including null, places the tabs on top.
    if (orientation != null && orientation.equals("left")) 
      setTabPlacement(JTabbedPane.LEFT);
    else if (orientation != null && orientation.equals("bottom")) 
      setTabPlacement(JTabbedPane.BOTTOM);
    else if (orientation != null && orientation.equals("right")) 
      setTabPlacement(JTabbedPane.RIGHT);
    else setTabPlacement(JTabbedPane.TOP);
  }


  public void setLayout(String layout)
  {
    if (layout != null)
    {
      try
      {
        // The method and the constants are looked up by reflection, so the class still runs where
        // tab layout policies are absent.
        Method method = getClass().getMethod("setTabLayoutPolicy", int.class);
        
        // The value scroll keeps the tabs on one scrollable row; any other value wraps them onto
        // several rows.
        if (layout.equals("scroll")) 
          method.invoke(this, new Integer(getClass().getField("SCROLL_TAB_LAYOUT").getInt(this)));
        else method.invoke(this, new Integer(getClass().getField("WRAP_TAB_LAYOUT").getInt(this)));
      }
      catch (Throwable e)
      {
        // Any failure is only logged; a null layout skips the whole call and leaves the policy
        // unchanged.
        System.out.println("TabbedPane.setTabLayoutPolicy not available in JVM");
      }
    }
  }


  public void selectTab(int tabIndex)
  {
    setSelectedIndex(tabIndex);
  }


  public void removeTab(int tabIndex)
  {
    // The table entry stays; getTab later sees its index of -1 and builds a fresh tab on demand.
    removeTabAt(tabIndex);
  }


  public XappTab getSelectedTab()
  {
    return getTab(getTabTitle(getSelectedIndex()));
  }


  public String getTabTitle(int tabIndex)
  {
    return getTitleAt(tabIndex);
  }

  public void removeTab(XappTab tab)
  {
    removeTab(tab.getIndex());
  }


  private void refreshTabs()
  {
    refreshCounter++;
    
    // With fewer than two tabs no icons are drawn, but the timer is restarted so that passes keep
    // coming.
    if (getTabCount()<2) { 
      timer.start();
      return;
    }

    for (int loop=0;loop<getTabCount();loop++)
    {
      // The selected tab is updated on every pass and the others on every fifth, so counter 10
      // redraws all tabs and counter 11 only the selected one.
      if (refreshCounter % 5 == 0 || loop == getSelectedIndex())
      {
        XappTab tab = getTab(getTabTitle(loop));
        
        if (tab.hasLiveIcon())
        {
          Image viewImage = tab.getSnapshot();

          if (viewImage != null)
          {
            try
            {
              double fw = 1.0;
              double fh = 1.0;
            
              int w = viewImage.getWidth(this);
              int h = viewImage.getHeight(this);
                
              // Width is capped at 32. Height is capped at 16.
              // E.g. 64x12 gives 32x12, and 20x100 gives 20x16.
              if (w>ICON_WIDTH) { fw = ICON_WIDTH/(double)w; }
              if (h>ICON_HEIGHT) { fh = ICON_HEIGHT/(double)h; }
              Image iconImage = null;
              
              if (fw > 1.0 && fh > 1.0)
              {
                iconImage = viewImage;
              }
              else 
              {
                // Each axis is scaled by its own factor, so the aspect ratio is not kept: 64x64
                // becomes 32x16.
                w = (int)(w * fw);
                h = (int)(h * fh);
                viewImage = viewImage.getScaledInstance(w, h, Image.SCALE_SMOOTH);
              }
              
              // Centres the content in the icon; a 20x12 image gets offsets 6 and 2.
              int offX = (ICON_WIDTH - w)/2;
              int offY = (ICON_HEIGHT - h)/2;
              
              // createImage returns null when the pane is not displayable; the rest of this pass
              // is then skipped, but the timer is still started again.
              iconImage = createImage(ICON_WIDTH,ICON_HEIGHT);
              
              if (iconImage != null) 
              {
                Graphics grfx = iconImage.getGraphics();
                grfx.setColor(getBackground());
                // The pane background fills the margin left by centring, and a one-pixel black
                // border frames the icon.
                grfx.fillRect(0,0,ICON_WIDTH,ICON_HEIGHT);
                grfx.drawImage(viewImage,offX,offY,w,h,this);
                grfx.setColor(Color.black);
                grfx.drawRect(0,0,ICON_WIDTH-1, ICON_HEIGHT-1);
                
                setIconAt(loop, new ImageIcon(iconImage));
              }
              else
              {
                break;
              }
            }
            catch (Exception ex) 
            { 
              // A failure on one tab is printed, and the loop goes on to the next tab.
              ex.printStackTrace(); 
            }
          }
        }
      }
    }
    
    // Restarted after each full pass so that the next refresh is scheduled.
    timer.start();
  }
}
