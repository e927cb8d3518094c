/*
 * Wraps a Swing scroll pane as an Xapp scroll container that shows one child at a time through its
 * viewport. It carries a settable alias and maps a text keyword onto the two scroll bar policies.
 * Adding a component replaces the current viewport view, and refresh only reruns this pane's
 * layout.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;

import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.XappScrollPane;

public class XappSwingScrollPane extends JScrollPane
		implements XappScrollPane
{
	
	private String alias;
	
	@Override
	public String getAlias() { return alias; }
	@Override
	public void setAlias(String alias) { this.alias = alias; }
	
	/**
	 * Gives the pane an initial size of 200 by 100 pixels.
	 */
	public XappSwingScrollPane()
	{
		setSize(new Dimension(200,100));
	}
	
	/**
	 * The name is ignored; like the single-argument add, the component replaces the viewport view
	 * instead of being appended.
	 */
	@Override
	public void add(String name, XappComponent component)
	{
		setViewportView((Component) component);
	}
	
	@Override
	public void add(XappComponent component)
	{
		getViewport().setView((Component) component);
	}
	
	@Override
	public void refresh()
	{
		doLayout();
	}

	@Override
	public void addActionListener(ActionListener actionListener)
	{
		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		
	}

	@Override
	public void setTip(String text)
	{
		setToolTipText(text);
	}
	/**
	 * Null, empty or "asRequired" shows each bar only when needed. "horizontal" and "vertical"
	 * force that bar on and the other off, and "both" and "none" set both bars. Any other string
	 * leaves both policies unchanged.
	 */
	@Override
	public void setBars(String bars)
	{
		if (bars == null || bars.length() == 0 || bars.equals("asRequired"))
		{
			setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
			setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);
		}
		else
		if (bars.equals("horizontal"))
		{
			setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);
			setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_ALWAYS);
		}
		else
		if (bars.equals("vertical"))
		{
			setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
			setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
		}
		else
		if (bars.equals("both"))
		{
			setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
			setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_ALWAYS);
		}
		else
		if (bars.equals("none"))
		{
			setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);
			setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
		}
	}
	
}
