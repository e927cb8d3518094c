package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

import org.belnofen.stone.soup.xapp.components.XappBlank;

/**
 * Empty panel. Action listeners are ignored.
 */
public class XappSwingBlank extends JPanel implements XappBlank
{
public void addActionListener(ActionListener actionListener)
{
}

public void setTip(String toolTip)
{
	setToolTipText(toolTip);
}

}
