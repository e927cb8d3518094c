/*
 * Presents a JCheckBox as an XappCheckbox whose data is its selected state as text, with
 * editability mapped to enabled.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import javax.swing.JCheckBox;
import javax.swing.border.SoftBevelBorder;

import org.belnofen.stone.soup.xapp.components.XappCheckbox;

public class XappSwingCheckbox extends JCheckBox implements XappCheckbox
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

public XappSwingCheckbox()
{
setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
}

public void setEditable(boolean editable)
{
setEnabled(editable);
}

public String getData()
{
return ""+isSelected();
}

public void setData(String data)
{
// Only the text true, in any case, selects the box; null or any other string clears it.
setSelected((new Boolean(data)).booleanValue());
}

public void setTip(String tipText)
{
setToolTipText(tipText);
}
}
