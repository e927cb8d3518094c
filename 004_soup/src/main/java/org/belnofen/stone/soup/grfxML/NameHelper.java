package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Maps grfxML tag names to model classes and back. A tag "actionRotate" is the class
 * DataActionRotate of this package, and a tag holding a dot is a full class name (used for
 * plugins). Ids starting with '_' are system names: the defaults a part takes when the document
 * gives it no id. They are not written back.
 */
public class NameHelper
{
	public static final Class[]	BUILD_SIG	= { XmlElement.class };

	public static final String	PACKAGE		= "org.belnofen.stone.soup.grfxML.";

	public static boolean isSystemName(String name)
	{
		if (name == null)
		{
			return true;
		}
		return name.startsWith("_");
	}

	/**
	 * "_ActionRotate" gives "actionRotate".
	 */
	public static String systemToTagName(String systemName)
	{
		String name = systemName;
		if (name.startsWith("_"))
		{
			name = name.substring(1);
		}
		if (name.length() == 0)
		{
			return name;
		}
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * "actionRotate" gives "org.belnofen.stone.soup.grfxML.DataActionRotate". A dotted name is
	 * returned as it is.
	 */
	public static String toClassName(String tag)
	{
		if (tag.indexOf('.') > -1)
		{
			return tag;
		}
		if (tag.length() == 0)
		{
			return PACKAGE + "Data";
		}
		return PACKAGE + "Data" + Character.toUpperCase(tag.charAt(0)) + tag.substring(1);
	}
}
