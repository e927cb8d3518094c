/*
 * Adapts a JAnchor to the XappAnchor interface: the anchor's text serves as its data, tips map to
 * tooltips, and editability maps to the enabled state.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import javax.swing.Icon;

import org.belnofen.stone.soup.swing.JAnchor;
import org.belnofen.stone.soup.xapp.components.XappAnchor;

public class XappSwingAnchor extends JAnchor implements XappAnchor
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

public XappSwingAnchor(Icon icon,String tip)
{
super(icon,tip);
}

public XappSwingAnchor(String text,Icon icon,String tip)
{
super(text,icon,tip);
}

public XappSwingAnchor(String text,String tip)
{
super(text,tip);
}

public XappSwingAnchor(String text)
{
super(text);
}

public String getData()
{
return getText();
}

public void setData(String data)
{
setText(data);
}

public void setTip(String tipText)
{
setToolTipText(tipText);
}

/**
 * There is no separate editable state; turning editing off disables the whole anchor.
 */
public void setEditable(boolean editable)
{
setEnabled(editable);
}
}
