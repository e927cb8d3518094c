package org.belnofen.stone.soup.xapp.containers;

import org.belnofen.stone.soup.xml.XmlElement;

//Interface for components that can be manipulated by meta data
public interface XappMetaDataContainer {

    /**
     * Meta data is passed in and returned as one XML element.
     */
    public void setMetaData(XmlElement data);

    public XmlElement getMetaData();
}
