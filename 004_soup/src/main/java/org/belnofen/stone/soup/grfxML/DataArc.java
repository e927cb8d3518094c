package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * An arc of a circle round the offset point of its node: from startAngle, angle degrees round, on
 * a circle of the given radius (by default a quarter circle of radius 10). Filled, it is a pie
 * slice. It is drawn by a GeometryArc.
 */
public class DataArc extends DataGeometry implements ITag
{
	public static String	DEFAULT_ID	= "_Arc";

	DataSize				radius		= new DataSize(TagModifier.SIZE_TYPE_SIZE, 10);
	DataSize				radiusView	= new DataSize(TagModifier.SIZE_TYPE_SIZE, 10);
	DataSize				startAngle	= new DataSize(TagModifier.SIZE_TYPE_ANGLE, 0);
	DataSize				startAngleView = new DataSize(TagModifier.SIZE_TYPE_ANGLE, 0);
	DataSize				angle		= new DataSize(TagModifier.SIZE_TYPE_ANGLE, 90);
	GeometryArc				_arc		= null;
	DataTranslation			_translation;

	public DataArc()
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
			else if (name.equals("startAngle"))
			{
				startAngle = new DataSize(TagModifier.SIZE_TYPE_ANGLE, 0);
				startAngle.buildFromgrfxML(item, TagModifier.SIZE_TYPE_ANGLE);
			}
			else if (name.equals("angle"))
			{
				angle = new DataSize(TagModifier.SIZE_TYPE_ANGLE, 90);
				angle.buildFromgrfxML(item, TagModifier.SIZE_TYPE_ANGLE);
			}
			else if (!(super.buildFromElement(item) || NameHelper.isSystemName(name)))
			{
				GrfxMLException.warning(1, new Object[] { name, "arc", "" + item.getStartLineNo() });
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
			else if (name.equals("startAngle"))
			{
				startAngle.copyFromgrfxML(item, TagModifier.SIZE_TYPE_ANGLE);
			}
			else if (name.equals("angle"))
			{
				angle.copyFromgrfxML(item, TagModifier.SIZE_TYPE_ANGLE);
			}
			else if (!super.copyFromElement(item))
			{
				GrfxMLException.warning(1, new Object[] { name, "arc", "" + item.getStartLineNo() });
			}
		}
	}

	public DataGeometry getClone()
	{
		DataArc clone = new DataArc();
		super.getClonedElements(clone);
		clone.radius = radius.getClone();
		clone.startAngle = startAngle.getClone();
		clone.angle = angle.getClone();
		return clone;
	}

	public DataGeometry getClone(String baseName)
	{
		DataArc clone = new DataArc();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		super.getClonedElements(baseName, clone);
		clone.radius = radius.getClone(baseName);
		clone.startAngle = startAngle.getClone(baseName);
		clone.angle = angle.getClone(baseName);
		return clone;
	}

	/**
	 * The arc is built once, lazily, after translate has supplied a translation; until then this
	 * returns null. It is drawn and hit-tested in view space.
	 */
	public Geometry getGeometry(GrfxMLEngine engine)
	{
		if (_arc == null && _translation != null)
		{
			_arc = new GeometryArc(engine, _translation.window, bounds, _translation.visibleView, transparency, color, filled,
					_translation.positionView, offsetView, radiusView, startAngleView, angle);
			if (!NameHelper.isSystemName(getId()))
			{
				_arc.setId(getId());
			}
		}
		return _arc;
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
		try
		{
			linker.add(startAngle, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(angle, this);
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
		_arc = null;
		super.replace(oldField, newField);
		if (radius == oldField)
		{
			radius = (DataSize) newField;
		}
		if (startAngle == oldField)
		{
			startAngle = (DataSize) newField;
		}
		if (angle == oldField)
		{
			angle = (DataSize) newField;
		}
	}

	public void resetChanged()
	{
		super.resetChanged();
		radius.resetChanged();
		radiusView.resetChanged();
		startAngle.resetChanged();
		startAngleView.resetChanged();
		angle.resetChanged();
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
		s += startAngle.togrfxML(new DataSize(0), "startAngle", TagModifier.SIZE_TYPE_ANGLE);
		s += angle.togrfxML(new DataSize(90), "angle", TagModifier.SIZE_TYPE_ANGLE);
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
			GrfxMLProcessor.translate(startAngle, TagModifier.SIZE_TYPE_ANGLE, translation, startAngleView);
		}
		catch (LockException e)
		{
			e.printStackTrace();
		}
		super.translate(translation);
	}
}
