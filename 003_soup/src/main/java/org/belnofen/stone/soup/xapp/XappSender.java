package org.belnofen.stone.soup.xapp;

/**
 * Interface for objects that can send XmlElement data (via their Xpath)
 */
public interface XappSender
{
    /**
     * XappPlugin keeps only the latest receiver added.
     */
    void addReceiver(XappReceiver receiver);
    void removeReceiver(XappReceiver receiver);
}
