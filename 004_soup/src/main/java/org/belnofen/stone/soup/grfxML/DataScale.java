package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.FloatField;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A float primitive whose id and attribute names come from a TagModifier. SCALE_TYPE_SCALE is used
 * unless the constructor is given another.
 */
public class DataScale extends FloatField implements IPrimative
{

	public static String		DEFAULT_ID	= "_Scale";

	private TagModifier			_modifier	= TagModifier.SCALE_TYPE_SCALE;

	/*
	 * Standard constructor
	 */
	public DataScale()
	{
		super();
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

	/*
	 * This constructor allows the external base value to be provided
	 */
	public DataScale(double value)
	{
		super(value);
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


	/*
	 * Standard constructor
	 */
	public DataScale(TagModifier modifier)
	{
		super();
		_modifier = modifier;
		/*
		 * Now set up the class properties
		 */
		try
		{
			// With a modifier, the id comes from the modifier's DEFAULT_ID, not from this class's
			// "_Scale".
			setId(_modifier.DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	/*
	 * This constructor allows the external base value to be provided
	 */
	public DataScale(TagModifier modifier, double value)
	{
		super(value);
		_modifier = modifier;
		/*
		 * Now set up the class properties
		 */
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
		/*
		 * First check for all the attributes
		 */
		for (int i = 0; i < element.getAttributeCount(); i++)
		{
			String attributeName = element
					.getAttributeNameByIndex(i);
			String attributeValue = element
					.getAttributeValueByIndex(i);
			// The attribute holding the value is whatever alias the modifier gives for "value", so
			// different modifiers read different attribute names.
			if (attributeName.equals("id"))
			{
				if (attributeValue != null)
				{
					try
					{
						setId(attributeValue, this);
					}
					catch (LockException e)
					{
					}
				}
			}
			else if (attributeName.equals(_modifier
					.getAttributeAlias("value")))
			{
				try
				{
					
					// The raw attribute text is handed to setValue. A LockException leaves it
					// unset, with no warning.
					setValue("value", attributeValue, this);
				}
				catch (LockException e)
				{
				}
			}
			else if (NameHelper.isSystemName(attributeName))
			{
			}
			else
			{
				GrfxMLException.warning(2, new Object[] {
						attributeName, "scale",
						"" + element.getStartLineNo() });
			}
		}
	}

	public void copyFromgrfxML(XmlElement element)
	{
		/*
		 * First check for all the attributes
		 */
		for (int i = 0; i < element.getAttributeCount(); i++)
		{
			String attributeName = element
					.getAttributeNameByIndex(i);
			String attributeValue = element
					.getAttributeValueByIndex(i);
			// The id is ignored so the copy keeps its own identity. System names are not skipped
			// here, so they produce a warning.
			if (attributeName.equals("id"))
			{
			}
			else if (attributeName.equals(_modifier
					.getAttributeAlias("value")))
			{
				try
				{
					
					setValue("value", attributeValue, this);
				}
				catch (LockException e)
				{
				}
			}
			else
			{
				GrfxMLException.warning(2, new Object[] {
						attributeName, "scale",
						"" + element.getStartLineNo() });
			}
		}
	}
	
	public DataScale getClone()
	{
		/*
		 * Create a new scale
		 */
		DataScale position = new DataScale(_modifier);
		try
		{
			// The clone keeps the modifier, and the value is passed on as a float.
			position.setValue((float)getValue(), this);
		}
		catch (LockException e)
		{
		}

		return position;
	}

	public DataScale getClone(String baseName)
	{
		// Reuses the plain clone, then records the name mapping for baseName.
		DataScale point = getClone();

		/*
		 * Create a mapping from the old names to the new clone names
		 */
		GrfxMLStoreProcessor.setCloneName(baseName, this, point);

		return point;
	}
	
	public TagModifier getModifier()
	{
		return this._modifier;
	}

	/**
	 * A scale holds no child fields, so there is nothing to register or replace.
	 */
	public void register(DataLinker linker)
	{
	}

	public void replace(Field f1, Field f2)
	{
	}

	public void replace(Field f1, Field f2, boolean clone)
	{
	}

	public void resetChanged()
	{
		/*
		 * Reset the change listener
		 */
		super.resetChanged();
	}

	public String togrfxML(String metaSpace)
	{
		return IPrimativeHelper.togrfxML(this, metaSpace);
	}

	public String togrfxML(String metaSpace,TagModifier modifier)
	{
		return IPrimativeHelper.togrfxML(this, metaSpace,modifier);
	}

	public String togrfxML(IPrimative defaults, String metaSpace)
	{
		return IPrimativeHelper.togrfxML(defaults,this, metaSpace,null);
	}

	public String togrfxML(IPrimative defaults, String metaSpace,TagModifier modifier)
	{
		return IPrimativeHelper.togrfxML(defaults, this, metaSpace,modifier);
	}

	/*
	 * The toString method returns the current value of the scale
	 */
	public String toString()
	{
		return IPrimativeHelper.toString(this);
	}
}
