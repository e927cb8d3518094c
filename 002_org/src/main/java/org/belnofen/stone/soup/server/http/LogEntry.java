/*
 * Builds a log-entry XML element holding a message and optional request, response, size and time
 * children, with getters that read them back.
 */
package org.belnofen.stone.soup.server.http;

import org.belnofen.stone.soup.xml.XmlElement;

public class LogEntry extends XmlElement {
	public LogEntry(String message)
	{
		super("log-entry");
		addChild("message").addValue(message);
	}

	public void setHttpRequestHeader(XmlElement element)
	{
		addChild("request").addChild(element);
	}

	public XmlElement getHttpRequestHeader()
	{
		return getElementByName("request").getElementByIndex(0);
	}

	public void setHttpResponseHeader(XmlElement element)
	{
		addChild("response").addChild(element);
	}

	public XmlElement getHttpResponseHeader()
	{
		return getElementByName("response").getElementByIndex(0);
	}

	public void setSize(long size)
	{
		addChild("size").addValue(""+size);
	}

	public long getSize()
	{
		XmlElement sizeElement=getElementByName("size");
		// Size and time getters return -1 when the child was never set; a present but non-numeric
		// value makes Long.parseLong throw.
		if (sizeElement==null) return -1;
		return Long.parseLong(sizeElement.getValue());
	}

	public void setTime(long time)
	{
		addChild("time",""+time);
	}
	
	public long getHttpStartTime()
	{
		// Reads the _time attribute of the stored request header, so setHttpRequestHeader must
		// already have been given a header carrying that attribute.
		return Long.parseLong(getHttpRequestHeader().getAttributeValueByName("_time"));
	}

	public long getTime()
	{
		XmlElement timeElement=getElementByName("time");
		if (timeElement==null) return -1;
		return Long.parseLong(timeElement.getValue());
	}
}
