/*
 * A single-line text input whose data is its text, drawn with a lowered soft bevel border; setSize
 * sets its width in columns, and disabling makes it read-only but leaves its text selectable.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import javax.swing.JTextField;
import javax.swing.border.SoftBevelBorder;

import org.belnofen.stone.soup.xapp.components.XappTextField;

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

	public void setSize(int size)
	{
		setColumns(size);
	}

	public String getData()
	{
		return getText();
	}

	public void setData(String value)
	{
		setText(value);
	}

	public void setTip(String toolTip)
	{
		setToolTipText(toolTip);
	}

	public void setEnabled(boolean state)
	{
		setEditable(state);
	}
}
