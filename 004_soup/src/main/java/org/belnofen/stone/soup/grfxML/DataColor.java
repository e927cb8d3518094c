package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.Point3DField;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A colour primitive: X, Y and Z hold red, green and blue, and alpha the opacity, each 0 to 255.
 * A new colour is opaque black. The tag attributes are red, green, blue and alpha.
 */
public class DataColor extends Point3DField implements IPrimative
{
	public static String	DEFAULT_ID	= "_Color";

	private TagModifier		_modifier	= TagModifier.COLOR_TYPE_COLOR;

	public int				alpha		= 255;

	private boolean			alphaChanged = true;

	public DataColor()
	{
		super();
		setRange(Field.COLOR_MIN, Field.COLOR_MIN, Field.COLOR_MIN, Field.COLOR_MAX, Field.COLOR_MAX, Field.COLOR_MAX);
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	/**
	 * Reads the id and the colour attributes; a colour attribute left out keeps its value. A tag
	 * with an id and no colour attribute is a reference to the colour of that id elsewhere, which
	 * the DataLinker puts in its place.
	 */
	public void buildFromgrfxML(XmlElement element)
	{
		boolean hasValue = IPrimativeHelper.setValues(this, element, _modifier, "color");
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
		IPrimativeHelper.setValues(this, element, _modifier, "color");
	}

	public DataColor getClone()
	{
		DataColor clone = new DataColor();
		try
		{
			clone.setValueX(getValueX(), this);
			clone.setValueY(getValueY(), this);
			clone.setValueZ(getValueZ(), this);
			clone.setValueT(alpha, this);
		}
		catch (LockException e)
		{
		}
		return clone;
	}

	public DataColor getClone(String baseName)
	{
		DataColor clone = getClone();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		return clone;
	}

	public TagModifier getModifier()
	{
		return _modifier;
	}

	public String getValue(String name)
	{
		if (name.equals("alpha"))
		{
			return "" + alpha;
		}
		return super.getValue(name);
	}

	public int getValueT()
	{
		return alpha;
	}

	public boolean hasChanged()
	{
		return alphaChanged || super.hasChanged();
	}

	/**
	 * A colour holds no child fields, so there is nothing to register or replace.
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
		alphaChanged = false;
		super.resetChanged();
	}

	public void setValue(String name, String value, Object source) throws LockException
	{
		if (name.equals("alpha"))
		{
			setValueT(Integer.parseInt(value), source);
		}
		else
		{
			super.setValue(name, value, source);
		}
	}

	/**
	 * Sets alpha, capped to 0 to 255.
	 */
	public void setValueT(int value, Object source) throws LockException
	{
		if (locked && !isLockOwner(source))
		{
			throw new LockException(this + "is locked");
		}
		if (value < Field.COLOR_MIN)
		{
			value = Field.COLOR_MIN;
		}
		if (value > Field.COLOR_MAX)
		{
			value = Field.COLOR_MAX;
		}
		if (value == alpha)
		{
			return;
		}
		alpha = value;
		alphaChanged = true;
		if (report)
		{
			reportChange(source);
		}
	}

	public String togrfxML(String tag)
	{
		return IPrimativeHelper.togrfxML(this, tag);
	}

	public String togrfxML(String tag, TagModifier modifier)
	{
		return IPrimativeHelper.togrfxML(this, tag, modifier);
	}

	public String togrfxML(IPrimative defaults, String tag)
	{
		return IPrimativeHelper.togrfxML(defaults, this, tag, null);
	}

	public String toString()
	{
		return IPrimativeHelper.toString(this);
	}
}
