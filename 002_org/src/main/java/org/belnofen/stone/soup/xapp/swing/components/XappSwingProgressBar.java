/*
 * Wraps a JProgressBar so string data can drive it: numeric text sets the value, any other text
 * becomes a label on an indeterminate bar. dataText remembers the label setData last placed, so a
 * later numeric value clears only that label and not a title set separately. Minimum, maximum and
 * orientation also arrive as strings.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JProgressBar;
import javax.swing.border.SoftBevelBorder;

import org.belnofen.stone.soup.xapp.components.XappProgressBar;

public class XappSwingProgressBar 
	extends JProgressBar
	implements XappProgressBar
{
	private String alias;

	private String dataText;

	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}	
	
	public XappSwingProgressBar()
    {
        this.setStringPainted(true);
        this.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
    }

    /**
     * Only "vertical" gives 1, JProgressBar's VERTICAL; null or anything else gives 0, HORIZONTAL.
     */
    public void setOrientation(String orientation)
    {
        int o = 0;
        if(orientation != null && orientation.equals("vertical"))
            o = 1;
        this.setOrientation(o);
    }
    
    /**
     * Sets the preferred width only; the height stays at the current preferred height.
     */
    public void setSize(int size)
    {
        Dimension size2 = new Dimension(size ,this.getPreferredSize().height);
        this.setPreferredSize(size2);
    }
    
	public void addActionListener(ActionListener listener) 
	{}

	public void setTip(String tip) 
	{this.setToolTipText(tip);}

	public void setTitle(String string) 
	{
		
		// An empty title also turns off string painting, so no percentage is drawn; a non-empty
		// title does not turn it back on.
		if(string.length()==0)
		{this.setStringPainted(false);this.setString(string);}
		else
		{this.setString(string);}
		
	}
	
    public String getData()
    {return new StringBuffer().append("").append(this.getValue()).toString();}
    
    public void setData(String data)
    {
        // Null or empty data stops the indeterminate animation but leaves value and label as they
        // are.
        if(data == null || data.length() == 0)
        {
            this.setIndeterminate(false);
            return;
        }
        
        // non-numeric data is shown as text on an indeterminate bar
        try
        {
            this.setValue(Integer.parseInt(data));
            this.setIndeterminate(false);
            // Example: setData("Loading") shows Loading; setData("40") then sets value 40 and, as
            // the string is still Loading, resets it to null so the percentage shows again.
            if(dataText != null && dataText.equals(this.getString()))
            {this.setString(null);}
            dataText = null;
        }
        catch(NumberFormatException nfe)
        {
            this.setTitle(data);
            dataText = data;
            this.setIndeterminate(true);
        }
    }
    
 	public void setEditable(boolean state) {
		
	}
    
    public void setMaximum(String max)
    {
    	// Null or empty bounds are ignored; other non-numeric text throws NumberFormatException.
    	if(max==null || max.length()==0)
    	{return;}
    	
        this.setMaximum(Integer.parseInt(max));
    }
    
    public void setMinimum(String min)
    {
    	if(min==null || min.length()==0)
    	{return;}

    	this.setMinimum(Integer.parseInt(min));
    }
  
}
