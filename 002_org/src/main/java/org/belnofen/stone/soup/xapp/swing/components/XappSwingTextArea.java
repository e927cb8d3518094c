/*
 * Wraps a JTextArea in a panel, with setStyle deciding how it is placed: null or framed puts it in
 * a scroll pane with scroll bars as needed, flow adds it directly, and plain adds it directly with
 * a desktop-coloured background and white text.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.belnofen.stone.soup.xapp.components.XappTextArea;

public class XappSwingTextArea extends JPanel implements XappTextArea {

	private String alias;

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	private JScrollPane scrollPane;
	private JTextArea text;

	/**
	 * The text area is not added to the panel here; until setStyle is called with null or one of
	 * its three styles, the panel stays empty.
	 */
	public XappSwingTextArea() {
		this.text = new JTextArea();
	}

	public String getData()
	{
		return text.getText();
	}

	public void setData(String data)
	{
		text.setText(data);
	}

	public void addActionListener(ActionListener actionListener)
	{
		// Do nothing
	}

	public void setTip(String tip)
	{
		text.setToolTipText(tip);
	}

	public void setStyle(String style)
	{
		if (style == null || style.equals("framed"))
		{
			JScrollPane pane = new JScrollPane(text);
			pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			add(pane);
		}
		else if (style.equals("flow"))
		{
			add(text);
			setSize(text.getSize());
		}
		else if (style.equals("plain"))
		{
			add(text);
			text.setBackground(MetalLookAndFeel.getDesktopColor());
			text.setForeground(MetalLookAndFeel.getWhite());
			setSize(text.getSize());
		}
	}

	public void setColumns(int columns)
	{
		text.setColumns(columns);
	}

	public void setRows(int rows)
	{
		text.setRows(rows);
	}
	/**
	 * Disabling only makes the text read-only; the panel itself is not disabled.
	 */
	public void setEnabled(boolean enabled)
	{
		setEditable(enabled);
	}
	public void setEditable(boolean enabled)
	{
		text.setEditable(enabled);
	}

	public void append(String newText)
	{
		text.append(newText);
	}
}
