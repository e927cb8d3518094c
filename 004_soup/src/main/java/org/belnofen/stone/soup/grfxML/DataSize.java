package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * An integer primitive: a size, thickness, angle or count. Its TagModifier gives its default id,
 * the attribute name of its value and how it is translated: SIZE_TYPE_SIZE is used unless the
 * constructor is given another.
 */
public class DataSize extends IntField implements IPrimative
{
	public static String	DEFAULT_ID	= "_Size";

	private TagModifier		_modifier	= TagModifier.SIZE_TYPE_SIZE;

	public DataSize()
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

	public DataSize(int value)
	{
		super(value);
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	public DataSize(TagModifier modifier)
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

	public DataSize(TagModifier modifier, int value)
	{
		super(value);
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
	 * Reads the id and the value attribute. A tag with an id and no value is a reference to the
	 * size of that id elsewhere, which the DataLinker puts in its place.
	 */
	public void buildFromgrfxML(XmlElement element, TagModifier modifier)
	{
		_modifier = modifier;
		boolean hasValue = IPrimativeHelper.setValues(this, element, modifier, "size");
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

	public void copyFromgrfxML(XmlElement element, TagModifier modifier)
	{
		IPrimativeHelper.setValues(this, element, modifier, "size");
	}

	public DataSize getClone()
	{
		DataSize clone = new DataSize(_modifier, getValue());
		clone.setRange(getValueMin(), getValueMax());
		return clone;
	}

	public DataSize getClone(String baseName)
	{
		DataSize clone = getClone();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		return clone;
	}

	public TagModifier getModifier()
	{
		return _modifier;
	}

	/**
	 * A size holds no child fields, so there is nothing to register or replace.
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

	public String togrfxML(IPrimative defaults, String tag, TagModifier modifier)
	{
		return IPrimativeHelper.togrfxML(defaults, this, tag, modifier);
	}

	public String toString()
	{
		return IPrimativeHelper.toString(this);
	}
}
