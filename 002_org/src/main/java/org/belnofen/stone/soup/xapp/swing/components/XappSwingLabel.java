/*
 * A read-only text area styled as a label, with the Metal menu background and white text. Tooltips
 * and action listeners are ignored.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.belnofen.stone.soup.grfx.FontHelper;
import org.belnofen.stone.soup.xapp.components.XappLabel;

public class XappSwingLabel extends JTextArea implements XappLabel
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
    
    public XappSwingLabel()
    {
        setBorder(null);
        setBackground(MetalLookAndFeel.getMenuBackground());
        setForeground(MetalLookAndFeel.getWhite());
        setEditable(false);
    }

    public String getData()
    {
        return getText();
    }

    /**
     * Sets the minimum width to 40 pixels more than the current width and keeps the current
     * height. For example, a label 100 wide gets a minimum width of 140. Before the first layout
     * the size is zero, which gives a minimum width of 40.
     */
    public void setData(String data)
    {
        setText(data);
        
        Dimension size = getSize();
        size.width += 40;
        
        setMinimumSize(size);
    }

    public void addActionListener(ActionListener listener)
    {
    }
    
    public void setTip(String tip)
    {
    }
    
    public void setEditable(boolean editable)
    {
    	super.setEditable(editable);
    }

	public void setFont(String type, String style, String size)
	{
		setFont(FontHelper.getFont(type,style,size));
	}
}
