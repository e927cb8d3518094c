/*
 * A Swing menu that shows its name as its text and keeps its data in the action command.
 * Editability maps to enabled state.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.belnofen.stone.soup.xapp.components.XappMenu;
import org.belnofen.stone.soup.xapp.components.XappMenuItem;

public class XappSwingMenu extends JMenu implements XappMenu
{
    private String alias;
    
    public String getAlias()
    {
        return alias;
    }
    
    public void setAlias(String alias)
    {
        this.alias = alias;
    }
    
    public void setName(String name)
    {
        super.setName(name);
        super.setText(name);
    }
    
    public void setTip(String tip)
    {
        setToolTipText(tip);
    }

    public String getData()
    {
        return getActionCommand();
    }

    public void setData(String data)
    {
        setActionCommand(data);
    }
    
    public void setEditable(boolean editable)
    {
        setEnabled(editable);
    }

    /**
     * Nested menus and items are added through casts to their Swing types, so only Swing
     * implementations can be passed.
     */
    public void add(XappMenu item)
    {
        add((JMenu)item);
    }

    public void add(XappMenuItem item)
    {
        add((JMenuItem)item);
    }
}
