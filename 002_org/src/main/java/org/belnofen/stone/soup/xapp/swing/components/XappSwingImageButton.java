/*
 * A button whose icons come from Xapp images, whose text holds the data value and whose name also
 * serves as the action command.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import javax.swing.JButton;

import org.belnofen.stone.soup.xapp.components.XappImage;
import org.belnofen.stone.soup.xapp.components.XappImageButton;

public class XappSwingImageButton extends JButton implements XappImageButton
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
    
    /**
     * Each argument must be an XappSwingImage. A fresh icon is taken from it, so later setData
     * calls on that image leave the button unchanged.
     */
    public void setIcon(XappImage icon)
    {
        setIcon(((XappSwingImage)icon).getImageIcon());
    }

    public void setSelectedIcon(XappImage selectedIcon)
    {
        // The selected image is shown as the pressed icon.
        setPressedIcon(((XappSwingImage)selectedIcon).getImageIcon());
    }

    public void setDisabledIcon(XappImage disabledIcon)
    {
        setDisabledIcon(((XappSwingImage)disabledIcon).getImageIcon());
    }

    public void setTip(String tip)
    {
        setToolTipText(tip);
    }

    public String getData()
    {
        return getText();
    }

    public void setEditable(boolean editable)
    {
        setEnabled(editable);
    }

    public void setData(String data)
    {
        setText(data);
    }

    public void setName(String name)
    {
        super.setName(name);
        super.setActionCommand(name);
    }

    /**
     * Turning the border off also drops the content fill and the focus ring, leaving only the icon
     * and text. Turning it back on only restores border painting.
     */
    public void setHasBorder(boolean border)
    {
        setBorderPainted(border);
        if (!border)
        {
        	setBorder(null);
        	setContentAreaFilled(false);
        	setFocusPainted(false);
        }
    }
}
