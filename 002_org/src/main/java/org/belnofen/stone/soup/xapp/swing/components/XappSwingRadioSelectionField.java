package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.belnofen.stone.soup.xapp.components.XappField;
import org.belnofen.stone.soup.xapp.components.XappRadioButton;
import org.belnofen.stone.soup.xapp.components.XappRadioSelectionField;

/**
 * A group of radio options of which one is selected. The data of the group is the name of the
 * selected option; setting it selects the option of that name.
 */
public class XappSwingRadioSelectionField implements XappField, XappRadioSelectionField
{
private String alias;
private String name;
private ButtonGroup buttonGroup = new ButtonGroup();
private Vector options = new Vector();

/**
 * One option of the group: a component holding the radio button, which getUI gives.
 * Its data is "true" when it is the selected option.
 */
public class XappSwingRadioButton extends Container implements XappRadioButton
{
private String alias;
private JRadioButton button = new JRadioButton();

private XappSwingRadioButton(String name)
{
setLayout(new BorderLayout());
add(button,BorderLayout.CENTER);
setName(name);
button.setText(name);
}

public JRadioButton getUI()
{
return button;
}

public String getAlias()
{
return alias;
}

public void setAlias(String alias)
{
this.alias=alias;
}

public String getData()
{
return ""+button.isSelected();
}

public void setData(String data)
{
button.setSelected(Boolean.parseBoolean(data));
}

public void setEditable(boolean editable)
{
button.setEnabled(editable);
}

public void setEnabled(boolean enabled)
{
super.setEnabled(enabled);
button.setEnabled(enabled);
}

public void addActionListener(ActionListener listener)
{
button.addActionListener(listener);
}

public void setBackground(Color color)
{
super.setBackground(color);
button.setBackground(color);
}

public void setForeground(Color color)
{
super.setForeground(color);
button.setForeground(color);
}

public void setTip(String tip)
{
button.setToolTipText(tip);
}
}

public XappSwingRadioSelectionField(String group)
{
name=group;
}

public XappRadioButton addOption(String optionName)
{
XappSwingRadioButton option=new XappSwingRadioButton(optionName);
buttonGroup.add(option.getUI());
options.addElement(option);
return option;
}

/**
 * The name of the selected option, or null when none is selected.
 */
public String getData()
{
for (int loop=0;loop<options.size();loop++)
	{
	XappSwingRadioButton option=(XappSwingRadioButton)options.elementAt(loop);
	if (option.getUI().isSelected())
		return option.getName();
	}
return null;
}

public void setData(String data)
{
buttonGroup.clearSelection();
for (int loop=0;loop<options.size();loop++)
	{
	XappSwingRadioButton option=(XappSwingRadioButton)options.elementAt(loop);
	if (option.getName().equals(data))
		option.getUI().setSelected(true);
	}
}

public void setEditable(boolean editable)
{
for (int loop=0;loop<options.size();loop++)
	((XappSwingRadioButton)options.elementAt(loop)).setEditable(editable);
}

public void setEnabled(boolean enabled)
{
for (int loop=0;loop<options.size();loop++)
	((XappSwingRadioButton)options.elementAt(loop)).setEnabled(enabled);
}

public void addActionListener(ActionListener listener)
{
for (int loop=0;loop<options.size();loop++)
	((XappSwingRadioButton)options.elementAt(loop)).addActionListener(listener);
}

public String getAlias()
{
return alias;
}

public void setAlias(String alias)
{
this.alias=alias;
}

public String getName()
{
return name;
}

public void setName(String name)
{
this.name=name;
}

public void setBackground(Color color)
{
}

public void setForeground(Color color)
{
}

public void setTip(String tip)
{
}
}
