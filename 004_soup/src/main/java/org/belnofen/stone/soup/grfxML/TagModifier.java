package org.belnofen.stone.soup.grfxML;

/**
 * Describes how a primitive is written as a tag and how it is translated into view space.
 * Each attribute has a name, the key the field's getValue and setValue take, and an alias, the
 * attribute name used in the grfxML tag. DEFAULT_ID is the id a primitive takes when it is made
 * with this modifier.
 * <p>
 * flavour selects the translation in GrfxMLProcessor: 0 rotates, scales and adds the position, 2
 * scales a point or adds the rotation to a size, 3 rotates and scales without the position, and 1
 * leaves the value as it is.
 */
public class TagModifier
{
	public static final TagModifier	POINT_TYPE_POINT		= new TagModifier("_Point", 0, new String[] { "x", "y" },
																	new String[] { "x", "y" });
	public static final TagModifier	POINT_TYPE_VECTOR		= new TagModifier("_Vector", 3, new String[] { "x", "y" },
																	new String[] { "x", "y" });
	public static final TagModifier	POINT_TYPE_BOUNDS		= new TagModifier("_Bounds", 2, new String[] { "x", "y" },
																	new String[] { "width", "height" });

	public static final TagModifier	SIZE_TYPE_SIZE			= new TagModifier("_Size", 0, new String[] { "value" },
																	new String[] { "size" });
	public static final TagModifier	SIZE_TYPE_THICKNESS		= new TagModifier("_Thickness", 3, new String[] { "value" },
																	new String[] { "size" });
	public static final TagModifier	SIZE_TYPE_ANGLE			= new TagModifier("_Angle", 2, new String[] { "value" },
																	new String[] { "angle" });
	public static final TagModifier	SIZE_TYPE_COUNT			= new TagModifier("_Count", 1, new String[] { "value" },
																	new String[] { "count" });

	public static final TagModifier	SCALE_TYPE_SCALE		= new TagModifier("_Scale", 1, new String[] { "value" },
																	new String[] { "scale" });

	public static final TagModifier	STATE_TYPE_STATE		= new TagModifier("_State", 1, new String[] { "state" },
																	new String[] { "state" });

	public static final TagModifier	STRING_TYPE_STRING		= new TagModifier("_String", 1, new String[] { "value" },
																	new String[] { "value" });
	public static final TagModifier	STRING_TYPE_FILE		= new TagModifier("_File", 1, new String[] { "value" },
																	new String[] { "file" });

	public static final TagModifier	COLOR_TYPE_COLOR		= new TagModifier("_Color", 1, new String[] { "x", "y", "z", "alpha" },
																	new String[] { "red", "green", "blue", "alpha" });

	public String					DEFAULT_ID;
	public int						flavour;

	private String[]				names;
	private String[]				aliases;

	public TagModifier(String defaultId, int flavour, String[] names, String[] aliases)
	{
		this.DEFAULT_ID = defaultId;
		this.flavour = flavour;
		this.names = names;
		this.aliases = aliases;
	}

	/**
	 * @return the tag attribute used for the field key name, or null when the key is not one of
	 *         this modifier's attributes
	 */
	public String getAttributeAlias(String name)
	{
		for (int i = 0; i < names.length; i++)
		{
			if (names[i].equals(name))
			{
				return aliases[i];
			}
		}
		return null;
	}

	public String getAttributeAlias(int index)
	{
		return aliases[index];
	}

	public int getAttributeCount()
	{
		return names.length;
	}

	public String getAttributeName(int index)
	{
		return names[index];
	}

	/**
	 * @return the field key for a tag attribute, or null when the attribute is not one of this
	 *         modifier's aliases
	 */
	public String getAttributeName(String alias)
	{
		for (int i = 0; i < aliases.length; i++)
		{
			if (aliases[i].equals(alias))
			{
				return names[i];
			}
		}
		return null;
	}
}
