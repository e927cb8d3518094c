package org.belnofen.stone.soup.xml.conditionals;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Evaluates a condition tree. An and element is true when all its child elements are, an or
 * element when any is, a not element when its child elements are not all true; any other element
 * is a test that the processor decides.
 */
public class XmlCondition
{
	private XmlCondition()
	{
	}

	public static boolean isTrue(XmlElement condition, XmlConditionProcessor processor)
	{
		String name = condition.getName();
		if( name.equals( "and" ) )
		{
			return allTrue( condition, processor );
		}
		if( name.equals( "not" ) )
		{
			return !allTrue( condition, processor );
		}
		if( name.equals( "or" ) )
		{
			for( int loop = 0; loop < condition.getElementCount(); loop++ )
			{
				XmlElement child = condition.getElementByIndex( loop );
				if( child != null && isTrue( child, processor ) )
				{
					return true;
				}
			}
			return false;
		}
		return processor.isTrue( condition );
	}

	private static boolean allTrue(XmlElement condition, XmlConditionProcessor processor)
	{
		for( int loop = 0; loop < condition.getElementCount(); loop++ )
		{
			XmlElement child = condition.getElementByIndex( loop );
			if( child != null && !isTrue( child, processor ) )
			{
				return false;
			}
		}
		return true;
	}
}
