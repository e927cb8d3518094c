package org.belnofen.stone.soup.xml.helper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Sorts the child elements of an element.
 */
public class XmlSort
{
	private XmlSort()
	{
	}

	/**
	 * Puts the child elements in ascending order of the attribute's value (elements without it
	 * first; equal values keep their order). Text items keep their places in the data list.
	 */
	public static void sortElement(XmlElement element, final String attributeName)
	{
		Vector places = new Vector();
		Vector children = new Vector();
		for( int loop = 0; loop < element.getElementCount(); loop++ )
		{
			XmlElement child = element.getElementByIndex( loop );
			if( child != null )
			{
				places.addElement( Integer.valueOf( loop ) );
				children.addElement( child );
			}
		}
		Collections.sort( children, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				String valueA = ((XmlElement) a).getAttributeValueByName( attributeName );
				String valueB = ((XmlElement) b).getAttributeValueByName( attributeName );
				if( valueA == null )
				{
					return valueB == null ? 0 : -1;
				}
				if( valueB == null )
				{
					return 1;
				}
				return valueA.compareTo( valueB );
			}
		} );
		for( int loop = 0; loop < places.size(); loop++ )
		{
			element.setData( ((Integer) places.elementAt( loop )).intValue(), children.elementAt( loop ) );
		}
	}
}
