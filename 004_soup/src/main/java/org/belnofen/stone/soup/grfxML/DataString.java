package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.StringField;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A text primitive: a string or a file name. Its TagModifier gives its default id and the
 * attribute name of its value: STRING_TYPE_STRING is used unless the constructor is given another.
 */
public class DataString extends StringField implements IPrimative
{
	public static String	DEFAULT_ID	= "_String";

	private TagModifier		_modifier	= TagModifier.STRING_TYPE_STRING;

	public DataString()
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

	public DataString(String value)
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

	public DataString(TagModifier modifier)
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

	public DataString(TagModifier modifier, String value)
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
	 * string of that id elsewhere, which the DataLinker puts in its place.
	 */
	public void buildFromgrfxML(XmlElement element, TagModifier modifier)
	{
		_modifier = modifier;
		boolean hasValue = IPrimativeHelper.setValues(this, element, modifier, "string");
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
		IPrimativeHelper.setValues(this, element, modifier, "string");
	}

	public DataString getClone()
	{
		return new DataString(_modifier, getValue());
	}

	public DataString getClone(String baseName)
	{
		DataString clone = getClone();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		return clone;
	}

	public TagModifier getModifier()
	{
		return _modifier;
	}

	/**
	 * A string holds no child fields, so there is nothing to register or replace.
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
