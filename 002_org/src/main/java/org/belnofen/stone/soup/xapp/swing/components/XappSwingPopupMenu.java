/*
 * Adapts a JPopupMenu to the XappPopupMenu interface so factory code can add Xapp menu items and
 * submenus; both add overloads cast to the Swing type and so need Swing-backed instances. Data and
 * editability have no meaning here: getData returns null and the setters do nothing.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.belnofen.stone.soup.xapp.components.XappMenu;
import org.belnofen.stone.soup.xapp.components.XappMenuItem;
import org.belnofen.stone.soup.xapp.components.XappPopupMenu;

public class XappSwingPopupMenu
	extends JPopupMenu
	implements XappPopupMenu
{
	private String alias;

	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}	
	
	public void add(XappMenuItem item)
    {
		super.add((JMenuItem) item);
	}
    
    public void add(XappMenu menu)
    {
        super.add((JMenu) menu);
    }
	
    public String getData() 
    {return null;}

	public void setData(String data) {}

	public void setEditable(boolean state) {}
	
	public void addActionListener(ActionListener listener) 
	{}
	
	public void setTip(String tip) 
	{this.setToolTipText(tip);}
}
