/*
 * Shows an image, loaded through the resource manager given at construction, as the icon of a
 * borderless label. The data value is the image's URL: setting it reloads the icon at once, and a
 * null or empty URL clears the icon. The name is kept in its own field and colour changes are
 * ignored. The tip becomes the icon's description rather than a tooltip.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.belnofen.stone.soup.xapp.components.XappImage;
import org.belnofen.stone.soup.xapp.resource.manager.XuiResourceManager;

public class XappSwingImage extends JLabel implements XappImage
{
    private String alias;

    private XuiResourceManager resourceManager;
    private String url;
    private String name;
    private String toolTip;
    
    public String getAlias()
    {
        return alias;
    }
    
    public void setAlias(String alias)
    {
        this.alias = alias;
    }
    
    public XappSwingImage(XuiResourceManager resourceManager)
    {
        setBorder(null);
        this.resourceManager = resourceManager;
    }

    public String getData()
    {
        return url;
    }

    public void setEditable(boolean editable)
    {
        // Do nothing
    }

    public void setData(String data)
    {
        this.url = data;
        
        setIcon(getImageIcon());
    }

    public void addActionListener(ActionListener listener)
    {
        // Do Nothing
    }

    public String getName()
    {
        return name;
    }

    public void setBackground(Color colour)
    {
        // Do Nothing
    }

    public void setForeground(Color colour)
    {
        // Do Nothing
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setTip(String tip)
    {
        // The tip is only read in getImageIcon, so it affects the next icon built by setData or a
        // getImageIcon call, not the current one.
        toolTip = tip;
    }

    public Image getImage()
    {
        return resourceManager.getImage(url);
    }
    
    /**
     * Builds a new icon on each call, so each caller gets its own copy carrying the tip current at
     * that moment.
     */
    public ImageIcon getImageIcon()
    {
        if ((url != null) && (url.length() > 0))
        {
            ImageIcon icon = 
                new ImageIcon(resourceManager.getImage(url));
            icon.setDescription(toolTip);
            return icon;
        }
        else
        {
            return null;
        }
    }
}
