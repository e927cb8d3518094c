package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A part of the grfxML model that is read from and written back to a grfxML tag.
 * buildFromgrfxML makes fresh parts from the tag, copyFromgrfxML writes the tag's values into the
 * parts already held, and togrfxML writes the part out under the given tag name.
 */
public interface ITag
{
	public void buildFromgrfxML(XmlElement element);

	public void copyFromgrfxML(XmlElement element);

	public Field getClone();

	/**
	 * Clones the part and names every named field of the clone after the given base name
	 * (see GrfxMLStoreProcessor.setCloneName).
	 */
	public Field getClone(String baseName);

	public String togrfxML(String tag);

	public String togrfxML(String tag, TagModifier modifier);
}
