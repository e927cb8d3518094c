package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.NullField;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * The SETTINGS section of a page: frameSize is the size of the view the page is drawn for, 400 by
 * 300 unless the page gives another.
 */
public class DataSettings extends NullField implements ITag
{
	public static String	DEFAULT_ID	= "_Settings";

	public DataPoint		frameSize	= new DataPoint(TagModifier.POINT_TYPE_BOUNDS, 400, 300);

	public DataSettings()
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
			if (name.equals("frameSize"))
			{
				frameSize = new DataPoint(TagModifier.POINT_TYPE_BOUNDS, 400, 300);
				frameSize.buildFromgrfxML(e, TagModifier.POINT_TYPE_BOUNDS);
			}
			else if (!NameHelper.isSystemName(name))
			{
				GrfxMLException.warning(1, new Object[] { name, "settings", "" + e.getStartLineNo() });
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
			if (name.equals("frameSize"))
			{
				frameSize.copyFromgrfxML(e, TagModifier.POINT_TYPE_BOUNDS);
			}
			else
			{
				GrfxMLException.warning(1, new Object[] { name, "settings", "" + e.getStartLineNo() });
			}
		}
	}

	public DataSettings getClone()
	{
		DataSettings clone = new DataSettings();
		clone.frameSize = frameSize.getClone();
		return clone;
	}

	public DataSettings getClone(String baseName)
	{
		DataSettings clone = new DataSettings();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		clone.frameSize = frameSize.getClone(baseName);
		return clone;
	}

	public void register(DataLinker linker)
	{
		try
		{
			linker.add(frameSize, this);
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
		if (frameSize == oldField)
		{
			frameSize = (DataPoint) newField;
		}
	}

	public void resetChanged()
	{
		super.resetChanged();
		frameSize.resetChanged();
	}

	public String togrfxML(String tag)
	{
		String text = "<" + tag;

		if (!NameHelper.isSystemName(getId()))
		{
			text += " id=\"" + getId() + "\"";
		}
		text += ">";
		text += frameSize.togrfxML(new DataPoint(400, 300), "frameSize", TagModifier.POINT_TYPE_BOUNDS);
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
