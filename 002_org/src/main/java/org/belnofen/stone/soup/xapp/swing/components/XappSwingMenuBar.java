/*
 * Builds a Swing menu bar from an XML menubar element and reports menu actions as XML messages to
 * a single receiver. The constructor runs init, which registers the bar under "menuBar.<name>" and
 * passes each child element to addMenu. addMenu creates or reuses a menu by name, has the root
 * application's component factory fill it, and merges the bar's own menu store into the shared
 * component store. removeMenu undoes this item by item, deleting keys from both stores. A receiver
 * must be set with addReceiver before any action reaches actionPerformed, which forwards to it
 * without a check.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.XappSender;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.XappMenu;
import org.belnofen.stone.soup.xapp.components.XappMenuItem;
import org.belnofen.stone.soup.xapp.containers.XappMenuBar;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappSwingMenuBar
    extends JMenuBar
    implements ActionListener, XappSender, XappMenuBar
{
	private String alias;
    /**
     * Holds only this bar's menus and items under keys such as "menu.File" and "menuItem.Save";
     * setEnabled and setVisible look names up here.
     */
    private XappComponentStore menuStore;
    /**
     * Application-wide store passed in by the caller; addMenu merges menuStore into it and
     * removeMenu deletes matching keys from it.
     */
    private XappComponentStore componentStore;
    /**
     * Single message target; addReceiver replaces any earlier one.
     */
    private XappReceiver receiver;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}    
    
    public XappSwingMenuBar(XmlElement menubar, XappComponentStore components)
    {
        componentStore = components;
        init(menubar);
    }

    /**
     * Wraps the event as an action element named after the bar, holding a child named after the
     * source item whose value is the action command; e.g. an item Open with command open gives a
     * child Open holding open. The source must be a JMenuItem or a subclass, or the cast fails.
     */
    public void actionPerformed(ActionEvent ae)
    {
        XmlElement action = new XmlElement("action");
        action.addAttribute("name",this.getName());
        action.addChild(((JMenuItem) ae.getSource()).getName()).addValue(ae.getActionCommand());
        receiver.receiveXappData(action);
    }

    /**
     * menuStore must exist before the child loop, because addMenu writes into it; an unnamed bar
     * gets no "menuBar." key, and children that are not "menu" elements are dropped by addMenu.
     */
    private void init(XmlElement menubar)
    {
        menuStore = new XappComponentStore();
        String name = menubar.getAttributeValueByName("name");
        if(name != null)
        {
            this.setName(name);
            menuStore.addXappComponent("menuBar." + name,this);
        }
        for(int i = 0; i < menubar.getElementCount(); i++)
        {
            addMenu(menubar.getElementByIndex(i));
        }
    }

    /**
     * Linear search by component name that skips slots where getMenu(i) is null, such as a glue
     * filler, and unnamed menus; returns the first match or null.
     */
    public JMenu getMenu(String name)
    {
        for(int i = 0; i < this.getMenuCount(); i++)
        {
            if(this.getMenu(i) == null)
                continue;

            if(this.getMenu(i).getName() == null)
                continue;

            if(this.getMenu(i).getName().equals(name))
                return this.getMenu(i);
        }
        return null;
    }

    /**
     * Removes only the items listed in the given element, so a menu extended by several
     * definitions keeps items from the others; the menu itself goes only once nothing is left in
     * it.
     */
    public void removeMenu(XmlElement menu)
    {
        if(!menu.getName().equals("menu"))
            return;

        JMenu m = getMenu(menu.getAttributeValueByName("name"));

        if(m == null)
            return;

        for(int i = 0; i < menu.getElementCount(); i++)
        {
            XmlElement menuitem = menu.getElementByIndex(i);
            XappMenuItem xmi = 
                (XappMenuItem) menuStore.getXappComponent("menuItem." + menuitem.getAttributeValueByName("name")); 

            try
            {
                // Any NullPointerException from the removal is swallowed so the store cleanup
                // below still runs for that name.
                m.remove((JMenuItem) xmi);
            }
            catch(NullPointerException npe)
            { }

            menuStore.removeXappComponent("menuItem." + menuitem.getAttributeValueByName("name"));
            componentStore.removeXappComponent("menuItem." + menuitem.getAttributeValueByName("name"));
        }
        
        // getItem returns null for separators, so this strips them; decrementing i after a removal
        // makes the entry shifted into slot i get checked too. Without this, separators added by
        // addMenu would keep the count above zero.
        for(int i = 0; i < m.getItemCount(); i++)
        {
            if(m.getItem(i) == null)
                m.remove(i--);
        }
        
        // An emptied menu leaves the bar and both stores.
        if(m.getItemCount() == 0)
        {
            this.remove(m);
            menuStore.removeXappComponent("menu." + menu.getAttributeValueByName("name"));
            componentStore.removeXappComponent("menu." + menu.getAttributeValueByName("name"));
        }

        this.doLayout();
    }
    
    /**
     * A second element with an existing name reuses that menu and inserts a separator before its
     * new items, so several definitions can extend one menu.
     */
    public void addMenu(XmlElement menu)
    {
        if(!menu.getName().equals("menu"))
        {
            return;
        }
        
        String name = menu.getAttributeValueByName("name");
        JMenu jm = getMenu(name);
        
        if(jm == null)
        {
            jm = new XappSwingMenu();
            ((XappMenu)jm).setName(name);
            jm.setName(menu.getAttributeValueByName("name"));
            menuStore.addXappComponent("menu." + menu.getAttributeValueByName("name"),(XappMenu) jm);
        }
        else
            jm.addSeparator();
        
        // The command attribute becomes the action command when present; otherwise the name is
        // used, e.g. a menu File with no command sends "File".
        name = menu.getAttributeValueByName("command");
        if(name != null)
            jm.setActionCommand(name);
        else
            jm.setActionCommand(menu.getAttributeValueByName("name"));

        menuStore.addXappComponent("menu." + menu.getAttributeValueByName("name"),(XappComponent) jm);
        // Only the exact string "false" disables the menu; any other value or a missing attribute
        // leaves it enabled.
        name = menu.getAttributeValueByName("enabled");
        
        if(name != null && name.equals("false"))
        {
            jm.setEnabled(false);
        }
        
        // Item building is delegated to the root application's component factory, which receives
        // this bar, the menu and menuStore.
        XappRootApplication.getComponentFactory()
 	         .buildMenu(menu,this,(XappMenu) jm,menuStore);
        
        jm.addActionListener(this);

        // keep the Help menu right-aligned, after a glue filler
        if(getComponentCount() > 0 && "Help".equals(getComponent(getComponentCount() - 1).getName()))
        {
            // When Help is currently last, it and the filler before it are taken out, the new menu
            // is appended, then glue and Help are re-added, so Help stays at the right edge; e.g.
            // [File, glue, Help] plus Edit gives [File, Edit, glue, Help].
            Component help = getComponent(getComponentCount() - 1);
            Component naBox = getComponent(getComponentCount() - 2);
            remove(help);
            if(naBox instanceof Box.Filler)
                remove(naBox);
            this.add(jm);
            this.add(Box.createGlue());
            this.add(help);
        }
        else
        {
            // A Help menu arriving when Help is not yet last gets a glue filler in front of it,
            // which starts the right-aligned layout.
            if("Help".equals(jm.getName()))
            {
                this.add(Box.createGlue());
                this.add(jm);
            }
            else
            this.add(jm);
        }
        // Merging after every addition lets menus added after construction reach the shared store
        // as well.
        componentStore.addXappComponentStore(menuStore);
    }

    /**
     * name is a full store key such as "menuItem.Save" or "menu.File"; unknown keys are ignored.
     */
    public void setEnabled(String name,boolean state)
    {
        JMenuItem component = (JMenuItem) menuStore.getXappComponent(name);
        if(component != null)
            component.setEnabled(state);
    }

    public void addReceiver(XappReceiver xr)
    {
        receiver = xr;
    }

    public void removeReceiver(XappReceiver xr)
    {
        // Clears the receiver regardless of which receiver is passed.
        receiver = null;
    }

    public void setVisible(String name,boolean state)
    {
        JMenuItem component = (JMenuItem) menuStore.getXappComponent(name);
        if(component != null)
            component.setVisible(state);
    }

    public void refresh()
    {}

	/**
	 * Ignored; addMenu registers the bar itself as listener on each menu.
	 */
	public void addActionListener(ActionListener listener) 
	{}

	public void setTip(String tip) 
	{this.setToolTipText(tip);}
}
