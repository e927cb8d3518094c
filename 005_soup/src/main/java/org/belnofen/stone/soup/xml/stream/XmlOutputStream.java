/*
 * Serializes an XmlElement tree as bytes to a wrapped OutputStream. Each element or attribute
 * starts with byte 0, then either its name written as characters or byte 3 plus a one-byte index
 * into a name table kept across calls, so a repeated name costs two bytes. After an element's
 * attributes comes byte 2 for an element with no children, or byte 1, then its children and
 * strings in order, then byte 2. writeXmlElement is the public entry and flushes when done;
 * _writeXmlElement repeats its steps for nested elements without flushing.
 */
package org.belnofen.stone.soup.xml.stream;

import java.io.IOException;
import java.io.OutputStream;

import org.belnofen.stone.soup.util.HashedVector;
import org.belnofen.stone.soup.xml.XmlElement;

public class XmlOutputStream
	extends OutputStream
	implements XmlStream
	{
	private OutputStream stream;
	/**
	 * Maps each name written to its insertion position: 0 for the first new name, 1 for the next,
	 * and so on. It is never cleared, so names seen in one writeXmlElement call go out as indexes
	 * in later calls.
	 */
	private HashedVector table = new HashedVector();
	
	public XmlOutputStream(OutputStream s)
		{
		stream = s;
		}
	
	
	private void _writeXmlAttribute(String name, String value)
	throws IOException
		{
		Object entry;
		
		entry = table.get(name);
		write(0);
		if (entry == null)
			{
			table.put(name, new Integer(table.size()));
			System.out.println("Entry:" + name + " added to Output table");
			write(name);
			}
		else
			{
			// Name already in the table, write its index instead
			write(3);
			write(((Integer)entry).byteValue());
			}
		// The value goes out between quotes exactly as given, with no escaping.
		write("=\"" + value + "\"");
		}
	
	
	private void _writeXmlElement(XmlElement data)
	throws IOException
		{
		Object element;
		Object entry;
		
		entry = table.get(data.getName());
		write(0);
		if (entry == null)
			{
			table.put(data.getName(), new Integer(table.size()));
			System.out.println("Entry:" + data.getName() + " added to Output table");
			write(data.getName());
			}
		else
			{
			write(3);
			write(((Integer)entry).byteValue());
			}
		
		for (int loop = 0; loop < data.getAttributeCount(); loop++)
			{
			if (loop > 0)
				{
				write(' ');
				}
			_writeXmlAttribute(data.getAttributeNameByIndex(loop), data.getAttributeValueByIndex(loop));
			}
		if (data.getElementCount() == 0)
			{
			write(2);
			return;
			}
		else
			{
			write(1);
			}
		for (int loop = 0; loop < data.getElementCount(); loop++)
			{
			element = data.getData(loop);
			// Data items that are neither an XmlElement nor a String are not written.
			if (element instanceof XmlElement)
				{
				_writeXmlElement((XmlElement)element);
				}
			else
				{
				if (element instanceof String)
					{
					write((String)element);
					}
				}
			}
		write(2);
		}
	
	
	public void flush()
	throws IOException
		{
		stream.flush();
		}
	
	
	public void close()
	throws IOException
		{
		flush();
		stream.close();
		}
	
	
	public void write(int b)
		throws IOException
		{
		stream.write(b);
		}
	
	public void write(String s)
		throws IOException
		{
		for (int loop = 0; loop < s.length(); loop++)
			{
			// OutputStream.write(int) keeps only the low eight bits, so each char becomes one
			// byte.
			stream.write(s.charAt(loop));
			}
		}
	
	
	public void writeXmlElement(XmlElement data)
	throws IOException
		{
		Object element;
		Object entry;
		
		entry = table.get(data.getName());
		write(0);
		if (entry == null)
			{
			table.put(data.getName(), new Integer(table.size()));
			System.out.println("Entry:" + data.getName() + " added to Output table");
			write(data.getName());
			}
		else
			{
			write(3);
			write(((Integer)entry).byteValue());
			}
		
		for (int loop = 0; loop < data.getAttributeCount(); loop++)
			{
			if (loop > 0)
				{
				write(' ');
				}
			_writeXmlAttribute(data.getAttributeNameByIndex(loop), data.getAttributeValueByIndex(loop));
			}
		if (data.getElementCount() == 0)
			{
			write(2);
			flush();
			return;
			}
		else
			{
			write(1);
			for (int loop = 0; loop < data.getElementCount(); loop++)
				{
				element = data.getData(loop);
				if (element instanceof XmlElement)
					{
					_writeXmlElement((XmlElement)element);
					}
				else
					{
					if (element instanceof String)
						{
						write((String)element);
						}
					}
				}
			write(2);
			}
		flush();
		}
	}
