/*
 * Wraps a JButton as an XappButton whose name doubles as its action command and whose data is a
 * one-shot pressed flag; when marked as an xapp action, each click passes that name to the root
 * application's API.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.border.SoftBevelBorder;

import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappButton;

public class XappSwingButton extends JButton implements XappButton,ActionListener
{
private String alias;

public String getAlias()
{
return alias;
}

public void setAlias(String alias)
{
this.alias=alias;
}

private boolean xappAction=false;
private boolean pressed=false;

public XappSwingButton()
{
setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
addActionListener(this);
}

public void setPressed()
{
pressed=true;
}

/**
 * Reading resets the flag, so a second call after one setPressed returns false; clicks do not set
 * it here.
 */
public String getData()
{
if (pressed==true)
	{
	pressed=false;
	return "true";
	}
else
	return "false";
}

public void setName(String name)
{
super.setName(name);
super.setActionCommand(name);
}

public void setData(String data)
{
setText(data);
}

public void setEditable(boolean editable)
{
setEnabled(editable);
}

public void setTip(String tipText)
{
setToolTipText(tipText);
}

/**
 * Minimum, maximum, preferred and current size all get the same width and keep the minimum height,
 * so layouts cannot stretch or shrink it.
 */
public void setSize(int width)
{
Dimension size=getMinimumSize();
size.width=width;
setMaximumSize(size);
setMinimumSize(size);
setSize(size);
setPreferredSize(size);
}

public void setXappAction(boolean xappAction)
{
this.xappAction=xappAction;
}

/**
 * The value passed to doAction is the button's action name.
 */
public void actionPerformed(ActionEvent event)
{
if (xappAction==true)
	XappRootApplication.getAPI().doAction(getName());
}
}
