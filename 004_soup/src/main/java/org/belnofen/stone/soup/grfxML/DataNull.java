package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A geometry that draws nothing and is never hit: it keeps a place in a shape and carries the
 * common geometry fields.
 */
public class DataNull extends DataGeometry implements ITag
{
	public static String	DEFAULT_ID	= "_Null";

	public DataNull()
	{
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	public void buildFromgrfxML(XmlElement element)
	{
		String id = element.getAttributeValueByName("id");
		if (id != null)
		{
			try
			{
				setId(id, this);
			}
			catch (LockException e)
			{
			}
		}

		for (int i = 0; i < element.getElementCount(); i++)
		{
			XmlElement item = element.getElementByIndex(i);
			if (item == null)
			{
				continue;
			}
			if (!(super.buildFromElement(item) || NameHelper.isSystemName(item.getName())))
			{
				GrfxMLException.warning(1, new Object[] { item.getName(), "null", "" + item.getStartLineNo() });
			}
		}
	}

	public void copyFromgrfxML(XmlElement element)
	{
		for (int i = 0; i < element.getElementCount(); i++)
		{
			XmlElement item = element.getElementByIndex(i);
			if (item == null)
			{
				continue;
			}
			if (!super.copyFromElement(item))
			{
				GrfxMLException.warning(1, new Object[] { item.getName(), "null", "" + item.getStartLineNo() });
			}
		}
	}

	public DataGeometry getClone()
	{
		DataNull clone = new DataNull();
		super.getClonedElements(clone);
		return clone;
	}

	public DataGeometry getClone(String baseName)
	{
		DataNull clone = new DataNull();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		super.getClonedElements(baseName, clone);
		return clone;
	}

	/**
	 * There is nothing to draw.
	 */
	public Geometry getGeometry(GrfxMLEngine engine)
	{
		return null;
	}

	public void replace(Field oldField, Field newField)
	{
		replace(oldField, newField, false);
	}

	public void replace(Field oldField, Field newField, boolean deep)
	{
		super.replace(oldField, newField);
	}

	public String togrfxML(String tag)
	{
		String s = "<" + tag;

		if (!NameHelper.isSystemName(getId()))
		{
			s += " id=\"" + getId() + "\"";
		}
		s += ">";
		s += super.togrfxML(tag);
		s += "</" + tag + ">\n";

		return s;
	}

	public String toString()
	{
		if (GrfxMLEngine.DEBUG)
		{
			return togrfxML(DEFAULT_ID.substring(1));
		}
		return "<" + DEFAULT_ID.substring(1) + "/>";
	}
}
