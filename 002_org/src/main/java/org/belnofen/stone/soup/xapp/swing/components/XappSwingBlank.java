/*
 * An empty Swing panel implementing XappBlank, which keeps an alias string and shows the given tip
 * as its Swing tooltip.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

import org.belnofen.stone.soup.xapp.components.XappBlank;

public class XappSwingBlank extends JPanel implements XappBlank
{
/**
 * Only stored and returned here, and null until setAlias is called.
 */
private String alias;

public String getAlias()
{
	return alias;
}

public void setAlias(String alias)
{
	this.alias = alias;
}

public void addActionListener(ActionListener actionListener)
{
}

public void setTip(String toolTip)
{
	setToolTipText(toolTip);
}

}
