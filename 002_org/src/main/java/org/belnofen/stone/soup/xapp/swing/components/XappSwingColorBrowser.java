package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.SoftBevelBorder;

import org.belnofen.stone.soup.grfx.ColorHelper;
import org.belnofen.stone.soup.swing.JColorEditor;
import org.belnofen.stone.soup.xapp.components.compound.XappColourBrowser;

/**
This is a xapp that allows a colour to be selected, it is called in a
loose context, for example from a cell in a grid, or an entry on a form.
*/
public class XappSwingColorBrowser extends JComponent implements ActionListener,XappColourBrowser
{
private JTextField color;
private JButton browse;
private String alias;

public String getAlias()
{
return alias;
}

public void setAlias(String alias)
{
this.alias=alias;
}

public void addActionListener(ActionListener listener)
{
}

public void setTip(String toolTip)
{
setToolTipText(toolTip);
}

public XappSwingColorBrowser()
{
	setLayout(new BorderLayout());
	// Seven columns, enough for "#RRGGBB".
	color=new JTextField(7);
	add(color,BorderLayout.WEST);
	browse=new JButton("Browse");
	add(browse,BorderLayout.EAST);
	browse.addActionListener(this);
	browse.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
}

public void actionPerformed(ActionEvent e)
{
// A null result leaves the field unchanged.
String newColor=selectColor(color.getText());
if (newColor!=null)
	setText(newColor);
}

public String getText()
{
return color.getText();
}

/**
Invokes the color editor, passing the intial color to it.
@param currentColor the current color (hex)
@return the selected color (hex)
*/
private String selectColor(String currentColor)
{
// The editor opens at this component's location, starting from the colour in the field.
JColorEditor colorEditor=new JColorEditor(null,ColorHelper.htmlToColor(currentColor));
colorEditor.setLocation(location());
colorEditor.show();
return ColorHelper.colorToHtml(colorEditor.getColor());
}

/**
 * Unparseable colours fall back to black, "#000000". The text is black or white depending on the
 * RGB average, e.g. (200,200,100) averages 166 > 128, giving black.
 */
public void setText(String initColor)
{
Color color=ColorHelper.htmlToColor(initColor);
if (color==null)
	{
	color=Color.black;
	initColor="#000000";
	}
this.color.setBackground(color);
this.color.setText(initColor);
this.color.setToolTipText(initColor);
if (((color.getRed()+color.getGreen()+color.getBlue())/3)>128)
	this.color.setForeground(Color.black);
else
	this.color.setForeground(Color.white);
}

public void setEnabled(boolean enabled)
{
browse.setEnabled(enabled);
color.setEnabled(enabled);
}

public String getData()
{
return color.getText();
}

/**
 * Unlike setText, this sets only the text and does not recolour the field.
 */
public void setData(String value)
{
color.setText(value);
}

public void setEditable(boolean editable)
{
color.setEditable(editable);
browse.setEnabled(editable);
}
}
