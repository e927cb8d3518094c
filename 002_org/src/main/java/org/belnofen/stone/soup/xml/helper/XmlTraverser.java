package org.belnofen.stone.soup.xml.helper;

import java.util.Stack;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Walks an element tree depth first in document order: the start element itself first, then each
 * child element followed by its own descendants. Text items are skipped.
 */
public class XmlTraverser
{
	private Stack pending = new Stack();

	public XmlTraverser(XmlElement start)
	{
		if( start != null )
		{
			pending.push( start );
		}
	}

	public boolean hasMoreElements()
	{
		return !pending.isEmpty();
	}

	/**
	 * @return The next element, or null when the walk is over
	 */
	public XmlElement nextElement()
	{
		if( pending.isEmpty() )
		{
			return null;
		}
		XmlElement next = (XmlElement) pending.pop();
		for( int loop = next.getElementCount() - 1; loop >= 0; loop-- )
		{
			XmlElement child = next.getElementByIndex( loop );
			if( child != null )
			{
				pending.push( child );
			}
		}
		return next;
	}
}
