package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A polygon through a list of points, closed unless the page says otherwise; an open polygon is
 * drawn as a line of the given thickness. It is drawn by a GeometryPolygon.
 */
public class DataPolygon extends DataGeometry implements ITag
{
	public static String	DEFAULT_ID		= "_Polygon";

	DataPoints				points			= new DataPoints();
	DataPoints				pointsView		= new DataPoints();
	DataState				closed			= new DataState(true);
	DataSize				thickness		= new DataSize(TagModifier.SIZE_TYPE_THICKNESS, 1);
	DataSize				thicknessView	= new DataSize(TagModifier.SIZE_TYPE_THICKNESS, 1);
	GeometryPolygon			_polygon		= null;
	DataTranslation			_translation;

	public DataPolygon()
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
			if (name.equals("points"))
			{
				points = new DataPoints();
				points.buildFromgrfxML(item);
			}
			else if (name.equals("closed"))
			{
				closed = new DataState(true);
				closed.buildFromgrfxML(item);
			}
			else if (name.equals("thickness"))
			{
				thickness = new DataSize(TagModifier.SIZE_TYPE_THICKNESS, 1);
				thickness.buildFromgrfxML(item, TagModifier.SIZE_TYPE_THICKNESS);
			}
			else if (!(super.buildFromElement(item) || NameHelper.isSystemName(name)))
			{
				GrfxMLException.warning(1, new Object[] { name, "polygon", "" + item.getStartLineNo() });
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
			if (name.equals("points"))
			{
				points.copyFromgrfxML(item);
			}
			else if (name.equals("closed"))
			{
				closed.copyFromgrfxML(item);
			}
			else if (name.equals("thickness"))
			{
				thickness.copyFromgrfxML(item, TagModifier.SIZE_TYPE_THICKNESS);
			}
			else if (!super.copyFromElement(item))
			{
				GrfxMLException.warning(1, new Object[] { name, "polygon", "" + item.getStartLineNo() });
			}
		}
	}

	public DataGeometry getClone()
	{
		DataPolygon clone = new DataPolygon();
		super.getClonedElements(clone);
		clone.points = points.getClone();
		clone.closed = closed.getClone();
		clone.thickness = thickness.getClone();
		return clone;
	}

	public DataGeometry getClone(String baseName)
	{
		DataPolygon clone = new DataPolygon();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		super.getClonedElements(baseName, clone);
		clone.points = points.getClone(baseName);
		clone.closed = closed.getClone(baseName);
		clone.thickness = thickness.getClone(baseName);
		return clone;
	}

	/**
	 * The polygon is built once, lazily, after translate has supplied a translation; until then
	 * this returns null.
	 */
	public Geometry getGeometry(GrfxMLEngine engine)
	{
		if (_polygon == null && _translation != null)
		{
			_polygon = new GeometryPolygon(engine, _translation.window, bounds, _translation.visibleView, transparency, color, filled,
					closed, _translation.positionView, offsetView, pointsView, thicknessView);
			if (!NameHelper.isSystemName(getId()))
			{
				_polygon.setId(getId());
			}
		}
		return _polygon;
	}

	public DataPoints getPoints()
	{
		return points;
	}

	public void register(DataLinker linker)
	{
		super.register(linker);
		try
		{
			linker.add(points, this);
		}
		catch (LockException e)
		{
		}
		points.register(linker);
		try
		{
			linker.add(closed, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(thickness, this);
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
		_polygon = null;
		super.replace(oldField, newField);
		if (points == oldField)
		{
			points = (DataPoints) newField;
		}
		if (closed == oldField)
		{
			closed = (DataState) newField;
		}
		if (thickness == oldField)
		{
			thickness = (DataSize) newField;
		}
	}

	public void resetChanged()
	{
		super.resetChanged();
		points.resetChanged();
		pointsView.resetChanged();
		closed.resetChanged();
		thickness.resetChanged();
		thicknessView.resetChanged();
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
		s += points.togrfxML("points");
		s += closed.togrfxML(DataState.TRUE, "closed");
		s += thickness.togrfxML(new DataSize(1), "thickness", TagModifier.SIZE_TYPE_THICKNESS);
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
			GrfxMLProcessor.translate(points, TagModifier.POINT_TYPE_POINT, translation, pointsView);
			GrfxMLProcessor.translate(thickness, TagModifier.SIZE_TYPE_THICKNESS, translation, thicknessView);
		}
		catch (LockException e)
		{
			e.printStackTrace();
		}
		super.translate(translation);
	}
}
