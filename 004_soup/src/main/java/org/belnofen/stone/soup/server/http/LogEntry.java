/*
 * Builds a "log-entry" XML record with a message child, plus optional children for the request and
 * response headers, size and time. Size and time are stored as decimal text, and their getters
 * return -1 when absent. The header getters return the first child of the "request" or "response"
 * wrapper, so the matching setter must have been called first.
 */
package org.belnofen.stone.soup.server.http;

import org.belnofen.stone.soup.xml.XmlElement;

public class LogEntry extends XmlElement {
    public LogEntry(String message){
        super("log-entry");
        addChild("message").addValue(message);
    }
    
    public void setHttpRequestHeader(XmlElement header){
        addChild("request").addChild(header);
    }
    
    public XmlElement getHttpRequestHeader(){
        // Returns the header stored by setHttpRequestHeader, which is the first child of the
        // "request" wrapper.
        return getElementByName("request").getElementByIndex(0);
    }

    public void setHttpResponseHeader(XmlElement header){
        addChild("response").addChild(header);
    }
    
    public XmlElement getHttpResponseHeader(){
        return getElementByName("response").getElementByIndex(0);        
    }

    public void setSize(long size){
        addChild("size").addValue(""+size);
    }
    
    public long getSize(){
        XmlElement xSize = getElementByName("size");
        if (xSize == null){
            return -1;
        }
        return Long.parseLong(xSize.getValue());
    }

    public void setTime(long time){
        // Uses the two-argument addChild, while setSize adds the value to a bare child.
        addChild("time",""+time);
    }
    
    public long getHttpStartTime(){
        // Reads the "_time" attribute of the stored request header. It needs a request header to
        // be set and that attribute to hold a number.
        String time = getHttpRequestHeader().getAttributeValueByName("_time");
        return Long.parseLong(time);
    }
    
    public long getTime(){
        XmlElement xTime = getElementByName("time");
        if (xTime == null){
            return -1;
        }
        return Long.parseLong(xTime.getValue());        
    }
}
