/*
 * Adapts a JScrollPane to the XappScrollPane interface: either add overload replaces the
 * viewport's single view rather than adding beside it, and setBars maps a word to scrollbar
 * policies for both axes.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.XappScrollPane;

public class XappSwingScrollPane 
	extends JScrollPane
	implements XappScrollPane
{
	private String alias;

	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}	
	
	/**
	 * Gives initial bounds of 200 by 100; a parent layout may still resize it.
	 */
	public XappSwingScrollPane()
    {this.setSize(new Dimension(200,100));}

    /**
     * constraints is ignored; the component becomes the sole viewport view, so a second add
     * replaces the first.
     */
    public void add(String constraints,XappComponent component)
    {this.setViewportView((Component) component);}
    
    public void add(XappComponent component)
    {this.getViewport().setView((Component) component);}

    public void refresh()
    {this.doLayout();}

	public void addActionListener(ActionListener listener) 
	{}

	public void actionPerformed(ActionEvent event) 
	{}

	public void setTip(String tip) 
	{this.setToolTipText(tip);}

	/**
	 * Words map to policies: null, empty or "asRequired" shows each bar only when needed;
	 * "horizontal" always shows the horizontal bar and hides the vertical one; "vertical" does the
	 * reverse; "both" always shows both; "none" hides both. Any other word leaves the current
	 * policies unchanged.
	 */
	public void setBars(String bars) {
		
		if(bars == null || bars.length()==0 || bars.equals("asRequired"))
        {
            this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);    
        }
		else if(bars.equals("horizontal"))
        {
            this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        }
		else if(bars.equals("vertical"))
        {
            this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }
		else if(bars.equals("both"))
        {
            this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        }
		else if(bars.equals("none"))
        {
            this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);            
        }
			
	}
    
}
