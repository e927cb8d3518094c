/*
 * Acts as an application frame hosted inside a JToolBar with a BorderLayout, whose centre holds a
 * single content container swapped in by setContainer. The menu bar set through setXappMenuBar is
 * mirrored into a right-click popup, and the ContainerListener methods keep that popup in step as
 * menus are added to or removed from the bar. Dialog requests go to JOptionPane, the title is
 * stored as the component name, and an optional ScreenCapture recorder redirects painting.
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

public class XappSwingSubApplicationFrame extends JToolBar
	implements XappApplicationFrame, ContainerListener
{
	private XappSwingMenuBar menuBar;
	private JPopupMenu popup;
	
	private String alias;	
	public String getAlias()
	{ return alias; }
	public void setAlias(String alias)
	{ this.alias = alias; }

	/**
	 * When set, paint draws through the recorder's prePaint/postPaint pair.
	 */
	private ScreenCapture recorder;

	public XappSwingSubApplicationFrame()
	{
		super("untitled");
		setLayout(new BorderLayout());
	}
	
	/**
	 * A frame parent destroys its own root application; any other parent destroys the default
	 * root.
	 */
	public boolean destroy(Object parent)
	{
		if (parent instanceof XappApplicationFrame)
			return XappRootApplication.getRoot((XappApplicationFrame)parent).destroy();
		else
			return XappRootApplication.getRoot().destroy();
	}

	public void dispose()
	{
	}

	public void setRecorder(ScreenCapture recorder)
	{
		this.recorder = recorder;
	}
	
	public void paint(Graphics g)
	{
		if (recorder == null)
			super.paint(g);
		else
		{
			Graphics bufG = recorder.prePaint(g, getWidth(), getHeight());
			super.paint(bufG);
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
	
	public void setXappMenuBar(XappMenuBar menuBar)
	{
		// The old bar's listener is removed first, so its later changes no longer reach the new
		// popup.
		if (this.menuBar != null) this.menuBar.removeContainerListener(this);
		this.menuBar = (XappSwingMenuBar)menuBar;
		this.menuBar.addContainerListener(this);
		popup = new JPopupMenu();
		// Walking backwards and inserting each menu at index 0 keeps the menus in the bar's order.
		for (int m = this.menuBar.getMenuCount() - 1; m >= 0; m--)
		{
			JMenu menu = this.menuBar.getMenu(m);
			if (menu != null) popup.insert(menu, 0);
		}
		setComponentPopupMenu(popup);
	}
	
	/**
	 * All current children are removed, so the frame holds only the new container at its centre.
	 */
	public void setContainer(XappContainer container)
	{
		while (getComponentCount() > 0)
			remove(0);
		
		add((Container)container, BorderLayout.CENTER);
	}

	public boolean askForConfirmation(String question)
	{
		// The default confirm dialog has Yes, No and Cancel buttons, and OK_OPTION has the same
		// value as YES_OPTION, so only Yes gives true. The text goes through parseFields with a
		// newline separator before it is shown.
		if (JOptionPane.showConfirmDialog(this, StringArrayHelper.parseFields(question, '\n')) == JOptionPane.OK_OPTION)
			return true;
		else
			return false;
	}

	public void showError(String error)
	{
		JOptionPane.showMessageDialog(this, StringArrayHelper.parseFields(error, '\n'), "Error", JOptionPane.ERROR_MESSAGE);
	}

	public void showMessage(String message)
	{
		JOptionPane.showMessageDialog(this, StringArrayHelper.parseFields(message, '\n'), "", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * JOptionPane returns null when the dialog is cancelled.
	 */
	public String askForValue(String question, String defaultValue)
	{
		return JOptionPane.showInputDialog(this, question, defaultValue);
	}

	public String askForSelection(String question, String title, String[] options, String defaultValue)
	{
		return (String)JOptionPane.showInputDialog(this, question, title, JOptionPane.INFORMATION_MESSAGE, null, options, defaultValue);
	}

	public void refresh()
	{
		invalidate();
		doLayout();
	}

	public String getValue()
	{
		return null;
	}

	/**
	 * The title is kept as the component name, and getTitle reads it back from there.
	 */
	public void setTitle(String title)
	{
		setName(title);
	}
	
	public String getTitle()
	{
		return getName();
	}
	
	public void addActionListener(ActionListener listener)
	{
		
	}
	
	public void setTip(String tip)
	{
	}

	public void actionPerformed(ActionEvent arg0)
	{
	}
	
	public void add(String alias, XappComponent component)
	{
		add(component);
	}
	
	public void add(XappComponent component)
	{
		add((Component)component, BorderLayout.CENTER);
	}
	
	/**
	 * An "xScheme" element is converted to a theme first. The Metal theme is set before the look
	 * and feel is installed so the new theme takes effect, and any failure is shown through
	 * displayException.
	 */
	public void setTheme(XmlElement theme)
	{
		try
		{
			if (theme.getName().equals("xScheme"))
				theme = XappSchemeToXappThemeConverter.convert(theme);
			XappTheme xt = new XappTheme(theme); 
			MetalLookAndFeel laf = new MetalLookAndFeel();
			MetalLookAndFeel.setCurrentTheme(xt);
			UIManager.setLookAndFeel(laf);
		}
		catch (Exception e)
		{
			XappRootApplication.displayException(e);
		}
	}
	
	/**
	 * The popup only exists once setXappMenuBar has run, and that method is the only place this
	 * listener is registered.
	 */
	public void componentAdded(ContainerEvent e)
	{
		popup.add(e.getChild());
	}
	
	public void componentRemoved(ContainerEvent e)
	{
		popup.remove(e.getChild());
	}
}
