package org.belnofen.stone.soup.grfxML;

import java.awt.Polygon;
import java.util.Vector;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A regular polygon described by a radius and a number of sides, defaulting to 20 and 7. The drawn
 * points are derived from these, not read from grfxML.
 */
public class DataRPolygon extends DataGeometry implements ITag
{

	public static String						DEFAULT_ID	= "_RPolygon";
	DataSize									radius;
	DataSize									radiusView;
	DataSize									sides;
	int											lastSides;
	int											lastRadius;
	DataPoints									_points;
	DataPoints									_pointsView;
	GeometryPolygon								_polygon	= null;
	DataTranslation								_translation;

	/*
	 * Standard constructor
	 */
	public DataRPolygon()
	{
		/*
		 * Create the fields
		 */
		radius = new DataSize(20);
		radiusView = new DataSize(20);
		sides = new DataSize(7);
		_points = new DataPoints();
		_pointsView = new DataPoints();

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
			if (name.equals("radius"))
			{
				// A radius element replaces the field with a new object of type SIZE_TYPE_SIZE and
				// base 10 before parsing. copyFromgrfxML instead writes into the existing object.
				radius = new DataSize(TagModifier.SIZE_TYPE_SIZE, 10);
				radius.buildFromgrfxML(item);
			}
			else if (name.equals("sides"))
			{
				sides = new DataSize(TagModifier.SIZE_TYPE_COUNT, 7);
				sides.buildFromgrfxML(item);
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
						name, "rPolygon",
						"" + item.getStartLineNo() });
			}
		}
	}

	/**
	 * Updates the existing fields in place and keeps the id. System names are not skipped here, so
	 * they produce a warning.
	 */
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
			if (name.equals("radius"))
			{
				radius.copyFromgrfxML(item);
			}
			else if (name.equals("sides"))
			{
				sides.copyFromgrfxML(item);
			}
			else if (super.copyFromElement(item))
			{
			}
			else
			{
				GrfxMLException.warning(1, new Object[] {
						name, "rPolygon",
						"" + item.getStartLineNo() });
			}
		}
	}

	public DataGeometry getClone()
	{
		/*
		 * Create a new polygon
		 */
		DataRPolygon p = new DataRPolygon();

		/*
		 * Get the list of clones
		 */
		Vector v1 = this.getClonedElements();
		Vector v2 = p.getClonedElements();
		/*
		 * Process all the items
		 */
		for (int i = 0; i < v1.size(); i += 2)
		{
			// The lists are read in steps of two. The new polygon's entry at even index i is
			// replaced with this polygon's entry at i+1. Each such replace also clears the new
			// polygon's cached shape.
			p.replace((Field) v2.elementAt(i), (Field) v1.elementAt(i + 1));
		}

		return p;
	}

	public DataGeometry getClone(String baseName)
	{
		/*
		 * Create a new polygon
		 */
		DataRPolygon p = new DataRPolygon();
		/*
		 * Create a mapping from the old names to the new clone names
		 */
		GrfxMLStoreProcessor.setCloneName(baseName, this, p);
		/*
		 * Process all of the items
		 */
		super.getClonedElements(baseName, p);
		p.radius = radius.getClone(baseName);
		p.sides = sides.getClone(baseName);

		return p;
	}

	public Geometry getGeometry(GrfxMLEngine engine)
	{
		/*
		 * Build the polygon once the translation is known
		 */
		if (_polygon == null && _translation != null && color != null)
		{
			_polygon = new GeometryPolygon(engine, _translation.window, bounds,
					_translation.visibleView, transparency, color, filled,
					DataState.TRUE, _translation.positionView, offsetView, _pointsView,
					new DataSize(1));
			/*
			 * Give a name to the item if required
			 */
			if (!NameHelper.isSystemName(getId()))
			{
				_polygon.setId(getId());
			}
		}

		/*
		 * Rebuild the points if the sides or radius have changed
		 */
		if (sides.getValue() != lastSides || radius.getValue() != lastRadius)
		{
			lastSides = sides.getValue();
			lastRadius = radius.getValue();
			GeometryProcessor.process(this);
		}

		return _polygon;
	}

	public Polygon getPolygon()
	{
		// Null until getGeometry has created the polygon.
		if (_polygon == null)
			return null;

		return _polygon.polygon;
	}

	public DataSize getRadius()
	{
		return radius;
	}

	public DataSize getSides()
	{
		return sides;
	}

	public void register(DataLinker linker)
	{
		/*
		 * Add this object to the list registered throughout the application
		 */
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
			linker.add(sides, this);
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
		 * Replace any thing to do with the radius
		 */
		if (radius == f1)
			radius = (DataSize) f2;
		/*
		 * Replace any thing to do with the sides
		 */
		if (sides == f1)
			sides = (DataSize) f2;
		/*
		 * Replace any thing to do with the points
		 */
		if (_points == f1)
			_points = (DataPoints) f2;

		/*
		 * Replace the point fields
		 */
		if (clone)
			_points.replace(f1, f2);
	}

	public void resetChanged()
	{
		super.resetChanged();

		/*
		 * Reset any of the elements
		 */
		radius.resetChanged();
		radiusView.resetChanged();
		sides.resetChanged();
		_points.resetChanged();
		_pointsView.resetChanged();
	}

	protected void setPoints(DataPoints points)
	{
		this._points = points;
	}

	protected void setRadius(DataSize radius)
	{
		this.radius = radius;
	}

	protected void setSides(DataSize sides)
	{
		this.sides = sides;
	}

	protected void setTranslation(DataTranslation translation)
	{
		this._translation = translation;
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
		 * Add the radius
		 */
		record += radius.togrfxML(new DataSize(20), "radius");

		/*
		 * Add the sides
		 */
		record += sides.togrfxML(new DataSize(7), "sides");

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
	 * This method completes all the translation needs for the point, i.e. physical to viewport
	 * The geometry will be reference to the physical set of positions, where a translation is 
	 * translation the positions to the current viewport.
	 * 
	 * The viewport view represents the clipped version of the polygon
	 */
	public void translate(DataTranslation translation)
	{
		/*
		 * Remember the translation definition
		 */
		if (_translation == null)
			_translation = translation;

		/*
		 * Work first on the translation of the points, we are required to build
		 * polygon points which are to be modified due to scaling, translation
		 * and rotation of the viewport
		 */
		try
		{
			// The physical points are translated into _pointsView, the list handed to
			// GeometryPolygon. A LockException is printed, and the superclass translation still
			// runs.
			GrfxMLProcessor.translate(_points, TagModifier.POINT_TYPE_POINT, translation,_pointsView);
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
