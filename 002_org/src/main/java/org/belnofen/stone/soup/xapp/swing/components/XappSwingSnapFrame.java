/*
 * Tool bar that holds at most one Xapp component: each add and setComponent clears it first, so
 * the newest component replaces the old one. setComponent refuses a component that already has a
 * parent, reporting it through the root application's message display and hiding the bar instead.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToolBar;

import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.XappSnapFrame;

public class XappSwingSnapFrame 
	extends JToolBar
	implements XappSnapFrame
{

	private String alias;

	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}	

    public void add(XappComponent component)
    {
    	this.removeAll();
    	super.add((Component)component);
    }

    public void add(String location, XappComponent component)
    {
    	this.removeAll();
    	super.add((Component)component);
    }

    public void hide()
    {
        super.hide();
    }

    public void refresh()
    {
        this.doLayout();
    }

    public void setComponent(XappComponent toAdd)
    {
    	if(((Component)toAdd).getParent()!=null)
        {
            XappRootApplication.displayMessage(toAdd.getName()+" is already visible in "+((Component)toAdd).getParent().getName());
            this.hide();
        	return;
        }

        this.removeAll();
        super.add((Component)toAdd);
    }

	public void actionPerformed(ActionEvent event) 
	{}

	public void addActionListener(ActionListener listener) 
	{}

    /**
     * The layout pass comes first so a component swapped in while hidden is positioned when the
     * bar appears.
     */
    public void show()
    {
        this.doLayout();
        super.show();
    }

	public void setTip(String tip) 
	{}

	public void setTitle(String title) 
	{}
    
}
