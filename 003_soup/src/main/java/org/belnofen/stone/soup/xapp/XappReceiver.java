package org.belnofen.stone.soup.xapp;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Interface for the root xapp models to receive data
 * from Xapp classes that can handle fields, etc.
 */
public interface XappReceiver
{
    /**
     * XappPlugin returns -1 when it handles the data itself or has no receiver.
     */
    long receiveXappData(XmlElement data);
}
