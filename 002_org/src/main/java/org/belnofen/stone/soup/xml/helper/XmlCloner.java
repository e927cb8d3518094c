package org.belnofen.stone.soup.xml.helper;

import org.belnofen.stone.soup.xml.XmlDocument;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Deep copies of element trees.
 */
public class XmlCloner
{
	private XmlCloner()
	{
	}

	/**
	 * @return A copy of the element, its attributes in order and its data items (text and copied
	 *         child elements) in order, with the line numbers. A document gives a document. The copy
	 *         is read through the element's methods, so a wrapping element (e.g. XRayElement) gives a
	 *         plain copy of what it wraps.
	 */
	public static XmlElement getClone(XmlElement element)
	{
		if( element == null )
		{
			return null;
		}
		XmlElement clone;
		if( element instanceof XmlDocument )
		{
			clone = new XmlDocument( element.getName() );
		}
		else
		{
			clone = new XmlElement( element.getName() );
		}
		clone.setStartLineNo( element.getStartLineNo() );
		clone.setEndLineNo( element.getEndLineNo() );
		for( int loop = 0; loop < element.getAttributeCount(); loop++ )
		{
			clone.addAttribute( element.getAttributeNameByIndex( loop ), element.getAttributeValueByIndex( loop ) );
		}
		for( int loop = 0; loop < element.getElementCount(); loop++ )
		{
			Object item = element.getData( loop );
			if( item instanceof XmlElement )
			{
				clone.addChild( getClone( (XmlElement) item ) );
			}
			else if( item != null )
			{
				clone.addValue( item.toString() );
			}
		}
		return clone;
	}
}
