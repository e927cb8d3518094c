package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A circle round the offset point of its node, radius 10 unless the page gives another. It is
 * drawn by a GeometryCircle.
 */
public class DataCircle extends DataGeometry implements ITag
{
	public static String	DEFAULT_ID	= "_Circle";

	DataSize				radius		= new DataSize(TagModifier.SIZE_TYPE_SIZE, 10);
	DataSize				radiusView	= new DataSize(TagModifier.SIZE_TYPE_SIZE, 10);
	GeometryCircle			_circle		= null;
	DataTranslation			_translation;

	public DataCircle()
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
			String name = item.getName();
			if (name.equals("radius"))
			{
				radius = new DataSize(TagModifier.SIZE_TYPE_SIZE, 10);
				radius.buildFromgrfxML(item, TagModifier.SIZE_TYPE_SIZE);
			}
			else if (!(super.buildFromElement(item) || NameHelper.isSystemName(name)))
			{
				GrfxMLException.warning(1, new Object[] { name, "circle", "" + item.getStartLineNo() });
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
			String name = item.getName();
			if (name.equals("radius"))
			{
				radius.copyFromgrfxML(item, TagModifier.SIZE_TYPE_SIZE);
			}
			else if (!super.copyFromElement(item))
			{
				GrfxMLException.warning(1, new Object[] { name, "circle", "" + item.getStartLineNo() });
			}
		}
	}

	public DataGeometry getClone()
	{
		DataCircle clone = new DataCircle();
		super.getClonedElements(clone);
		clone.radius = radius.getClone();
		return clone;
	}

	public DataGeometry getClone(String baseName)
	{
		DataCircle clone = new DataCircle();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		super.getClonedElements(baseName, clone);
		clone.radius = radius.getClone(baseName);
		return clone;
	}

	/**
	 * The circle is built once, lazily, after translate has supplied a translation; until then
	 * this returns null. It is drawn with the view radius and hit-tested round the offset in the
	 * node's own space.
	 */
	public Geometry getGeometry(GrfxMLEngine engine)
	{
		if (_circle == null && _translation != null)
		{
			_circle = new GeometryCircle(engine, _translation.window, bounds, _translation.visibleView, transparency, color, filled,
					_translation.positionView, offset, offsetView, radiusView, _translation);
			if (!NameHelper.isSystemName(getId()))
			{
				_circle.setId(getId());
			}
		}
		return _circle;
	}

	public void register(DataLinker linker)
	{
		super.register(linker);
		try
		{
			linker.add(radius, this);
		}
		catch (LockException e)
		{
		}
	}

	public void replace(Field oldField, Field newField)
	{
		replace(oldField, newField, false);
	}

	/**
	 * Dropping the geometry makes the next getGeometry build it from the replaced fields.
	 */
	public void replace(Field oldField, Field newField, boolean deep)
	{
		_circle = null;
		super.replace(oldField, newField);
		if (radius == oldField)
		{
			radius = (DataSize) newField;
		}
	}

	public void resetChanged()
	{
		super.resetChanged();
		radius.resetChanged();
		radiusView.resetChanged();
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
		s += radius.togrfxML(new DataSize(10), "radius", TagModifier.SIZE_TYPE_SIZE);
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

	/**
	 * Only the first translation is kept for building the geometry.
	 */
	public void translate(DataTranslation translation)
	{
		if (_translation == null)
		{
			_translation = translation;
		}
		try
		{
			GrfxMLProcessor.translate(radius, TagModifier.SIZE_TYPE_SIZE, translation, radiusView);
		}
		catch (LockException e)
		{
			e.printStackTrace();
		}
		super.translate(translation);
	}
}
