package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Writes primitives as grfxML: one empty tag, an id attribute for named primitives, and one
 * attribute per TagModifier attribute, named by its alias.
 */
public class IPrimativeHelper
{
	public static String togrfxML(IPrimative primative, String tag)
	{
		return togrfxML(null, primative, tag, null);
	}

	public static String togrfxML(IPrimative primative, String tag, TagModifier modifier)
	{
		return togrfxML(null, primative, tag, modifier);
	}

	/**
	 * A primitive without a name whose values all equal those of defaults is left out (the
	 * result is ""), as reading the tag back would give the defaults anyway. A reference is
	 * written as a tag with only its id. A null modifier means the primitive's own.
	 */
	public static String togrfxML(IPrimative defaults, IPrimative primative, String tag, TagModifier modifier)
	{
		if (modifier == null)
		{
			modifier = primative.getModifier();
		}
		boolean named = !NameHelper.isSystemName(primative.getId());

		if (named && primative instanceof Field && ((Field) primative).isReference)
		{
			return "<" + tag + " id=\"" + primative.getId() + "\"/>";
		}

		if (defaults != null && !named && sameValues(defaults, primative, modifier))
		{
			return "";
		}

		StringBuffer text = new StringBuffer("<" + tag);
		if (named)
		{
			text.append(" id=\"" + primative.getId() + "\"");
		}
		for (int i = 0; i < modifier.getAttributeCount(); i++)
		{
			String value = primative.getValue(modifier.getAttributeName(i));
			// The parser decodes no entities, so a value holding a double quote goes in single quotes.
			String quote = value != null && value.indexOf('"') > -1 ? "'" : "\"";
			text.append(" " + modifier.getAttributeAlias(i) + "=" + quote + value + quote);
		}
		text.append("/>");

		return text.toString();
	}

	private static boolean sameValues(IPrimative a, IPrimative b, TagModifier modifier)
	{
		for (int i = 0; i < modifier.getAttributeCount(); i++)
		{
			String name = modifier.getAttributeName(i);
			String valueA = a.getValue(name);
			String valueB = b.getValue(name);
			if (valueA == null ? valueB != null : !valueA.equals(valueB))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the value attributes of element into primative, in attribute order. The id attribute
	 * is skipped; each other attribute that is one of modifier's aliases is set under its
	 * attribute name (a locked primitive keeps its value). Any other attribute that is not a
	 * system name gives warning 2 with the attribute's name, kind and the tag's line.
	 *
	 * @return whether any value attribute was read
	 */
	public static boolean setValues(IPrimative primative, XmlElement element, TagModifier modifier, String kind)
	{
		boolean hasValue = false;

		for (int i = 0; i < element.getAttributeCount(); i++)
		{
			String name = element.getAttributeNameByIndex(i);
			String value = element.getAttributeValueByIndex(i);

			if (name.equals("id"))
			{
			}
			else if (modifier.getAttributeName(name) != null)
			{
				hasValue = true;
				try
				{
					primative.setValue(modifier.getAttributeName(name), value, primative);
				}
				catch (LockException e)
				{
				}
			}
			else if (!NameHelper.isSystemName(name))
			{
				GrfxMLException.warning(2, new Object[] { name, kind, "" + element.getStartLineNo() });
			}
		}
		return hasValue;
	}

	/**
	 * The values in attribute order, separated by commas: "10,20" for a point.
	 */
	public static String toString(IPrimative primative)
	{
		TagModifier modifier = primative.getModifier();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < modifier.getAttributeCount(); i++)
		{
			if (i > 0)
			{
				text.append(",");
			}
			text.append(primative.getValue(modifier.getAttributeName(i)));
		}
		return text.toString();
	}
}
