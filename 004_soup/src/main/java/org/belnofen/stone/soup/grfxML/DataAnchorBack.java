/*
 * Anchor whose only data is the trigger inherited from DataAnchor. Building reads an optional id
 * attribute and hands each child element to the base. Copying writes children into the existing
 * trigger. Cloning creates a new instance and lets the base fill its trigger. togrfxML wraps the
 * base output in an open and close tag named by the caller.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataAnchorBack extends DataAnchor implements ITag
	{
	/**
	 * Hides DataAnchor.DEFAULT_ID. The base constructor sets "_Anchor" first, and this class's
	 * constructor then overwrites it with "_AnchorBack".
	 */
	public static String DEFAULT_ID = "_AnchorBack";

	// ============================================================================
	// Constructor
	// ---------------------------------------------------------------------------
	public DataAnchorBack()
		{
		// set defaults
		try
			{
			setId(DEFAULT_ID, this);
			}
		catch (LockException e)
			{
			}
		}

	public void buildFromgrfxML(XmlElement element)
		{
		String name;

		// get the id
		name = element.getAttributeValueByName("id");
		// Without an id attribute, the id set by the constructor stays in place.
		if (name != null)
			{
			try
				{
				setId(name, this);
				}
			catch (LockException e)
				{
				}
			}
		// run through the tags making the needed objects
		for (int idx = 0; idx < element.getElementCount(); idx++)
			{
			XmlElement current = element.getElementByIndex(idx);
			if (current != null)
				{
				name = current.getName();

				// The base handles trigger. Any other child is warned about only when NameHelper
				// does not class its name as a system name.
				if (!super.buildFromElement(current))
					if (!NameHelper.isSystemName(current.getName()))
						GrfxMLException.warning(1, new Object[] {name, "anchorBack", current.getStartLineNo() + ""});
				}
			}
		}

	public void copyFromgrfxML(XmlElement element)
		{
		String name;

		// run through the tags copying into the existing tree
		for (int idx = 0; idx < element.getElementCount(); idx++)
			{
			XmlElement current = element.getElementByIndex(idx);
			if (current != null)
				{
				name = current.getName();

				// Unlike the build path, every child the base rejects is warned about, system
				// names included.
				if (!super.copyFromElement(current))
					GrfxMLException.warning(1, new Object[] {name, "anchorBack", current.getStartLineNo() + ""});
				}
			}
		}

	/**
	 * @see org.belnofen.stone.soup.grfxML.DataAnchor#getClone()
	 */
	public DataAnchor getClone()
		{
		DataAnchorBack call = new DataAnchorBack();
		super.getClonedElements(call);

		return call;
		}

	public DataAnchor getClone(String index)
		{
		DataAnchorBack call = new DataAnchorBack();
		// The clone is named from index through GrfxMLStoreProcessor, and then its trigger is
		// cloned with the same index.
		GrfxMLStoreProcessor.setCloneName(index,this,call);
		super.getClonedElements(index, call);

		return call;
		}

	// =============================================================================
	// DataInterface
	// -----------------------------------------------------------------------------
	public void register(DataLinker linker)
		{
		// The trigger is the only field to register, so the base call covers everything.
		super.register(linker);
		}

	public void replace(Field original, Field replacement)
		{
		replace(original,replacement,false);
		}
	
	public void replace(Field original, Field replacement, boolean refOkay)
		{
		super.replace(original,replacement);
		}

	public void resetChanged()
		{
		super.resetChanged();
		}

	public String togrfxML(String name)
		{
		String text="<" + name;
		
		// Ids that NameHelper treats as system names are not written, so such ids never appear in
		// the output.
		if (!NameHelper.isSystemName(getId()))
			text=text+" id=\"" + getId() +"\"";

		text=text+">";

		text=text+ super.togrfxML(name);
		
		return text+"</" + name +">\n";
		}
	
	public String toString()
		{
		// Outside debug mode the underscore is stripped, giving "<AnchorBack/>".
		if (GrfxMLEngine.DEBUG)
			return togrfxML(DEFAULT_ID.substring(1));
		else
			return "<" + DEFAULT_ID.substring(1) + "/>";
		}

	}
