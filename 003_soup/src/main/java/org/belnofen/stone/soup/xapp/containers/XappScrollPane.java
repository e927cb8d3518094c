package org.belnofen.stone.soup.xapp.containers;

/**
 * Container with scroll bars, chosen by a string passed to setBars.
 */
public interface XappScrollPane extends XappContainer {

    //Set the scroll bars
    public void setBars(String bars);

}
