package org.belnofen.stone.soup.xapp;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Basic class for creating an interface into a database model
 */
public interface XappPersister
{
    /**
     * XappPlugin returns the last value given to setData, or null before any.
     */
    XmlElement getData();
    void setData(XmlElement data);
}
