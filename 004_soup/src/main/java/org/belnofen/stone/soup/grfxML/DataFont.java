package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.NullField;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A font: face name, style (PLAIN, or holding BOLD and/or ITALIC) and point size. pointSizeView is
 * the point size scaled into view space by translate.
 */
public class DataFont extends NullField implements ITag
{
	public static String	DEFAULT_ID		= "_Font";

	DataString				face			= new DataString("SansSerif");
	DataString				style			= new DataString("PLAIN");
	DataSize				pointSize		= new DataSize(TagModifier.SIZE_TYPE_SIZE, 12);
	DataSize				pointSizeView	= new DataSize(TagModifier.SIZE_TYPE_SIZE, 12);

	public DataFont()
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
			if (name.equals("face"))
			{
				face = new DataString("SansSerif");
				face.buildFromgrfxML(e);
			}
			else if (name.equals("style"))
			{
				style = new DataString("PLAIN");
				style.buildFromgrfxML(e);
			}
			else if (name.equals("pointSize"))
			{
				pointSize = new DataSize(TagModifier.SIZE_TYPE_SIZE, 12);
				pointSize.buildFromgrfxML(e, TagModifier.SIZE_TYPE_SIZE);
			}
			else if (!NameHelper.isSystemName(name))
			{
				GrfxMLException.warning(1, new Object[] { name, "font", "" + e.getStartLineNo() });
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
			if (name.equals("face"))
			{
				face.copyFromgrfxML(e);
			}
			else if (name.equals("style"))
			{
				style.copyFromgrfxML(e);
			}
			else if (name.equals("pointSize"))
			{
				pointSize.copyFromgrfxML(e, TagModifier.SIZE_TYPE_SIZE);
			}
			else
			{
				GrfxMLException.warning(1, new Object[] { name, "font", "" + e.getStartLineNo() });
			}
		}
	}

	public DataFont getClone()
	{
		DataFont clone = new DataFont();
		clone.face = face.getClone();
		clone.style = style.getClone();
		clone.pointSize = pointSize.getClone();
		return clone;
	}

	public DataFont getClone(String baseName)
	{
		DataFont clone = new DataFont();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		clone.face = face.getClone(baseName);
		clone.style = style.getClone(baseName);
		clone.pointSize = pointSize.getClone(baseName);
		return clone;
	}

	public DataString getFace()
	{
		return face;
	}

	public DataSize getPointSize()
	{
		return pointSize;
	}

	public DataString getStyle()
	{
		return style;
	}

	public boolean hasChanged()
	{
		return super.hasChanged() || face.hasChanged() || style.hasChanged() || pointSize.hasChanged() || pointSizeView.hasChanged();
	}

	public void register(DataLinker linker)
	{
		try
		{
			linker.add(face, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(style, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(pointSize, this);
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
		if (face == oldField)
		{
			face = (DataString) newField;
		}
		if (style == oldField)
		{
			style = (DataString) newField;
		}
		if (pointSize == oldField)
		{
			pointSize = (DataSize) newField;
		}
	}

	public void resetChanged()
	{
		super.resetChanged();
		face.resetChanged();
		style.resetChanged();
		pointSize.resetChanged();
		pointSizeView.resetChanged();
	}

	public String togrfxML(String tag)
	{
		String text = "<" + tag;

		if (!NameHelper.isSystemName(getId()))
		{
			text += " id=\"" + getId() + "\"";
		}
		text += ">";
		text += face.togrfxML(new DataString("SansSerif"), "face");
		text += style.togrfxML(new DataString("PLAIN"), "style");
		text += pointSize.togrfxML(new DataSize(12), "pointSize");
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

	public void translate(DataTranslation translation)
	{
		try
		{
			GrfxMLProcessor.translate(pointSize, TagModifier.SIZE_TYPE_SIZE, translation, pointSizeView);
		}
		catch (LockException e)
		{
			e.printStackTrace();
		}
	}
}
