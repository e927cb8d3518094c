/*
 * Logger that writes plain strings, and XML elements rendered with toXml, to standard output.
 */
package org.belnofen.stone.soup.server.http;

import org.belnofen.stone.soup.xml.XmlElement;

public class PrintStreamLogger implements Logger
{
	public PrintStreamLogger()
	{
	}
	
	public void log(String s)
	{
		System.out.println(s);
	}

	public void log(XmlElement element)
	{
		System.out.println(element.toXml(false,true));
	}
}
