package org.belnofen.stone.soup.xml.stream;

/**
 * Marks the streams that read and write elements in the compact byte form
 * (XmlInputStream and XmlOutputStream).
 */
public interface XmlStream
{
}
