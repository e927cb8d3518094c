/*
 * Wraps a Swing slider as an Xapp slider that exchanges its value as a decimal string and takes
 * orientation, size and range as text. Setting either bound recomputes the tick spacing from the
 * current range.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JSlider;
import javax.swing.border.SoftBevelBorder;

import org.belnofen.stone.soup.xapp.components.XappSlider;

public class XappSwingSlider extends JSlider
		implements XappSlider
{
	
	private String alias;
	
	@Override
	public String getAlias() { return alias; }
	@Override
	public void setAlias(String alias) { this.alias = alias; }
	
	public XappSwingSlider()
	{
		super();
		setMinimumSize(new Dimension(400,20));
		setPaintLabels(true);
		setPaintTicks(true);
		setPaintTrack(true);
		setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
	}

	@Override
	public String getData()
	{
		return ""+getValue();
	}

	/**
	 * Integer.parseInt throws NumberFormatException for non-numeric text, and the exception
	 * reaches the caller.
	 */
	@Override
	public void setData(String value)
	{
		setValue(Integer.parseInt(value));
	}

	@Override
	public void setEditable(boolean state)
	{
		setEnabled(state);
	}

	@Override
	public void setOrientation(String orientation)
	{
		int orientationValue = JSlider.HORIZONTAL;
		if (orientation != null && orientation.equals("vertical")) orientationValue = JSlider.VERTICAL;
		setOrientation(orientationValue);
	}

	/**
	 * Sets only the minimum size along the current orientation and keeps the present extent on the
	 * other axis, so call this after setOrientation.
	 */
	@Override
	public void setSize(int size)
	{
		if (getOrientation() == HORIZONTAL) setMinimumSize(new Dimension(size,getHeight()));
		else setMinimumSize(new Dimension(getWidth(),size));
	}

	@Override
	public void addActionListener(ActionListener actionListener)
	{
	}

	@Override
	public void setTip(String toolTip)
	{
		setToolTipText(toolTip);
	}
	
	@Override
	public void setMaximum(String value)
	{
		setMaximum(Integer.parseInt(value));
		setTicks();
	}
	@Override
	public void setMinimum(String value)
	{
		setMinimum(Integer.parseInt(value));
		setTicks();
	}
	/**
	 * Minor ticks fall every tenth of the range and major ticks every fifth, by integer division.
	 * A range of 0 to 100 gives 10 and 20, while a range of 4 gives 0 for both.
	 */
	private void setTicks()
	{
		setMinorTickSpacing((getMaximum()-getMinimum())/10);
		setMajorTickSpacing((getMaximum()-getMinimum())/5);
	}
	
}
