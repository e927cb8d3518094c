/*
 * Adapts a Swing password field to the XappPasswordField interface with a lowered bevel border,
 * mapping size to column count and data to the field text. setEnabled is overridden to toggle
 * editability only, so the field keeps its enabled look while rejecting typing.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import javax.swing.JPasswordField;
import javax.swing.border.SoftBevelBorder;

import org.belnofen.stone.soup.xapp.components.XappPasswordField;

public class XappSwingPasswordField 
	extends JPasswordField
    implements XappPasswordField
{

	private String alias;

	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}	

	public XappSwingPasswordField()
    {this.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));}

    public void setSize(int size)
    {this.setColumns(size);}

    public String getData()
    {return this.getText();}

    public void setData(String text)
    {this.setText(text);}

	public void setTip(String tip) 
	{this.setToolTipText(tip);}

	public void setEnabled(boolean state) {
		this.setEditable(state);
	}
    
}
