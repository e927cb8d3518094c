/*
 * Declares a container with a title and one component that can be shown and hidden.
 */
package org.belnofen.stone.soup.xapp.containers;

import org.belnofen.stone.soup.xapp.components.XappComponent;

public interface XappSnapFrame extends XappContainer {

    public void setTitle(String name);

    public void setComponent(XappComponent component);

    public void show();

    public void hide();
}
