/*
 * Receives log output as either a plain text message or an XML entry.
 */
package org.belnofen.stone.soup.server.http;

import org.belnofen.stone.soup.xml.XmlElement;

public interface Logger {
    void log(String message);
    void log(XmlElement entry);
}
