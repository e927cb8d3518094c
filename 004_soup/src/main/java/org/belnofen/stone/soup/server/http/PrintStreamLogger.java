/*
 * Writes each text message, or each XML entry rendered by toXml, as one line on standard output.
 */
package org.belnofen.stone.soup.server.http;

import org.belnofen.stone.soup.xml.XmlElement;

public class PrintStreamLogger implements Logger {

    public void log(String entry){
        System.out.println(entry);
    }
    
    public void log(XmlElement entry){
        System.out.println(entry.toXml(false,true));          
    }
}
