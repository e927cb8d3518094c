package org.belnofen.stone.soup.xml.helper;

import java.util.Hashtable;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Lookups on element trees. Indexes are positions in an element's data list (text items
 * included), as getElementByIndex takes them.
 */
public class XmlHelper
{
	private XmlHelper()
	{
	}

	/**
	 * @return Each child element's name mapped to its text value (a later child of the same name
	 *         wins)
	 */
	public static Hashtable getElementAsHashtable(XmlElement element)
	{
		Hashtable table = new Hashtable();
		if( element == null )
		{
			return table;
		}
		for( int loop = 0; loop < element.getElementCount(); loop++ )
		{
			XmlElement child = element.getElementByIndex( loop );
			if( child != null )
			{
				table.put( child.getName(), child.getValue() );
			}
		}
		return table;
	}

	/**
	 * @return Each child element's keyAttribute mapped to its text value, e.g.
	 *         &lt;type file-extension="html"&gt;text/html&lt;/type&gt; gives html -&gt; text/html.
	 *         Children without the attribute are left out.
	 */
	public static Hashtable getElementAsHashtable(XmlElement element, String keyAttribute)
	{
		Hashtable table = new Hashtable();
		if( element == null )
		{
			return table;
		}
		for( int loop = 0; loop < element.getElementCount(); loop++ )
		{
			XmlElement child = element.getElementByIndex( loop );
			if( child != null && child.getAttributeValueByName( keyAttribute ) != null )
			{
				table.put( child.getAttributeValueByName( keyAttribute ), child.getValue() );
			}
		}
		return table;
	}

	/**
	 * @return Each child element's keyAttribute mapped to its valueAttribute. Children missing
	 *         either are left out.
	 */
	public static Hashtable getElementAsHashtable(XmlElement element, String keyAttribute, String valueAttribute)
	{
		Hashtable table = new Hashtable();
		if( element == null )
		{
			return table;
		}
		for( int loop = 0; loop < element.getElementCount(); loop++ )
		{
			XmlElement child = element.getElementByIndex( loop );
			if( child == null )
			{
				continue;
			}
			String key = child.getAttributeValueByName( keyAttribute );
			String value = child.getAttributeValueByName( valueAttribute );
			if( key != null && value != null )
			{
				table.put( key, value );
			}
		}
		return table;
	}

	/**
	 * @return The element under root that holds child, or null (also when child is root)
	 */
	public static XmlElement getParent(XmlElement root, XmlElement child)
	{
		XmlTraverser traverser = new XmlTraverser( root );
		while( traverser.hasMoreElements() )
		{
			XmlElement element = traverser.nextElement();
			if( getIndexOf( element, child ) != -1 )
			{
				return element;
			}
		}
		return null;
	}

	/**
	 * @return The index of child in parent's data list, or -1
	 */
	public static int getIndexOf(XmlElement parent, XmlElement child)
	{
		for( int loop = 0; loop < parent.getElementCount(); loop++ )
		{
			if( parent.getElementByIndex( loop ) == child )
			{
				return loop;
			}
		}
		return -1;
	}

	/**
	 * @return The indexes from root down to element joined by '/', e.g. "0/2/1"; "" for root
	 *         itself, null when element is not under root
	 */
	public static String getIndexPath(XmlElement root, XmlElement element)
	{
		if( root == element )
		{
			return "";
		}
		XmlElement parent = getParent( root, element );
		if( parent == null )
		{
			return null;
		}
		String path = getIndexPath( root, parent );
		if( path == null )
		{
			return null;
		}
		int index = getIndexOf( parent, element );
		if( path.length() == 0 )
		{
			return "" + index;
		}
		return path + "/" + index;
	}

	/**
	 * @return The element reached from root by taking the child at each index in turn, or null
	 */
	public static XmlElement getElementByIndexPath(XmlElement root, int[] indexPath)
	{
		XmlElement element = root;
		for( int loop = 0; element != null && indexPath != null && loop < indexPath.length; loop++ )
		{
			element = element.getElementByIndex( indexPath[loop] );
		}
		return element;
	}
}
