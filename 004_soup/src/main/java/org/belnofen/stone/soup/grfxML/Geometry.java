package org.belnofen.stone.soup.grfxML;

import java.awt.Graphics;

import org.belnofen.stone.soup.mjdb.data.field.Point2DField;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * What a DataGeometry draws: built from the view fields of its geometry, it paints itself, tests
 * hits and reports changes of the fields it was built from.
 */
public abstract class Geometry
{
	protected GrfxMLEngine	engine;

	private String			id	= null;

	public Geometry(GrfxMLEngine engine)
	{
		this.engine = engine;
	}

	/**
	 * @param position the point in the geometry's own space
	 * @param positionView the same point in view space
	 */
	public abstract boolean contains(Point2DField position, Point2DField positionView);

	public abstract void draw(Graphics graphics);

	public String getId()
	{
		return id;
	}

	public abstract boolean hasChanged();

	public abstract void resetChanged();

	public void setId(String id)
	{
		this.id = id;
	}

	public abstract XmlElement toXML();
}
