package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.LockException;

/**
 * A single value of the grfxML model, written as one empty tag whose attributes hold the value.
 * The TagModifier names the attributes: getValue and setValue take the attribute names, the tag
 * carries their aliases.
 */
public interface IPrimative extends ITag
{
	public String getId();

	public TagModifier getModifier();

	public String getValue(String key);

	public void setValue(String key, String value, Object source) throws LockException;
}
