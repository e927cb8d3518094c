package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.NullField;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * The INFO section of a page: its title, which the engine shows through its controller.
 */
public class DataTitle extends NullField implements ITag
{
	public static String	DEFAULT_ID	= "_Title";

	public DataString		title		= new DataString();

	public DataTitle()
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
			XmlElement e = element.getElementByIndex(i);
			if (e == null)
			{
				continue;
			}
			String name = e.getName();
			if (name.equals("title"))
			{
				title = new DataString();
				title.buildFromgrfxML(e);
			}
			else if (!NameHelper.isSystemName(name))
			{
				GrfxMLException.warning(1, new Object[] { name, "info", "" + e.getStartLineNo() });
			}
		}
	}

	public void copyFromgrfxML(XmlElement element)
	{
		for (int i = 0; i < element.getElementCount(); i++)
		{
			XmlElement e = element.getElementByIndex(i);
			if (e == null)
			{
				continue;
			}
			String name = e.getName();
			if (name.equals("title"))
			{
				title.copyFromgrfxML(e);
			}
			else
			{
				GrfxMLException.warning(1, new Object[] { name, "info", "" + e.getStartLineNo() });
			}
		}
	}

	public DataTitle getClone()
	{
		DataTitle clone = new DataTitle();
		clone.title = title.getClone();
		return clone;
	}

	public DataTitle getClone(String baseName)
	{
		DataTitle clone = new DataTitle();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		clone.title = title.getClone(baseName);
		return clone;
	}

	public DataString getTitle()
	{
		return title;
	}

	public void register(DataLinker linker)
	{
		try
		{
			linker.add(title, this);
		}
		catch (LockException e)
		{
		}
	}

	public void replace(Field oldField, Field newField)
	{
		replace(oldField, newField, false);
	}

	public void replace(Field oldField, Field newField, boolean deep)
	{
		if (title == oldField)
		{
			title = (DataString) newField;
		}
	}

	public void resetChanged()
	{
		super.resetChanged();
		title.resetChanged();
	}

	public String togrfxML(String tag)
	{
		String text = "<" + tag;

		if (!NameHelper.isSystemName(getId()))
		{
			text += " id=\"" + getId() + "\"";
		}
		text += ">";
		text += title.togrfxML(new DataString(), "title");
		text += "</" + tag + ">\n";

		return text;
	}

	public String togrfxML(String tag, TagModifier modifier)
	{
		return togrfxML(tag);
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
