/*
 * Contract for a titled top-level window that holds one component and can be shown or hidden.
 */
package org.belnofen.stone.soup.xapp.containers;

import org.belnofen.stone.soup.xapp.components.XappComponent;

public interface XappFrame extends XappContainer
{
    public void setTitle(String title);

    public void setComponent(XappComponent component);

    public void show();

    public void hide();
}
