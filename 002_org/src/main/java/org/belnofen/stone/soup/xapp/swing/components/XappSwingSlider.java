/*
 * JSlider adapter driven by strings: data, minimum and maximum are parsed as integers, and each
 * bound change recomputes tick spacing so labels and ticks follow the range. The constructor turns
 * on labels, ticks and track and sets a 400 by 20 minimum size.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JSlider;
import javax.swing.border.SoftBevelBorder;

import org.belnofen.stone.soup.xapp.components.XappSlider;

public class XappSwingSlider 
	extends JSlider
	implements XappSlider
{
	private String alias;

	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}	
	
	public XappSwingSlider()
    {
        this.setMinimumSize(new Dimension(400,20));

        this.setPaintLabels(true);
        this.setPaintTicks(true);
        this.setPaintTrack(true);

        this.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
    }

    public String getData()
    {return new StringBuffer().append("").append(this.getValue()).toString();}

    /**
     * Null or non-numeric text throws NumberFormatException.
     */
    public void setData(String number)
    {this.setValue(Integer.parseInt(number));}

    public void setEditable(boolean state)
    {this.setEnabled(state);}

    public void setOrientation(String str)
    {
        int o = 0;
        if(str != null && str.equals("vertical"))
            o = 1;
        this.setOrientation(o);
    }

    /**
     * size sets the minimum length along the current orientation and keeps the current actual
     * height or width for the other side, so orientation should be set first.
     */
    public void setSize(int size)
    {
        if(this.getOrientation() == HORIZONTAL)
            this.setMinimumSize(new Dimension(size,this.getHeight()));
        else
            this.setMinimumSize(new Dimension(this.getWidth(),size));
    }

	public void addActionListener(ActionListener listener) 
	{}

	public void setTip(String tip) 
	{this.setToolTipText(tip);}

	public void setMaximum(String maximum) {
		this.setMaximum(Integer.parseInt(maximum));
        this.setTicks();
	}

	public void setMinimum(String minimum) {
		this.setMinimum(Integer.parseInt(minimum));
        this.setTicks();
	}

	/**
	 * Minor ticks every tenth of the range, major every fifth, rounded down by integer division;
	 * e.g. 0 to 100 gives 10 and 20.
	 */
	private void setTicks()
    {
        this.setMinorTickSpacing((this.getMaximum()-this.getMinimum())/10);
        this.setMajorTickSpacing((this.getMaximum()-this.getMinimum())/5);
    }
    
}
