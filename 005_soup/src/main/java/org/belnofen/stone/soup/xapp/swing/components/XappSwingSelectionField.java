/*
 * Wraps a Swing combo box as an Xapp selection field whose items are key-value pairs. A parallel
 * options vector is kept in the same order as the combo items, so an index in one is an index in
 * the other. Reads and writes go by each pair's value, while addOption deduplicates by key.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.border.SoftBevelBorder;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.xapp.components.XappSelectionField;

public class XappSwingSelectionField extends JComboBox
		implements XappSelectionField
{
	
	private String alias;
	
	@Override
	public String getAlias() { return alias; }
	@Override
	public void setAlias(String alias) { this.alias = alias; }
	
	private Vector options = new Vector();
	
	/**
	 * Assumes the combo box's first child is a JButton and gives it a raised bevel border.
	 */
	public XappSwingSelectionField()
	{
		((JButton)getComponent(0)).setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
	}
	
	@Override
	public KeyValuePair [] getOptions() { return (KeyValuePair[])options.toArray(new KeyValuePair[0]); }

	@Override
	public boolean hasOptions()
	{
		if (options.size() == 0) return false;
		return true;
	}

	/**
	 * A key already present with the same value is a no-op. With a different value, the old pair
	 * is removed from both lists and the new one is added at the end, so a replaced option moves
	 * to the last position.
	 */
	@Override
	public void addOption(KeyValuePair option)
	{
		KeyValuePair match = findOption(option.key);
		if (match != null)
		{
			if (match.key.equals(option.key) && match.value.equals(option.value)) return;
			options.remove(match);
			super.removeItem(match);
		}
		options.add(option);
		super.addItem(option);
	}
	private KeyValuePair findOption(String key)
	{
		for (int loop=0;loop<options.size();loop++)
		{
			KeyValuePair option = (KeyValuePair) options.elementAt(loop);
			if (option.key.equals(key)) return option;
		}
		return null;
	}

	/**
	 * Appends every pair to both lists without the key check that addOption makes.
	 */
	@Override
	public void appendOptions(KeyValuePair[] newOptions)
	{
		for (int loop=0;loop<newOptions.length;loop++)
		{
			options.add(newOptions[loop]);
			super.addItem(newOptions[loop]);
		}
	}

	@Override
	public String getData() 
	{
		Object selectedItem = getSelectedItem();
		if (selectedItem != null)
		{
			if (selectedItem instanceof KeyValuePair)
				return ((KeyValuePair)getSelectedItem()).value;
			return getSelectedItem().toString();
		}
		return "";
	}

	/**
	 * Selects the option whose value equals the argument. If several match, the last one wins, and
	 * no match leaves the selection as it was.
	 */
	@Override
	public void setData(String value)
	{
		for (int loop=0;loop<options.size();loop++)
		{
			if (((KeyValuePair)options.elementAt(loop)).value.equals(value))
				super.setSelectedIndex(loop);
		}
	}

	@Override
	public void setTip(String toolTip)
	{
		
	}

}
