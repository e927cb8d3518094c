/*
 * Shows named tabs in a Swing tabbed pane and keeps a small preview icon for each tab, redrawn
 * from a snapshot of the tab's contents whenever the timer fires. Tabs are addressed by title.
 * getTab finds or creates a tab by title and returns an XTab handle that looks its index up again
 * on every call, so duplicate titles all resolve to the first match. getData and setData turn the
 * tabs and their persistable contents into a tabs/tab XML tree and back.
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
import org.belnofen.stone.soup.xml.XmlDocument;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class XappSwingTabs extends JTabbedPane implements XappTabs
{
	/**
	 * Delay handed to the TimeWatch that drives the icon refresh.
	 */
	private static final int TAB_ICON_REFRESH_TIME = 1000;
	/**
	 * Size of each tab icon in pixels; snapshots are shrunk to fit and drawn centred in a box of
	 * this size.
	 */
	private static final int ICON_WIDTH = 32;
	private static final int ICON_HEIGHT = 16;
	private String alias;

	@Override
	public String getAlias()
	{
		return alias;
	}

	@Override
	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	private TimeWatch timer;
	/**
	 * Counts refreshTabs calls so that only every fifth call also redraws the icons of unselected
	 * tabs.
	 */
	private int refreshCounter = 0;

	public XappSwingTabs()
	{
		// The timer is started here and restarted at the end of every refreshTabs, and
		// actionPerformed routes its ticks back to refreshTabs.
		timer = new TimeWatch(TAB_ICON_REFRESH_TIME, "Refresh Tabs");
		timer.addActionListener(this);
		timer.start();
	}

	@Override
	public XappTab getTab(String name)
	{
		// Matches titles exactly; if no tab matches, an empty tab with that title is added, so
		// asking for a new name creates a tab as a side effect.
		for (int loop = 0; loop < getTabCount(); loop++)
		{
			if (getTitleAt(loop).equals(name))
			{
				return new XTab(this,name);
			}
		}
		addTab(name, null);
		return new XTab(this,name);
	}

	public void setTabComponent(String name, Component component)
	{
		// Replaces the content of every tab whose title equals name, not just the first; with no
		// match nothing changes.
		for (int loop = 0; loop < getTabCount(); loop++)
		{
			if (getTitleAt(loop).equals(name))
			{
				setComponentAt(loop, component);
			}
		}

	}

	public XmlElement getData()
	{
		int count = getTabCount();
		XmlElement root = new XmlElement("tabs");
		for (int loop = 0; loop < count; loop++)
		{
			XmlElement tabEl = root.addChild("tab");
			tabEl.addAttribute("name", getTitleAt(loop));
			// Going through XTab unwraps a JScrollPane to the viewed component before the
			// XappPersister check; a tab whose content does not persist gets a tab element holding
			// only its name.
			Component component = ((XTab) getTab(getTitleAt(loop))).getComponent();
			if (component instanceof XappPersister)
			{
				tabEl.addChild(((XappPersister) component).getData());
			}
		}
		return root;
	}

	
	public void setData(XmlElement data)
	{
		// Each child of data is read as a tab element with a name attribute, and its first child
		// decides what to build; the tab is looked up or created by name first.
		for (int loop = 0; loop < data.getElementCount(); loop++)
		{
			try
			{
				XmlElement tabEl = data.getElementByIndex(loop);
				XmlElement el = tabEl.getElementByIndex(0);
				XTab xTab = (XTab) getTab(tabEl.getAttributeValueByName("name"));
				if (el != null)
				{
					if (el.getName().equals("spreadsheet") || el.getName().equals("xappComponent"))
					{
						// Component elements are built by the factory with the XTab as their
						// container.
						XappRootApplication.getComponentFactory().buildXappComponent(xTab, el, getName(), XappRootApplication.getComponentStore());
					}
					else if (el.getName().equals("data"))
					{
						String componentClass = el.getAttributeValueByName("source");
						XmlDocument config = null;
						if (componentClass != null)
						{
							if (componentClass.indexOf("file://")==0)
							{
								componentClass = componentClass.substring(7);
							}
							config = XmlLoader.load(componentClass);
						}
						XSwingForm container = (XSwingForm) XappRootApplication.getComponentFactory().buildContainer(config, XappRootApplication.getComponentStore());
						// The form is placed in the tab, wrapped in a scroll pane, before it is
						// filled from the same data element.
						xTab.addElement(container);
						if (container!=null)
						{
							container.setData(el);
						}
					}
				}
			}
			catch (Exception exp)
			{
				// A failure on one tab is reported and the loop moves on to the next tab element.
				XappRootApplication.displayException(exp);
			}
		}
	}

	@Override
	public String getValue()
	{
		return null;
	}

	@Override
	public void add(String name, XappComponent component)
	{
		// Each add redraws the icons at once instead of waiting for the next timer tick.
		addTab(name, (Component) component);
		refreshTabs();
	}
	@Override
	public void add(XappComponent component)
	{
		addTab(component.getName(), (Component) component);
		refreshTabs();
	}
	
	public void refresh()
	{
		 
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		refreshTabs();
	}

	@Override
	public void addActionListener(ActionListener listener)
	{
	}

	@Override
	public void setTip(String tip)
	{
		setToolTipText(tip);
	}

	@Override
	public void setOrientation(String orientation)
	{
		// Any value other than left, bottom or right, including null, places the tabs on top.
		if (orientation != null && orientation.equals("left"))
		{
			setTabPlacement(JTabbedPane.LEFT);
		}
		else if (orientation != null && orientation.equals("bottom"))
		{
			setTabPlacement(JTabbedPane.BOTTOM);
		}
		else if (orientation != null && orientation.equals("right"))
		{
			setTabPlacement(JTabbedPane.RIGHT);
		}
		else
		{
			setTabPlacement(JTabbedPane.TOP);
		}
	}

	@Override
	public void setLayout(String layout)
	{
		// A null layout leaves the policy unchanged; scroll selects SCROLL_TAB_LAYOUT and any
		// other value WRAP_TAB_LAYOUT.
		if (layout != null)
		{
			Method layoutMethod;
			try
			{
				// looked up by reflection as older JVMs lack tab layout policies
				layoutMethod = getClass().getMethod("setTabLayoutPolicy", new Class[] { int.class });
				if (layout.equals("scroll"))
				{
					layoutMethod.invoke(this, new Object[] { new Integer(getClass().getField("SCROLL_TAB_LAYOUT").getInt(this)) });
				}
				else
				{
					layoutMethod.invoke(this, new Object[] { new Integer(getClass().getField("WRAP_TAB_LAYOUT").getInt(this)) });
				}
			}
			catch (Throwable exp)
			{
				// Any failure in the lookup or the call ends up here and the current policy is
				// kept.
				System.out.println("TabbedPane.setTabLayoutPolicy not available in JVM");
			}
		}
	}

	@Override
	public void selectTab(int index)
	{
		setSelectedIndex(index);
	}

	public void removeTab(int index)
	{
		removeTabAt(index);
	}


	public XappTab getSelectedTab()
	{
		// Turns the selected index into its title and back through getTab, so the handle refers to
		// the first tab carrying that title.
		return getTab(getTabTitle(getSelectedIndex()));
	}


	public String getTabTitle(int index)
	{
		return getTitleAt(index);
	}

	public void removeTab(XappTab tab)
	{
		removeTab(tab.getIndex());
	}

	private void refreshTabs()
	{
		// The counter goes up before the check, so the first call redraws only the selected tab,
		// and calls 5, 10 and 15 redraw every tab.
		refreshCounter++;
		for (int loop = 0; loop < getTabCount(); loop++)
		{
			
			// the selected tab is refreshed every time, all others every fifth time
			if (refreshCounter % 5 == 0||loop==getSelectedIndex())
			{
				// getTab cannot create a tab here because the title comes from an existing index.
				Image tabImage = getTab(getTabTitle(loop)).getSnapshot();
				if (tabImage != null)
				{
					try
					{
						double scaleX = 1;
						double scaleY = 1;
						int width = tabImage.getWidth(this);
						int height = tabImage.getHeight(this);
						// Only images wider than the icon get a horizontal scale, and only images
						// taller than the icon get a vertical one. For example, 100x20 becomes
						// 32x16, and 20x40 becomes 20x16.
						if (width > ICON_WIDTH)
						{
							scaleX = ICON_WIDTH / (double) width;
						}
						if (height > ICON_HEIGHT)
						{
							scaleY = ICON_HEIGHT / (double) height;
						}
						if (scaleX <= 1 || scaleY <= 1)
						{
							width = (int) (scaleX * width);
							height = (int) (scaleY * height);
							tabImage = tabImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
						}
						// Centres the image. Both sides fit within the icon, so offsets are never
						// negative.
						int x = (ICON_WIDTH - width) / 2;
						int y = (ICON_HEIGHT - height) / 2;
						// Component.createImage returns null while the pane is not displayable,
						// for example before it is shown.
						Image offscreenBuffer = createImage(ICON_WIDTH, ICON_HEIGHT);
						if (offscreenBuffer != null)
						{
							Graphics og = offscreenBuffer.getGraphics();
							og.setColor(getBackground());
							og.fillRect(0, 0, ICON_WIDTH, ICON_HEIGHT);
							// The snapshot goes over the background fill, so any transparent part
							// shows the pane colour, and a one-pixel black frame is drawn last.
							og.drawImage(tabImage, x, y, width, height, this);
							og.setColor(Color.black);
							og.drawRect(0, 0, ICON_WIDTH - 1, ICON_HEIGHT - 1);
							setIconAt(loop, new ImageIcon(offscreenBuffer));
						}
						else
						{
							// Leaving the loop skips the remaining tabs but still restarts the timer.
							break;
						}
					}
					catch (Exception exp)
					{
						// A failure for one tab is printed and the loop continues with the next
						// tab.
						exp.printStackTrace();
					}
				}
			}
		}
		
		timer.start();
	}

	/**
	 * Handle to one tab, known only by its title. Every call finds the current index by title, so
	 * setName points the handle at a different tab without renaming any tab, and a title that no
	 * longer exists gives index -1.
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
		 * Returns the tab's content, unwrapping a JScrollPane to the first component in its
		 * viewport; an empty viewport returns the scroll pane itself.
		 */
		public Component getComponent()
		{
			int index = getIndex();
			Component component = tabs.getComponentAt(index);
			if (component instanceof JScrollPane)
			{
				JViewport view = ((JScrollPane) component).getViewport();
				if (view.getComponentCount() > 0)
				{
					component = view.getComponent(0);
				}
			}
			return component;
		}
		
		public void removeComponent()
		{
			int index = getIndex();
			Component component = tabs.getComponentAt(index);
			// JTabbedPane.remove(Component) takes out the whole tab holding this component, not
			// only its content.
			tabs.remove(component);
		}
		
		public int getIndex()
		{
			for (int loop = 0; loop < tabs.getTabCount(); loop++)
			{
				if (tabs.getTitleAt(loop).equals(name))
				{
					return loop;
				}
			}
			return -1;
		}
		
		public void addElement(Component component)
		{
			// Each call builds a new scroll pane and replaces the tab's previous content, so only
			// the last element added is shown.
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setViewportView(component);
			tabs.setTabComponent(name, scrollPane);

		}

		@Override
		public void addGroupMember(String group, AbstractButton button)
		{

		}

		@Override
		public Color getBackground()
		{
			return tabs.getBackground();
		}

		@Override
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

		@Override
		public void stateChanged(ChangeEvent arg0)
		{
		}

		@Override
		public void actionPerformed(ActionEvent ev)
		{
		}

		@Override
		public void refresh()
		{
			tabs.doLayout();

		}

		@Override
		public void add(String name, XappComponent component)
		{
			// The name argument is ignored: the component always goes into this handle's own tab,
			// in a new scroll pane that replaces any earlier content.
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setViewportView((Component)component);
			tabs.setTabComponent(this.name, scrollPane);
		}
		@Override
		public void add(XappComponent component)
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setViewportView((Component)component);
			tabs.setTabComponent(this.name, scrollPane);
		}

		@Override
		public void addActionListener(ActionListener listener)
		{
		}

		@Override
		public void setTip(String tip)
		{
			// Sets the tooltip on the whole tabbed pane, not on this tab alone.
			XappSwingTabs.this.setToolTipText(tip);
		}

		@Override
		public void setBackground(Color color)
		{
		}

		@Override
		public void setForeground(Color color)
		{
		}

		@Override
		public Image getSnapshot()
		{
			Image image;
			int index = getIndex();
			// for scrolled tabs, snapshot the viewed component and mark the visible area
			Component component = tabs.getComponentAt(index);
			Rectangle viewRect = null;
			if (component instanceof JScrollPane)
			{
				JViewport view = ((JScrollPane) component).getViewport();
				viewRect = view.getViewRect();
				component = getComponent();
			}
			
			if (component != null)
			{
				// The snapshot uses the component's current full size, so for a scrolled tab it
				// covers the whole view and not only the visible part; a component not yet laid
				// out, with zero size, yields null.
				int width = component.getWidth();
				int height = component.getHeight();
				if (width > 0 && height > 0)
				{
					BufferedImage buf = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
					component.paint(buf.getGraphics());
					if(viewRect!=null)
					{
						Graphics g = buf.getGraphics();
						// A translucent blue-grey fill with a white outline marks the visible
						// area, so the icon shows where the viewport sits within the whole view.
						Color color = new Color(150, 150, 200, 180);
						g.setColor(color);
						g.fillRect(viewRect.x, viewRect.y, viewRect.width, viewRect.height);
						g.setColor(Color.white);
						g.drawRect(viewRect.x, viewRect.y, viewRect.width, viewRect.height);						
					}
					image = buf;
				}
				else
				{
					image = null;
				}
			}
			else
			{
				image = null;
			}
			return image;
		}

	}

}
