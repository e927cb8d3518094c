/*
 * Presents a sub-application inside a tool bar that also serves as its application frame: one
 * container fills the centre, and the menu bar's menus are offered as a right-click popup.
 * setXappMenuBar builds that popup and registers this frame as a container listener on the menu
 * bar, so componentAdded and componentRemoved keep the popup in step afterwards. Dialog methods
 * split messages on newlines before handing them to JOptionPane. When a recorder is set, painting
 * is routed through it for screen capture.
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

public class XappSwingSubApplicationFrame
		extends JToolBar
		implements XappApplicationFrame,
				ContainerListener
{
	private XappSwingMenuBar menuBar;
	private JPopupMenu popup;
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

	public XappSwingSubApplicationFrame()
	{
		// JToolBar stores this string as the component name, so getTitle returns "untitled" until
		// setTitle is called.
		super("untitled");
		setLayout(new BorderLayout());
	}

	@Override
	public boolean destroy(Object source)
	{
		// A frame source resolves its own root application; any other source, including null,
		// falls back to the default root.
		if (source instanceof XappApplicationFrame)
		{
			return XappRootApplication.getRoot((XappApplicationFrame) source).destroy();
		}
		else
		{
			return XappRootApplication.getRoot().destroy();
		}
	}

	@Override
	public void dispose()
	{}

	private ScreenCapture recorder;

	public void setRecorder(ScreenCapture recorder)
	{
		this.recorder = recorder;
	}

	@Override
	public void paint(Graphics grfx)
	{
		if (recorder == null)
		{
			super.paint(grfx);
			return;
		}

		// The recorder may hand back a different Graphics, such as an off-screen image, and
		// postPaint then copies the result to the screen.
		grfx = recorder.prePaint(grfx, getWidth(), getHeight());
		super.paint(grfx);
		recorder.postPaint(this);
	}

	@Override
	public XappMenuBar getXappMenuBar()
	{
		return menuBar;
	}

	@Override
	public void setBackgroundColor(Color color)
	{
		setBackground(color);
	}

	@Override
	public void setForegroundColor(Color color)
	{
		setForeground(color);
	}

	@Override
	public void setXappMenuBar(XappMenuBar newMenuBar)
	{
		// Detach from the old menu bar first, or its later changes would still be mirrored into
		// the new popup.
		if (menuBar != null) menuBar.removeContainerListener(this);
		menuBar = (XappSwingMenuBar) newMenuBar;
		// Rebuild the popup menu each time this is set.
		menuBar.addContainerListener(this);
		popup = new JPopupMenu();
		// A component has only one parent, so adding a menu to the popup takes it out of the menu
		// bar and shrinks getMenuCount; the index advances only past null entries.
		for (int loop = 0; loop < menuBar.getMenuCount();)
		{
			JMenu menu = menuBar.getMenu(loop);
			if (menu == null) loop++;
			else popup.add(menu);
		}
		setComponentPopupMenu(popup);
	}

	@Override
	public void setContainer(XappContainer container)
	{
		// Removing every child first leaves exactly one container in the centre.
		while (getComponentCount() > 0)
		{
			remove(0);
		}
		add((Container) container, BorderLayout.CENTER);
	}

	@Override
	public boolean askForConfirmation(String message)
	{
		String[] messageLines;
		// Each line becomes a separate array entry, which JOptionPane shows as stacked rows, e.g.
		// "a\nb" gives two rows.
		messageLines = StringArrayHelper.parseFields(message, '\n');
		// No, Cancel and closing the dialog all count as false.
		if (JOptionPane.showConfirmDialog(this, messageLines) == JOptionPane.YES_OPTION)
		{
			return true;
		}
		return false;
	}

	@Override
	public void showError(String message)
	{
		String[] messageLines;
		messageLines = StringArrayHelper.parseFields(message, '\n');
		JOptionPane.showMessageDialog(this, messageLines, "Error", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void showMessage(String message)
	{
		String[] messageLines;
		messageLines = StringArrayHelper.parseFields(message, '\n');
		JOptionPane.showMessageDialog(this, messageLines, "", JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public String askForValue(String query, String value)
	{
		// Returns null when the user cancels.
		return JOptionPane.showInputDialog(this, query, value);
	}

	@Override
	public String askForSelection(String query, String title, String[] options, String value)
	{
		return (String) JOptionPane.showInputDialog(this, query, title, JOptionPane.INFORMATION_MESSAGE,
				null, options, value);
	}

	@Override
	public void refresh()
	{
		invalidate();
		doLayout();
	}

	@Override
	public String getValue()
	{
		return null;
	}

	@Override
	public void setTitle(String title)
	{
		setName(title);
	}

	@Override
	public String getTitle()
	{
		return getName();
	}

	@Override
	public void addActionListener(ActionListener actionListener)
	{}

	@Override
	public void setTip(String text)
	{}

	@Override
	public void actionPerformed(ActionEvent e)
	{}

	@Override
	public void add(String name, XappComponent component)
	{
		// The name is ignored; the component goes to the centre like any other.
		add(component);
	}

	@Override
	public void add(XappComponent component)
	{
		add((Component) component, BorderLayout.CENTER);
	}

	@Override
	public void setTheme(XmlElement xTheme)
	{
		try
		{
			// An xScheme is converted to theme form first, since XappTheme is built from the
			// converted element.
			if (xTheme.getName().equals("xScheme"))
			{
				xTheme = XappSchemeToXappThemeConverter.convert(xTheme);
			}
			XappTheme theme = new XappTheme(xTheme);
			MetalLookAndFeel laf = new MetalLookAndFeel();
			// The theme is set before the look and feel is installed so that the new look and feel
			// uses it.
			MetalLookAndFeel.setCurrentTheme(theme);
			UIManager.setLookAndFeel(laf);
		}
		catch (Exception e)
		{
			XappRootApplication.displayException(e);
		}
	}

	@Override
	public void componentAdded(ContainerEvent e)
	{
		popup.add(e.getChild());
	}

	@Override
	public void componentRemoved(ContainerEvent e)
	{
		popup.remove(e.getChild());
	}
}
