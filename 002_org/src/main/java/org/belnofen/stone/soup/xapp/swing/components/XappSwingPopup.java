/*
 * Builds a popup from an XML element and reports item selections to one receiver as XML messages.
 * init has the component factory fill a throwaway XappSwingMenu, then keeps only that menu's
 * JPopupMenu, so the items live in the popup while menuMap indexes them by key for setEnabled.
 * show places the popup relative to a parent component; hide closes it and drops the receiver, so
 * addReceiver must be called again before a later showing whose selections matter.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.XappSender;
import org.belnofen.stone.soup.xapp.components.XappMenu;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.containers.XappPopup;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappSwingPopup 
	implements ActionListener, XappSender, XappPopup
{
	private String alias;
    private String name;
    private JPopupMenu popup;
    /**
     * Keys of the built items, filled by the component factory during init.
     */
    private XappComponentStore menuMap;
    private XappReceiver receiver;

	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}	    
    
    public XappSwingPopup(XmlElement popup)
    {init(popup);}

    public void setName(String name)
    {this.name = name;}

    public String getName()
    {return name;}

    /**
     * Same shape as the menu bar's message but with root element "popup", e.g. a popup ctx and
     * item Copy with command copy give popup name ctx holding Copy with value copy; the receiver
     * must be set.
     */
    public void actionPerformed(ActionEvent ae)
    {
        XmlElement action = new XmlElement("popup");
        action.addAttribute("name",this.getName());
        action.addChild(((JMenuItem) ae.getSource()).getName()).addValue(ae.getActionCommand());
        receiver.receiveXappData(action);
    }

    private void init(XmlElement popup)
    {
        String name = popup.getAttributeValueByName("name");
        if(name != null)
            this.setName(name);

        menuMap = new XappComponentStore();

        // the menu is only built to obtain its popup
        XappMenu tempMenu = new XappSwingMenu();
        tempMenu.setName("Menu");

        XappRootApplication.getComponentFactory()
 	         .buildMenu(popup,this,tempMenu,menuMap);

        // getPopupMenu returns the menu's own popup, which already holds the built items, so the
        // menu object itself is not kept.
        this.popup = ((JMenu) tempMenu).getPopupMenu();
    }
    
    public void setEnabled(String name,boolean state)
    {
        JMenuItem component = (JMenuItem) menuMap.getXappComponent(name);
        if(component != null)
            component.setEnabled(state);
    }

    public void addReceiver(XappReceiver xr)
    {receiver = xr;}

    public void removeReceiver(XappReceiver xr)
    {receiver = null;}

    public void show(Component parent,int x,int y)
    {
        popup.show(parent,x,y);
        popup.repaint();
    }

    public void hide()
    {
    	popup.hide();
    	// Dropping the receiver here detaches whoever showed the popup.
    	receiver = null;
    	}
    
    /**
     * The container must also be an AWT Component, or the cast fails.
     */
    public void show(XappContainer parent,int x,int y)
    {show((Component) parent,x,y);}
    
	public void addActionListener(ActionListener listener) 
	{}

	public void setBackground(Color colour) {
		this.popup.setBackground(colour);
	}

	public void setForeground(Color colour) {
		this.popup.setForeground(colour);
	}

	public void setTip(String tip) 
	{popup.setToolTipText(tip);}
}
