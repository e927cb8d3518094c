/*
 * Adapts a Swing menu item to the XappMenuItem interface: the component name doubles as its
 * visible label, the action command carries its data, and editability maps to the enabled state.
 * Icons must be XappSwingImage instances, since setIcon unwraps them to an ImageIcon.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import javax.swing.JMenuItem;

import org.belnofen.stone.soup.xapp.components.XappImage;
import org.belnofen.stone.soup.xapp.components.XappMenuItem;

public class XappSwingMenuItem 
	extends JMenuItem
    implements XappMenuItem
{

	private String alias;

	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}	

	public void setName(String name)
    {
        super.setName(name);
        super.setText(name);
    }

    public String getData()
    {return this.getActionCommand();}

    public void setData(String data)
    {this.setActionCommand(data);}

    public void setEditable(boolean state)
    {this.setEnabled(state);}

    public void setIcon(XappImage icon)
    {this.setIcon(((XappSwingImage)icon).getImageIcon());}

	public void setTip(String tip) 
	{this.setToolTipText(tip);}    
}
