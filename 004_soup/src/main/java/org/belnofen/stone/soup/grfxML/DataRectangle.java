package org.belnofen.stone.soup.grfxML;

import java.awt.Polygon;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A rectangle given by a start and an end point. It is drawn as a polygon built from points
 * derived from those two corners.
 */
public class DataRectangle extends DataGeometry implements ITag
{

	public static String						DEFAULT_ID	= "_Rectangle";
	DataPoint									start;
	DataPoint									startView;
	DataPoint									end;
	DataPoint									endView;
	DataPoints									_points;
	DataPoints									_pointsView;
	GeometryPolygon								_polygon;
	DataTranslation								_translation;

	/*
	 * Standard constructor
	 */
	public DataRectangle()
	{

		/*
		 * Create the fields
		 */
		start = new DataPoint();
		startView = new DataPoint();
		// The end defaults to (20,10), the same default togrfxML uses for "end". The start uses
		// the no-argument DataPoint.
		end = new DataPoint(TagModifier.POINT_TYPE_POINT, 20, 10);
		endView = new DataPoint(TagModifier.POINT_TYPE_POINT, 20, 10);
		_points = new DataPoints();
		_pointsView = new DataPoints();
		_polygon = null;

		/*
		 * Now set up the class properties
		 */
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
		/*
		 * Get the name which will be used for any references to this object
		 */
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
		/*
		 * Process the node only if supplied
		 */
		for (int i = 0; i < element.getElementCount(); i++)
		{
			XmlElement item = element.getElementByIndex(i);
			if (item == null)
				continue;
			String name = item.getName();
			if (name.equals("start"))
			{
				// A start or end element replaces the point object before parsing. copyFromgrfxML
				// instead writes into the existing point.
				start = new DataPoint(TagModifier.POINT_TYPE_POINT);
				start.buildFromgrfxML(item, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("end"))
			{
				end = new DataPoint(TagModifier.POINT_TYPE_POINT);
				end.buildFromgrfxML(item, TagModifier.POINT_TYPE_POINT);
			}
			else if (super.buildFromElement(item))
			{
			}
			else if (NameHelper.isSystemName(item.getName()))
			{
			}
			else
			{
				GrfxMLException.warning(1, new Object[] {
						name, "rectangle",
						"" + item.getStartLineNo() });
			}
		}
	}

	public void copyFromgrfxML(XmlElement element)
	{
		/*
		 * Process the node only if supplied
		 */
		for (int i = 0; i < element.getElementCount(); i++)
		{
			XmlElement item = element.getElementByIndex(i);
			if (item == null)
				continue;
			String name = item.getName();
			if (name.equals("start"))
			{
				start.copyFromgrfxML(item, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("end"))
			{
				end.copyFromgrfxML(item, TagModifier.POINT_TYPE_POINT);
			}
			else if (super.copyFromElement(item))
			{
			}
			else
			{
				GrfxMLException.warning(1, new Object[] {
						name, "rectangle",
						"" + item.getStartLineNo() });
			}
		}
	}

	public DataGeometry getClone()
	{
		/*
		 * Create a new rectangle
		 */
		DataRectangle r = new DataRectangle();
		// Base elements are copied by the superclass first, then start and end are cloned
		// directly.
		super.getClonedElements(r);

		r.start = start.getClone();
		r.end = end.getClone();

		return r;
	}

	public DataGeometry getClone(String baseName)
	{
		/*
		 * Create a new rectangle
		 */
		DataRectangle r = new DataRectangle();
		/*
		 * Create a mapping from the old names to the new clone names
		 */
		GrfxMLStoreProcessor.setCloneName(baseName, this, r);
		/*
		 * Process all of the items
		 */
		super.getClonedElements(baseName, r);
		r.start = start.getClone(baseName);
		r.end = end.getClone(baseName);

		return r;
	}

	public DataPoint getEnd()
	{
		return end;
	}

	public Geometry getGeometry(GrfxMLEngine engine)
	{

		/*
		 * Process the required tranformation
		 */
		if (_polygon == null && _translation != null && color != null)
		{
			/*
			 * Process the rectangle to build the required area
			 */
			GeometryProcessor.process(this);
			/*
			 * Create the area for the polygon Ensure that the view is at a
			 * scaling of one as the rectangle has already been converted
			 */
			_polygon = new GeometryPolygon(engine, _translation.window, bounds,
					_translation.visibleView, transparency, color, filled, DataState.TRUE,
					_translation.positionView, offsetView, _pointsView,
					new DataSize(1));
			/*
			 * Give a name to the item if required
			 */
			if (!NameHelper.isSystemName(getId()))
			{
				// Only user-given ids are passed on. System ids such as "_Rectangle" leave the
				// polygon unnamed.
				_polygon.setId(getId());
			}
		}

		return _polygon;
	}

	public Polygon getPolygon()
	{
		// Only valid after getGeometry has built the polygon. Before that, _polygon is null.
		return _polygon.polygon;
	}

	public DataPoint getStart()
	{
		return start;
	}

	public void register(DataLinker linker)
	{
		/*
		 * Add this object to the list registered throughout the application
		 */
		super.register(linker);
		try
		{
			linker.add(start, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(end, this);
		}
		catch (LockException e)
		{
		}
	}

	public void replace(Field f1, Field f2)
	{
		replace(f1, f2, false);
	}

	public void replace(Field f1, Field f2, boolean clone)
	{
		/*
		 * Reset the image to force an update
		 */
		_polygon = null;
		/*
		 * Process the super request
		 */
		super.replace(f1, f2);

		/*
		 * Replace any thing to do with the start
		 */
		if (start == f1)
			start = (DataPoint) f2;
		/*
		 * Replace any thing to do with the end
		 */
		if (end == f1)
			end = (DataPoint) f2;
	}

	public void resetChanged()
	{
		super.resetChanged();

		/*
		 * reset the start
		 */
		start.resetChanged();
		startView.resetChanged();

		/*
		 * reset the end
		 */
		end.resetChanged();
		endView.resetChanged();
	}

	protected void setEnd(DataPoint end)
	{
		this.end = end;
	}

	protected void setStart(DataPoint start)
	{
		this.start = start;
	}

	public String togrfxML(String metaSpace)
	{
		/*
		 * Start the tag
		 */
		String record = "<" + metaSpace;

		/*
		 * Check for a name
		 */
		if (!NameHelper.isSystemName(getId()))
		{
			record += " id=\"" + getId() + "\"";
		}
		record += ">";

		/*
		 * Add the base geometry
		 */
		record += super.togrfxML(metaSpace);
		/*
		 * Add the start
		 */
		record += start.togrfxML("start");
		/*
		 * Add the end
		 */
		record += end.togrfxML(new DataPoint(20, 10), "end");

		/*
		 * Add an end
		 */
		record += "</" + metaSpace + ">\n";

		return record;
	}

	public String toString()
	{
		if (GrfxMLEngine.DEBUG)
		{
			return togrfxML(DEFAULT_ID.substring(1));
		}

		/*
		 * Generate a dummy without showing everything
		 */
		return "<" + DEFAULT_ID.substring(1) + "/>";
	}

	/*
	 * This method completes all the translation needs for the point, i.e. physical to viewport The geometry will be
	 * reference to the physical set of positions, where a translation is translation the positions to the current
	 * viewport. The viewport view represents the clipped version of the polygon
	 */
	public void translate(DataTranslation translation)
	{
		/*
		 * Remember the translation definition
		 */
		if (_translation == null)
			_translation = translation;

		/*
		 * Work the required translations
		 */
		try
		{
			/*
			 * Process the rectangle to build the required area
			 */
			GeometryProcessor.process(this);
			/*
			 * Process the point fields
			 */
			GrfxMLProcessor.translate(_points, TagModifier.POINT_TYPE_POINT, translation, _pointsView);
		}
		catch (LockException e)
		{
			e.printStackTrace();
		}

		/*
		 * Process the higher level directive
		 */
		super.translate(translation);
	}
}
