/*
 * A tabbed pane that uses each tab's title as its key, hands out XTab handles that find their tab
 * by title on every call, saves and restores tab contents as XML, and draws a small snapshot of
 * each tab as its icon. The constructor starts a TimeWatch with this pane as its listener, so
 * actionPerformed runs refreshTabs, which calls timer.start() again when it finishes. getData
 * writes one tab element per tab, holding its title and any persisted content. setData reads those
 * elements back, creating tabs by title through getTab. When titles repeat, every lookup by title
 * resolves to the first match.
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

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;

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
	private static final int TAB_ICON_REFRESH_TIME = 1000;
	/**
	 * Icon canvas size in pixels: each snapshot is shrunk to fit within 32 by 16 and centred on a
	 * canvas of this size.
	 */
	private static final int ICON_WIDTH = 32;
	private static final int ICON_HEIGHT = 16;

	private String alias;
	
	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}
	
	/**
	 * A handle that stores only a tab title, not a component, so every call looks the tab up again
	 * by title; calling setName points the handle at another title.
	 */
	public class XTab implements XappTab
	{
		private String name;
		private XappSwingTabs tabs;
		private String alias;

		public String getAlias()
		{
			return alias;
		}

		public void setAlias(String alias)
		{
			this.alias = alias;
		}

		private XTab(XappSwingTabs tabs, String name)
		{
			this.tabs = tabs;
			this.name = name;
		}
		
		/**
		 * Unwraps a JScrollPane to the first child of its viewport, so callers get the component
		 * that add or addElement wrapped, not the scroll pane around it.
		 */
		public Component getComponent()
		{
			int index = getIndex();
			Component component = tabs.getComponentAt(index);
			if (component instanceof JScrollPane)
			{
				JViewport viewport = ((JScrollPane)component).getViewport();
				// An empty viewport leaves the scroll pane itself as the result.
				if (viewport.getComponentCount() > 0)
				{
					component = ((JScrollPane)component).getViewport().getComponent(0);
				}
			}
			return component;
		}

		public void removeComponent()
		{
			int index = getIndex();
			Component component = tabs.getComponentAt(index);
			tabs.remove(component);
		}
		
		/**
		 * Scans titles in order and returns the first match, or -1 when no tab has this handle's
		 * title.
		 */
		public int getIndex()
		{
			for(int loop=0; loop<tabs.getTabCount(); loop++)
			{
				if (tabs.getTitleAt(loop).equals(name)) return loop;
			}
			
			return -1;
		}

		/**
		 * setTabComponent swaps the component of every tab whose title equals this handle's name.
		 */
		public void addElement(Component element) 
		{
			JScrollPane pane = new JScrollPane();
			pane.setViewportView(element);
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

		public void stateChanged(ChangeEvent e)
		{
		}

		public void actionPerformed(ActionEvent e)
		{
		}

		public void refresh()
		{
			XappSwingTabs.this.doLayout();
		}

		/**
		 * The tab is chosen by this handle's own name; the name argument plays no part.
		 */
		public void add(String name, XappComponent component)
		{
			JScrollPane pane = new JScrollPane();
			pane.setViewportView((Component)component);
			tabs.setTabComponent(this.name, pane);			
		}

		public void add(XappComponent component)
		{
			JScrollPane pane = new JScrollPane();
			pane.setViewportView((Component)component);
			tabs.setTabComponent(name, pane);			
		}

		public void addActionListener(ActionListener actionListener)
		{		
		}

		/**
		 * Sets the tooltip of the whole tabbed pane, not just this tab.
		 */
		public void setTip(String text)
		{
			XappSwingTabs.this.setToolTipText(text);
		}
 		
		public void setBackground(Color color)
		{
		}
		
		public void setForeground(Color color)
		{
		}

		/**
		 * Paints the tab's content into an ARGB image the size of that component and returns null
		 * when either side is zero. For content inside a scroll pane, the visible area is marked,
		 * so a 400x1000 panel scrolled to show y 200 to 500 gives a 400x1000 image with that band
		 * tinted.
		 */
		public Image getSnapshot()
		{
			int index = getIndex();

			Component component = tabs.getComponentAt(index);

			Rectangle rectangle = null;

			if (component instanceof JScrollPane)
			{
				// The view rectangle is in the content's own coordinates, which match the image,
				// because the content is painted at the image origin.
				rectangle = ((JScrollPane)component).getViewport().getViewRect();

				component = getComponent();
			}
			
			if (component != null)
			{
				int w = component.getWidth();
				int h = component.getHeight();
				
				if (w > 0 && h > 0)
				{
					BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
					component.paint(image.getGraphics());

					if (rectangle != null)
					{
						Graphics grfx = image.getGraphics();

						// Light blue at alpha 180 of 255, so the content stays visible under the
						// marked area.
						grfx.setColor(new Color(150, 150, 200, 180));
						grfx.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
						
						grfx.setColor(Color.white);
						grfx.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
					}
					return image;

				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
	}
	
	/**
	 * Counts calls to refreshTabs: every fifth call redraws the icon of every tab, and the others
	 * redraw only the selected tab.
	 */
	private int refreshCounter = 0;
	private TimeWatch timer;
	
	/**
	 * The timer starts at construction, so icon refreshes begin at once.
	 */
	public XappSwingTabs()
	{
		timer = new TimeWatch(TAB_ICON_REFRESH_TIME, "Refresh Tabs");
		timer.addActionListener(this);
		timer.start();
	}

	/**
	 * Returns a new handle on each call, so two handles for one tab are not the same object. A
	 * missing title is added as a new tab with no component.
	 */
	public XappTab getTab(String tabName)
	{
		for(int loop=0; loop<getTabCount(); loop++)
		{
			if (getTitleAt(loop).equals(tabName)) return new XTab(this, tabName);
		}

		addTab(tabName, null);
		return new XTab(this, tabName);
	}
	
	/**
	 * Does nothing when no title matches.
	 */
	public void setTabComponent(String tabName, Component component)
	{
		for(int loop=0; loop<getTabCount(); loop++)
		{
			if (getTitleAt(loop).equals(tabName))
			{
				setComponentAt(loop, component);
			}
		}
	}

	/**
	 * Produces a tabs element with one tab child per tab, named by its title. Only content that
	 * implements XappPersister adds a nested element. getTab finds every title here, so no tab is
	 * created along the way.
	 */
	public XmlElement getData()
	{
		int tabs = getTabCount();
		
		XmlElement xTabs = new XmlElement("tabs");
		
		for(int loop=0; loop<tabs; loop++)
		{
			XmlElement xTab = xTabs.addChild("tab");
			xTab.addAttribute("name", getTitleAt(loop));
			
			Component component = ((XTab)getTab(getTitleAt(loop))).getComponent();
			if (component instanceof XappPersister)
			{
				xTab.addChild(((XappPersister)component).getData());
			}
			
		}
		
		return xTabs;
	}
	
	/**
	 * Each child of data is a tab element whose first child names the kind of content. spreadsheet
	 * and xappComponent are built into the tab by the component factory. data loads a form
	 * description from its source, builds a form, places it in the tab and then fills it from that
	 * same element. Any other name leaves the tab as it is. An exception is shown and the loop
	 * moves on to the next tab.
	 */
	public void setData(XmlElement data)
	{
		for(int loop=0; loop<data.getElementCount(); loop++)
		{
			try 
			{
				XmlElement tab = data.getElementByIndex(loop);
				XmlElement xComponent = tab.getElementByIndex(0);
				
				XTab xTab = (XTab)getTab(tab.getAttributeValueByName("name"));

				if (xComponent != null)
				{
					if (xComponent.getName().equals("spreadsheet") || xComponent.getName().equals("xappComponent"))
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
						
						// The form goes into the tab before it is filled, and the root application
						// is registered as a receiver only after its data is set.
						xTab.addElement((Component)form);

						if (form != null)
						{
							form.setData(xComponent);
							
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
	
	public String getValue()
	{
		return null;
	}

	/**
	 * Refreshes the icons right away instead of waiting for the timer.
	 */
	public void add(String name, XappComponent component)
	{
		addTab(name, (Component)component);
				
		refreshTabs();
	}

	public void add(XappComponent component)
	{
		// The component's name becomes the tab title and so its lookup key.
		addTab(component.getName(), (Component)component);

		refreshTabs();
	}

	public void refresh()
	{
	}

	/**
	 * Timer callback.
	 */
	public void actionPerformed(ActionEvent e)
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

	/**
	 * A null or unrecognised value places the tabs at the top.
	 */
	public void setOrientation(String orientation)
	{
		if (orientation != null && orientation.equals("left")) setTabPlacement(JTabbedPane.LEFT);
		else if (orientation != null && orientation.equals("bottom")) setTabPlacement(JTabbedPane.BOTTOM);
		else if (orientation != null && orientation.equals("right")) setTabPlacement(JTabbedPane.RIGHT);
		else setTabPlacement(JTabbedPane.TOP);
	}

	public void setLayout(String layout)
	{
		// A null layout leaves the current policy as it is. scroll selects scrolling tabs and any
		// other value selects wrapping tabs; both constants are also read by reflection.
		if (layout != null)
		{
			// setTabLayoutPolicy may be missing from the running JVM, so it is called reflectively
			try
			{
				Method method = getClass().getMethod("setTabLayoutPolicy", new Class[] {int.class});
				if (layout.equals("scroll")) 
				{
					method.invoke(this, new Object[] { new Integer(getClass().getField("SCROLL_TAB_LAYOUT").getInt(this)) });
				}
				else 
				{
					method.invoke(this, new Object[] { new Integer(getClass().getField("WRAP_TAB_LAYOUT").getInt(this)) });						
				}
			} 
			catch (Throwable e)
			{
				// The policy stays as it was when this fails.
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
		removeTabAt(tabIndex);
	}
	
	public XappTab getSelectedTab()
	{
		// Resolves the selected index to its title, and then to a handle through getTab.
		return getTab(getTabTitle(getSelectedIndex()));
	}

	public String getTabTitle(int tabIndex)
	{
		return getTitleAt(tabIndex);
	}

	public void removeTab(XappTab tab)
	{
		// Uses the index the handle finds by title at the time of the call.
		removeTab(tab.getIndex());
	}

	
	/**
	 * For each chosen tab, takes a snapshot, shrinks it to fit the icon canvas, draws it centred
	 * on a background-filled canvas with a black border, and sets the result as the tab icon. An
	 * exception on one tab is printed and the loop continues with the next.
	 */
	private void refreshTabs()
	{	
		refreshCounter++;
		
		for(int loop=0; loop<getTabCount(); loop++)
		{
			if (refreshCounter % 5 == 0 || loop == getSelectedIndex())
			{
				XappTab tab = getTab(getTabTitle(loop));
				
				Image viewImage = tab.getSnapshot();

				if (viewImage != null)
				{
					try
					{
						double fw = 1;
						double fh = 1;
						int w = viewImage.getWidth(this);
						int h = viewImage.getHeight(this);
		
						// The two sides are scaled separately, so the aspect ratio is not kept: a
						// 400x1000 snapshot gives fw 32/400 = 0.08 and fh 16/1000 = 0.016, and
						// ends as 32x16.
						if (w > ICON_WIDTH) fw = (double)ICON_WIDTH / (double)(w);
						if (h > ICON_HEIGHT) fh = (double)ICON_HEIGHT / (double)(h);
						
						Image iconImage = null;

						// fw and fh start at 1 and only shrink, so this branch runs for every
						// snapshot; a factor of 1 leaves that side unchanged, so a 20x10 snapshot
						// stays 20x10 and is offset by 6 and 3.
						if (fw <= 1 || fh <= 1)
						{
							w = (int)((double)w * fw);
							h = (int)((double)h * fh);

							viewImage = viewImage.getScaledInstance(w, h, Image.SCALE_SMOOTH);
						}

						// Centres the image. Offsets are never negative, since both sides fit
						// within the icon.
						int offX = (ICON_WIDTH - w) / 2;
						int offY = (ICON_HEIGHT - h) / 2;
						
						// Component.createImage returns null while the pane is not displayable.
						// Leaving the loop then still reaches the timer.start() at the end.
						iconImage = createImage(ICON_WIDTH, ICON_HEIGHT);

						if (iconImage != null)
						{
							Graphics grfx = iconImage.getGraphics();
						
							grfx.setColor(getBackground());
	
							grfx.fillRect(0, 0, ICON_WIDTH, ICON_HEIGHT);
							
							grfx.drawImage(viewImage, 
									offX, offY,
									w, h,
									this);
	
							grfx.setColor(Color.black);
							// The border is drawn one pixel in from the edge, so its right and
							// bottom lines stay on the 32x16 canvas.
							grfx.drawRect(0, 0, ICON_WIDTH - 1, ICON_HEIGHT - 1);
	
							setIconAt(loop, new ImageIcon(iconImage));
						}
						else
						{
							break;
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}		
		
		// Restarts the timer after every pass, including passes started by add.
		timer.start();
	}
}
