/*
 * Swing text field whose data is its plain text, drawn with a lowered soft bevel border.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import javax.swing.JTextField;
import javax.swing.border.SoftBevelBorder;

import org.belnofen.stone.soup.xapp.components.XappTextField;

/**
 * The swing implementation of a xapp text field.
 */
public class XappSwingTextField extends JTextField implements XappTextField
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

	public XappSwingTextField()
	{
		setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
	}

	/**
	 * The size here is a width in columns, not in pixels.
	 */
	public void setSize(int size)
	{
		setColumns(size);
	}
	public String getData()
	{
		return getText();
	}

	public void setData(String data)
	{
		setText(data);
	}
	
	public void setTip(String tip)
	{
		setToolTipText(tip);
	}
	
	/**
	 * Passing false only makes the field read-only; the field itself is not disabled.
	 */
	public void setEnabled(boolean enabled)
	{
		setEditable(enabled);
	}
}
