/*
 * Wraps JSplitPane so the component framework can treat it as a split container: the top and
 * bottom panes are set through setTop and setBottom, and orientation comes from a string. The real
 * work is in doLayout, which centres the divider once the root application is initialised and both
 * panes have a nonzero combined size. The initialised flag records that this centring has been
 * done.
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

public class XappSwingSplitPane extends JSplitPane implements XappSplitPane
{
	private String alias;
	public String getAlias()
	{ return alias; }
	public void setAlias(String alias)
	{ this.alias = alias; }

	/**
	 * Set only after the divider has been centred; until then each layout pass tries again.
	 */
	private boolean initialised = false;
	
	public XappSwingSplitPane()
	{
	}
	
	public void add(String alias, XappComponent component)
	{
	}
	
	public void add(XappComponent component)
	{
	}
	
	/**
	 * Goes through the overridden doLayout, so a refresh can also trigger the first centring.
	 */
	public void refresh()
	{
		doLayout();
	}
	
	public void addActionListener(ActionListener listener)
	{
		
	}
	
	public void setTip(String tip)
	{
		setToolTipText(tip);
	}

	public void actionPerformed(ActionEvent arg0)
	{
	}
	
	public void setBottom(XappComponent bottom)
	{
		setBottomComponent((Component)bottom);
	}

	/**
	 * Only "horizontal" and "vertical" change anything; other strings are ignored, and a null
	 * string throws NullPointerException on the equals call.
	 */
	public void setOrientation(String orient)
	{
		if (orient.equals("horizontal"))
			setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		else if (orient.equals("vertical"))
			setOrientation(JSplitPane.VERTICAL_SPLIT);
	}
	
	public void setTop(XappComponent top)
	{
		setTopComponent((Component)top);
	}
	
	public void doLayout()
	{
		super.doLayout();
		// Runs only once the root application is initialised; layouts before that leave the flag
		// false and are ignored.
		if (!initialised)
		{
			if (XappRootApplication.isInitialised())
			{
				initialised = true;
				
				double size1 = 0, size2 = 0;
				Component c1 = getTopComponent();

				// Each pane is laid out, and if it is a JScrollPane its viewport's view is
				// unwrapped and laid out too, so the size read below is the content's size rather
				// than the scroll pane's.
				c1.doLayout();
				
				if (c1 instanceof JScrollPane)
				{
					JScrollPane sp = (JScrollPane)c1;
					c1 = sp.getViewport().getView();
				}
				c1.doLayout();
				
				Component c2 = getBottomComponent();
				c2.doLayout();

				if (c2 instanceof JScrollPane)
				{
					JScrollPane sp = (JScrollPane)c2;
					c2 = sp.getViewport().getView();
				}
				c2.doLayout();
			
				// Sizes are read along the split axis: widths for a horizontal split and heights
				// for a vertical one.
				if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
				{
					size1 = c1.getWidth();
					size2 = c2.getWidth();
				}
				else
				{
					size1 = c1.getHeight();
					size2 = c2.getHeight();
				}
				// The sizes only decide whether to centre the divider, not where it goes. If both
				// are 0, as when nothing has been sized yet, the flag is cleared so a later layout
				// retries.
				if ((size1 + size2) != 0)
					setDividerLocation(0.5);
				else
					initialised = false;
			}
		}
	}
}
