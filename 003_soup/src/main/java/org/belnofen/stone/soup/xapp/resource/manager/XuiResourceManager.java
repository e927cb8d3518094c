package org.belnofen.stone.soup.xapp.resource.manager;

import java.awt.Image;

/**
 * Gives the images that the components of a view name by URL or file name.
 */
public interface XuiResourceManager
{
    public Image getImage(String url);
}
