/*
 * Combo box that keeps a parallel list of KeyValuePair options in the order they were added, so
 * data can be read and set by each pair's value field instead of by index or display text.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.border.SoftBevelBorder;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.xapp.components.XappSelectionField;

public class XappSwingSelectionField 
	extends JComboBox
	implements XappSelectionField
{
	private String alias;

	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}	
	
	private Vector options = new Vector();

    /**
     * Assumes the look and feel puts the arrow button at child index 0; it gets a raised bevel
     * border.
     */
    public XappSwingSelectionField()
    {((JButton) this.getComponent(0)).setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));}

    public KeyValuePair[] getOptions()
    {return (KeyValuePair[]) options.toArray(new KeyValuePair[0]);}

    public boolean hasOptions()
    {
        if(options.size() == 0)
            return false;
        else
            return true;
    }

    public void addOption(KeyValuePair option)
    {
        options.add(option);
        super.addItem(option);
    }

    public void appendOptions(KeyValuePair[] options)
    {
        for(int i = 0; i < options.length; i++)
        {
            this.options.add(options[i]);
            super.addItem(options[i]);
        }
    }
    
    /**
     * Returns the selected pair's value, the toString of any other selected object, or an empty
     * string when nothing is selected.
     */
    public String getData()
    {
        Object selection = this.getSelectedItem();
        if(selection != null)
        {
            if(selection instanceof KeyValuePair)
                return ((KeyValuePair)this.getSelectedItem()).value;
            else
                return this.getSelectedItem().toString();
        }
        return "";
    }

    /**
     * Selects the option whose value equals data; if several match, the last one wins, and no
     * match leaves the selection as it was.
     */
    public void setData(String data)
    {
        for(int i = 0; i < options.size(); i++)
        {
            if(((KeyValuePair)options.elementAt(i)).value.equals(data))
                super.setSelectedIndex(i);
        }
    }

	public void setTip(String tip) {}
}
