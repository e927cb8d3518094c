package org.belnofen.stone.soup.xapp.containers;

import org.belnofen.stone.soup.xapp.components.XappComponent;

/**
 * Container split between two components, with the orientation given as a string.
 */
public interface XappSplitPane extends XappContainer {

    //Set the orientation
    public void setOrientation(String orientation);

    //Set top component
    public void setTop(XappComponent component);

    //Set bottom component
    public void setBottom(XappComponent component);

}
