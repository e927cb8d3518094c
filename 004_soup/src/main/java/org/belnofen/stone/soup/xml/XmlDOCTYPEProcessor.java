/*
 * Reads a !DOCTYPE declaration that the parser has matched, keeping its name and, when a '['
 * internal subset follows, the raw subset text, both in private fields.
 */
package org.belnofen.stone.soup.xml;

import java.io.InputStream;

public class XmlDOCTYPEProcessor implements XmlTagParser
	{
	private String name;
	private String data;
	
	@Override
	public boolean startMatch(StringBuffer data)
		{
		if(data.length()==8 && data.toString().equals("!DOCTYPE"))
			{
			return true;
			}
		return false;
		}

	@Override
	public boolean parseTag(XmlParser parser,String rawTag,XmlDocument doc,XmlElement currentElement, InputStream iStream)	throws XmlParseException
		{
		if(rawTag.length()>=8 && rawTag.substring(0,8).equals("!DOCTYPE"))
			{
			try
				{
				int in=iStream.read();
				StringBuffer buffer;
				buffer=new StringBuffer(rawTag.substring(8));
				// '[' or the closing '>' ends the name. After '[' the subset runs to ']', and the
				// closing '>' is left in the stream.
				while(in!=-1 && in!='[' && in!='>')
					{
					buffer.append((char)in);
					in=iStream.read();
					}
				this.name=buffer.toString().trim();
				buffer=new StringBuffer(rawTag.substring(8));
				// Only a '[' starts the subset: after '>' or end of stream, in becomes -1, so data
				// holds just the rest of rawTag past "!DOCTYPE".
				in=(in=='[') ? iStream.read() : -1;
				while(in!=-1 && in!=']')
					{
					buffer.append((char)in);
					in=iStream.read();
					}
				this.data=buffer.toString();
				}
			catch(Exception e)
				{
				// Any read failure surfaces with no position, as (-1,-1).
				throw new XmlParseException(-1,-1);
				}
			return true;
			}
		return false;
		}
	}
