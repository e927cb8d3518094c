/*
 * Wraps a Swing toolbar as an Xapp snap frame that holds one component at a time, because each add
 * and setComponent clears the toolbar first. setComponent refuses a component that is already
 * placed in another container. It reports this through the root application's message display and
 * hides this frame instead.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToolBar;

import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.XappSnapFrame;

public class XappSwingSnapFrame extends JToolBar
		implements XappSnapFrame
{
	
	private String alias;
	
	@Override
	public String getAlias() { return alias; }
	@Override
	public void setAlias(String alias) { this.alias = alias; }
	
	@Override
	public void add(XappComponent component)
	{
		removeAll();
		super.add((Component) component);
	}
	
	/**
	 * The name is ignored; this behaves like add(component).
	 */
	@Override
	public void add(String name, XappComponent component)
	{
		removeAll();
		super.add((Component) component);
	}
	
	@Override
	public void refresh()
	{
		doLayout();
	}

	@Override
	public void setComponent(XappComponent component)
	{
		if (((Component)component).getParent() != null)
		{
			XappRootApplication.displayMessage
				(component.getName()+" is already visible in "
					+((Component)component).getParent().getName());
			hide();
		}
		else
		{
			removeAll();
			super.add((Component) component);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		
	}

	@Override
	public void addActionListener(ActionListener actionListener)
	{
		
	}

	/**
	 * Lays out before showing, so the current component is placed when the frame appears.
	 */
	@Override
	public void show()
	{
		doLayout();
		super.show();
	}

	@Override
	public void setTip(String text)
	{
		
	}

	@Override
	public void hide()
	{
		super.hide();
	}

	@Override
	public void setTitle(String title)
	{
		
	}
	
}
