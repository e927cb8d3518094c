package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.Point2DField;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A two dimensional point primitive. Its TagModifier gives its default id, the attribute names
 * of x and y, and how it is translated: POINT_TYPE_POINT is used unless the constructor is given
 * another.
 */
public class DataPoint extends Point2DField implements IPrimative
{
	public static String	DEFAULT_ID	= "_Point";

	private TagModifier		_modifier	= TagModifier.POINT_TYPE_POINT;

	/**
	 * Set by update after a range change, and kept until resetChanged.
	 */
	private boolean			_updated	= false;

	public DataPoint()
	{
		super();
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	public DataPoint(TagModifier modifier)
	{
		super();
		_modifier = modifier;
		try
		{
			setId(_modifier.DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	public DataPoint(int x, int y)
	{
		super(x, y);
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	public DataPoint(TagModifier modifier, int x, int y)
	{
		super(x, y);
		_modifier = modifier;
		try
		{
			setId(_modifier.DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	public void buildFromgrfxML(XmlElement element)
	{
		buildFromgrfxML(element, _modifier);
	}

	/**
	 * Reads the id, the modifier's attributes and the range attributes xMin, xMax, yMin and yMax.
	 * A tag with an id and no value attribute is a reference to the point of that id elsewhere,
	 * which the DataLinker puts in its place.
	 */
	public void buildFromgrfxML(XmlElement element, TagModifier modifier)
	{
		_modifier = modifier;
		boolean hasValue = setValues(element, modifier);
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
			isReference = !hasValue;
		}
	}

	public void copyFromgrfxML(XmlElement element)
	{
		copyFromgrfxML(element, _modifier);
	}

	/**
	 * Writes the attribute values into this point; the id is left as it is.
	 */
	public void copyFromgrfxML(XmlElement element, TagModifier modifier)
	{
		setValues(element, modifier);
	}

	public DataPoint getClone()
	{
		return getClone(_modifier);
	}

	private DataPoint getClone(TagModifier modifier)
	{
		DataPoint clone = new DataPoint(modifier, getValueX(), getValueY());
		clone.setRange(getValueXMin(), getValueYMin(), getValueXMax(), getValueYMax());
		return clone;
	}

	public DataPoint getClone(String baseName)
	{
		DataPoint clone = getClone();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		return clone;
	}

	public DataPoint getClone(TagModifier modifier, String baseName)
	{
		DataPoint clone = getClone(modifier);
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		return clone;
	}

	public TagModifier getModifier()
	{
		return _modifier;
	}

	public boolean hasChanged()
	{
		return _updated || super.hasChanged();
	}

	/**
	 * Reads the value attributes of element into this point, in attribute order: the modifier's
	 * aliases under their attribute names and the range attributes under their own. The id
	 * attribute is skipped; any other attribute that is not a system name gives warning 2.
	 *
	 * @return whether any value attribute was read
	 */
	private boolean setValues(XmlElement element, TagModifier modifier)
	{
		boolean hasValue = false;

		for (int i = 0; i < element.getAttributeCount(); i++)
		{
			String name = element.getAttributeNameByIndex(i);
			String value = element.getAttributeValueByIndex(i);

			if (name.equals("id"))
			{
			}
			else if (modifier.getAttributeName(name) != null || isRangeName(name))
			{
				hasValue = true;
				try
				{
					setValue(isRangeName(name) ? name : modifier.getAttributeName(name), value, this);
				}
				catch (LockException e)
				{
				}
			}
			else if (!NameHelper.isSystemName(name))
			{
				GrfxMLException.warning(2, new Object[] { name, "point", "" + element.getStartLineNo() });
			}
		}
		return hasValue;
	}

	private static boolean isRangeName(String name)
	{
		return name.equals("xMin") || name.equals("xMax") || name.equals("yMin") || name.equals("yMax");
	}

	/**
	 * The range attributes of a point whose range is not the full int range, else "".
	 */
	private String rangeAttributes()
	{
		if (getValueXMin() == Field.INT_MAX_NEG && getValueXMax() == Field.INT_MAX_POS && getValueYMin() == Field.INT_MAX_NEG
				&& getValueYMax() == Field.INT_MAX_POS)
		{
			return "";
		}
		return " xMin=\"" + getValueXMin() + "\" xMax=\"" + getValueXMax() + "\" yMin=\"" + getValueYMin() + "\" yMax=\""
				+ getValueYMax() + "\"";
	}

	/**
	 * Adds the range attributes to a tag written by IPrimativeHelper.
	 */
	private String withRange(String tag)
	{
		if (isReference || !tag.endsWith("/>"))
		{
			return tag;
		}
		return tag.substring(0, tag.length() - 2) + rangeAttributes() + "/>";
	}

	/**
	 * A point holds no child fields, so there is nothing to register or replace.
	 */
	public void register(DataLinker linker)
	{
	}

	public void replace(Field oldField, Field newField)
	{
	}

	public void replace(Field oldField, Field newField, boolean clone)
	{
	}

	public void resetChanged()
	{
		_updated = false;
		super.resetChanged();
	}

	public String togrfxML(String tag)
	{
		return withRange(IPrimativeHelper.togrfxML(this, tag));
	}

	public String togrfxML(String tag, TagModifier modifier)
	{
		return withRange(IPrimativeHelper.togrfxML(this, tag, modifier));
	}

	public String togrfxML(IPrimative defaults, String tag)
	{
		return withRange(IPrimativeHelper.togrfxML(defaults, this, tag, null));
	}

	public String togrfxML(IPrimative defaults, String tag, TagModifier modifier)
	{
		return withRange(IPrimativeHelper.togrfxML(defaults, this, tag, modifier));
	}

	public String toString()
	{
		return IPrimativeHelper.toString(this);
	}

	/**
	 * Called after the value ranges (xMin, xMax, yMin, yMax) were set, which on their own leave
	 * the point unchanged: the point now counts as changed and its listeners hear of it.
	 */
	public void update()
	{
		_updated = true;
		if (report)
		{
			reportChange(this);
		}
	}
}
