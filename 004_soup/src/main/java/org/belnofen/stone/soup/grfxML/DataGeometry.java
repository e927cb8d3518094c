/*
 * Abstract base for drawable shapes that holds the settings every shape shares: offset, bounds,
 * color, fill state and transparency, plus a view-side copy of the offset. Subclasses parse their
 * own child elements and pass every other child to buildFromElement or copyFromElement. Those
 * methods report whether the name matched, so the subclass knows when to warn. The subclass's
 * getClone calls getClonedElements to copy these fields. translate maps offset into offsetView,
 * which the subclass's geometry can then draw from.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.NullField;
import org.belnofen.stone.soup.xml.XmlElement;

public abstract class DataGeometry extends NullField implements ITag
{
	/**
	 * Set as the id by the constructor. toString drops its first character, so "_Geometry" yields
	 * the tag name "Geometry".
	 */
	public static String	DEFAULT_ID	= "_Geometry";

	DataPoint			offset		= new DataPoint(TagModifier.POINT_TYPE_VECTOR);
	/**
	 * Holds the result of translate mapping offset into view space. It is never parsed, cloned or
	 * written to grfxML.
	 */
	DataPoint			offsetView	= new DataPoint(TagModifier.POINT_TYPE_POINT);
	DataColor			color		= new DataColor();
	DataState			filled		= new DataState(true);
	DataPoint			bounds		= new DataPoint(TagModifier.POINT_TYPE_BOUNDS);
	DataScale			transparency= new DataScale(0.0);

	public DataGeometry()
	{
		try
		{
			// A LockException is swallowed here, so construction never fails because of it.
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	public boolean buildFromElement(XmlElement e)
	{
		// Returns true only when the element name is one of the five handled names. For any other
		// name it returns false and changes nothing.
		boolean ret = false;
		if (e == null)
			return false;
		String s = e.getName();

		if (s.equals("offset"))
		{
			ret = true;
			// Each branch builds a new object instead of reusing the old one, so anything still
			// holding the previous field keeps the stale instance.
			offset = new DataPoint(TagModifier.POINT_TYPE_VECTOR);
			offset.buildFromgrfxML(e, TagModifier.POINT_TYPE_VECTOR);
		}
		else if (s.equals("bounds"))
		{
			ret = true;
			bounds = new DataPoint(TagModifier.POINT_TYPE_BOUNDS);
			bounds.buildFromgrfxML(e, TagModifier.POINT_TYPE_BOUNDS);
		}
		else if (s.equals("color"))
		{
			ret = true;
			color = new DataColor();
			color.buildFromgrfxML(e);
		}
		else if (s.equals("filled"))
		{
			ret = true;
			filled = new DataState(true);
			filled.buildFromgrfxML(e);
		}
		else if (s.equals("transparency"))
		{
			ret = true;
			transparency = new DataScale(1.0);
			transparency.buildFromgrfxML(e);
		}
		return ret;
	}

	/**
	 * Matches the same names as buildFromElement but writes into the existing field objects, so
	 * references to them stay valid.
	 */
	public boolean copyFromElement(XmlElement e)
	{
		boolean ret = false;
		if (e == null)
			return false;
		String s = e.getName();

		if (s.equals("offset"))
		{
			ret = true;
			offset.copyFromgrfxML(e, TagModifier.POINT_TYPE_VECTOR);
		}
		else if (s.equals("bounds"))
		{
			ret = true;
			bounds.copyFromgrfxML(e, TagModifier.POINT_TYPE_BOUNDS);
		}
		else if (s.equals("color"))
		{
			ret = true;
			color.copyFromgrfxML(e);
		}
		else if (s.equals("filled"))
		{
			ret = true;
			filled.copyFromgrfxML(e);
		}
		else if (s.equals("transparency"))
		{
			ret = true;
			transparency.copyFromgrfxML(e);
		}
		return ret;
	}

	public DataPoint getBounds()
	{
		return bounds;
	}

	public abstract DataGeometry getClone();

	public abstract DataGeometry getClone(String id);

	/**
	 * The subclass's getClone(id) calls this after creating the target. offsetView is not copied,
	 * so the clone keeps the fresh one from its own constructor.
	 */
	public void getClonedElements(String id, DataGeometry g)
	{
		g.bounds = bounds.getClone(TagModifier.POINT_TYPE_BOUNDS, id);
		g.color = color.getClone(id);
		g.filled = filled.getClone(id);
		g.offset = offset.getClone(TagModifier.POINT_TYPE_VECTOR, id);
		g.transparency = transparency.getClone(id);
	}

	public void getClonedElements(DataGeometry g)
	{
		g.bounds = bounds.getClone();
		g.color = color.getClone();
		g.filled = filled.getClone();
		g.offset = offset.getClone();
		g.transparency = transparency.getClone();
	}

	public DataColor getColor()
	{
		return color;
	}

	public DataState getFilled()
	{
		return filled;
	}

	public abstract Geometry getGeometry(GrfxMLEngine engine);

	public DataPoint getOffset()
	{
		return offset;
	}

	public DataScale getTransparency()
	{
		return transparency;
	}

	/**
	 * Adds offset, color, filled and transparency with this object as owner; bounds and offsetView
	 * are not added. Each add has its own try, so a LockException on one does not skip the rest.
	 */
	public void register(DataLinker linker)
	{
		super.register(linker);

		try
		{
			linker.add(offset, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(color, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(filled, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(transparency, this);
		}
		catch (LockException e)
		{
		}
	}

	/**
	 * Matches by reference identity, so only the exact instance is swapped. n is cast to the
	 * matched field's type, so a Field of another type throws ClassCastException.
	 */
	public void replace(Field o, Field n)
	{
		if (offset == o)
			offset = (DataPoint) n;
		if (color == o)
			color = (DataColor) n;
		if (filled == o)
			filled = (DataState) n;
		if (transparency == o)
			transparency = (DataScale) n;
	}

	/**
	 * Swaps o for n in the geometry's own fields and, through replace(Field, Field), in those
	 * above. DataShape passes its flag on through this form.
	 */
	public abstract void replace(Field o, Field n, boolean deep);

	/**
	 * Clears this object's own flag first, then the flag on each field, offsetView included.
	 */
	public void resetChanged()
	{
		super.resetChanged();
		offset.resetChanged();
		offsetView.resetChanged();
		color.resetChanged();
		filled.resetChanged();
		transparency.resetChanged();
	}

	public void setBounds(DataPoint bounds)
	{
		this.bounds = bounds;
	}

	protected void setColor(DataColor c)
	{
		color = c;
	}

	protected void setFilled(DataState b)
	{
		filled = b;
	}

	protected void setOffset(DataPoint org)
	{
		offset = org;
	}

	protected void setTransparency(DataScale transparency)
	{
		this.transparency = transparency;
	}

	/**
	 * Returns only the inner elements, with no enclosing tag, and does not use id. Subclasses such
	 * as DataImage wrap this output in their own tag.
	 */
	public String togrfxML(String id)
	{
		String s = offset.togrfxML("offset", TagModifier.POINT_TYPE_VECTOR);
		s += color.togrfxML("color");
		s += filled.togrfxML(DataState.TRUE, "filled");
		s += transparency.togrfxML("transparency");
		return s;
	}

	/**
	 * @see org.belnofen.stone.soup.grfxML.ITag#togrfxML(java.lang.String,
	 *      org.belnofen.stone.soup.grfxML.TagModifier)
	 */
	public String togrfxML(String id, TagModifier mod)
	{
		return togrfxML(id);
	}

	/**
	 * With GrfxMLEngine.DEBUG set, this returns the full markup under tag "Geometry"; otherwise it
	 * returns just "<Geometry/>".
	 */
	public String toString()
	{
		if (GrfxMLEngine.DEBUG)
			return togrfxML(DEFAULT_ID.substring(1));

		return "<" + DEFAULT_ID.substring(1) + "/>";
	}

	public void translate(DataTranslation dt)
	{
		try
		{
			// Maps the offset as a vector through dt into offsetView. On a LockException the trace
			// is printed and offsetView keeps its previous value.
			GrfxMLProcessor.translate(offset, TagModifier.POINT_TYPE_VECTOR, dt, offsetView);
		}
		catch (LockException e)
		{
			e.printStackTrace();
		}
	}
}
