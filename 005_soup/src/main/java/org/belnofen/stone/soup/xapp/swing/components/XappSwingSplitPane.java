/*
 * Wraps a Swing split pane as an Xapp split container whose two sides are set with setTop and
 * setBottom; the generic add methods do nothing. After the root application reports itself
 * initialised, the first layout measures both sides and places the divider at the middle.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.XappSplitPane;

public class XappSwingSplitPane extends JSplitPane
		implements XappSplitPane
{
	
	private String alias;
	
	@Override
	public String getAlias() { return alias; }
	@Override
	public void setAlias(String alias) { this.alias = alias; }
	
	@Override
	public void add(String name, XappComponent component)
	{
		
	}
	
	@Override
	public void add(XappComponent component)
	{
		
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
	public void setTip(String toolTip)
	{
		setToolTipText(toolTip);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		
	}

	@Override
	public void setBottom(XappComponent component)
	{
		setBottomComponent((Component) component);
	}

	/**
	 * Only "horizontal" and "vertical" change the orientation; other strings leave it unchanged.
	 */
	@Override
	public void setOrientation(String split)
	{
		if (split.equals("horizontal")) setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		else
		if (split.equals("vertical")) setOrientation(JSplitPane.VERTICAL_SPLIT);
	}

	@Override
	public void setTop(XappComponent component)
	{
		setTopComponent((Component)component);
	}
	
	/**
	 * Set once the divider has been placed, so that later layouts leave the divider where it is.
	 */
	private boolean initialised = false;
	
	/**
	 * Both top and bottom must be set before the first layout after the application is
	 * initialised, because each is dereferenced. A side that is a scroll pane is measured by its
	 * view rather than by the pane itself.
	 */
	@Override
	public void doLayout()
	{
		super.doLayout();
		if (!initialised && XappRootApplication.isInitialised())
		{
			initialised = true;
			double v1 = 0, v2 = 0;
			Component top = getTopComponent();
			top.doLayout();
			if (top instanceof JScrollPane)
				top = ((JScrollPane)top).getViewport().getView();
			top.doLayout();
			
			Component bottom = getBottomComponent();
			bottom.doLayout();
			if (bottom instanceof JScrollPane)
				bottom = ((JScrollPane)bottom).getViewport().getView();
			bottom.doLayout();

			if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
			{
				v1 = top.getWidth();
				v2 = bottom.getWidth();
			}
			else
			{
				v1 = top.getHeight();
				v2 = bottom.getHeight();
			}
			// If both sides measure zero along the split axis, the flag resets so that a later
			// layout tries again. Otherwise the divider goes to half the available space.
			if (v1+v2 != 0) setDividerLocation(0.5);
			else
				initialised = false;
			
		}
	}
	
}
