package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

/**
 * Names the parts of a clone. A named part "label" cloned under the base name "b1" becomes
 * "b1.label", so every clone of a prototype has its own ids, and parts of the prototype that
 * shared an id share the new one, which the DataLinker joins again. Parts with system names keep
 * the clone's own default id.
 */
public class GrfxMLStoreProcessor
{
	public static void setCloneName(String baseName, Field original, Field clone)
	{
		if (NameHelper.isSystemName(original.getId()))
		{
			return;
		}
		try
		{
			clone.setId(baseName + "." + original.getId(), clone);
		}
		catch (LockException e)
		{
		}
		clone.isReference = original.isReference;
	}
}
