/*
 * Anchor carrying a command string alongside the inherited trigger. Building reads an optional id
 * attribute and replaces command with a fresh DataString when a command child appears. Other
 * children go to DataAnchor, while copying writes into the existing command instead. Cloning,
 * registration, replacement and resetChanged each deal with the base trigger first and then the
 * command. togrfxML writes the trigger element before the command element inside the tag named by
 * the caller.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataAnchorSendCommand extends DataAnchor implements ITag
	{
	/**
	 * Hides the base DEFAULT_ID. The base constructor's "_Anchor" is overwritten here with
	 * "_AnchorSendCommand".
	 */
	public static String DEFAULT_ID = "_AnchorSendCommand";

	// ============================================================================
	// Fields
	// ---------------------------------------------------------------------------
	// the command of this anchor
	DataString command = new DataString();

	// ============================================================================
	// Constructor
	// ---------------------------------------------------------------------------
	public DataAnchorSendCommand()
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
		// If the id attribute is missing, the default id from the constructor remains.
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

				if (name.equals("command"))
					{
					// A new DataString is built instead of filling the existing one, so earlier
					// references to command no longer match the field.
					command = new DataString();
					command.buildFromgrfxML(current);
					}
				else
					{
					// Warns about a child the base rejects only when its name is not a system
					// name.
					if (!super.buildFromElement(current))
						if (!NameHelper.isSystemName(current.getName()))
							GrfxMLException.warning(1, new Object[] {name, "anchorSendCommand", current.getStartLineNo() + ""});
					}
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

				// A command child is written into the current object. Any other child goes to the
				// base, and if the base rejects it a warning is always issued.
				if (name.equals("command"))
					command.copyFromgrfxML(current);
				
				else if (!super.copyFromElement(current))
					GrfxMLException.warning(1, new Object[] {name, "anchorSendCommand", current.getStartLineNo() + ""});
				}
			}
		}

	/**
	 * @see org.belnofen.stone.soup.grfxML.DataAnchor#getClone()
	 */
	public DataAnchor getClone()
		{
		DataAnchorSendCommand call = new DataAnchorSendCommand();
		super.getClonedElements(call);
		call.command=command.getClone();
		
		return call;
		}

	public DataAnchor getClone(String index)
		{
		DataAnchorSendCommand call = new DataAnchorSendCommand();
		// The clone is named from index first, then the trigger and command are each cloned with
		// that same index.
		GrfxMLStoreProcessor.setCloneName(index,this,call);
		super.getClonedElements(index, call);
		call.command=command.getClone(index);
		
		return call;
		}

	// Get Methods
	public DataString getCommand() 
		{
		return command;
		}

	// =============================================================================
	// DataInterface
	// -----------------------------------------------------------------------------
	public void register(DataLinker linker)
		{
		super.register(linker);
		try
			{
			// This add has its own catch, so a LockException here is dropped, and the trigger has
			// already been registered by then.
			linker.add(command,this);
			}
		catch (LockException e)
			{
			}
		}

	public void replace(Field original, Field replacement)
		{
		replace(original,replacement,false);
		}
	
	public void replace(Field original, Field replacement, boolean refOkay)
		{
		super.replace(original,replacement);
		// Compares by identity. A replacement that is not a DataString fails with a
		// ClassCastException.
		if (command==original) command=(DataString)replacement;
		}

	public void resetChanged()
		{
		super.resetChanged();
		command.resetChanged();
		}

	// Set Methods
	protected void setFile(DataString command)
		{
		this.command = command;
		}

	public String togrfxML(String name)
		{
		String text="<" + name;
		
		if (!NameHelper.isSystemName(getId()))
			text=text+" id=\"" + getId() +"\"";

		text=text+">";

		text=text+ super.togrfxML(name);
		
		// The trigger comes before command in the output. Build and copy dispatch on element
		// names, so they read either order.
		text=text+ command.togrfxML("command");

		return text+"</" + name +">\n";
		}
	
	public String toString()
		{
		// Outside debug mode the underscore is dropped, giving "<AnchorSendCommand/>".
		if (GrfxMLEngine.DEBUG)
			return togrfxML(DEFAULT_ID.substring(1));
		else
			return "<" + DEFAULT_ID.substring(1) + "/>";
		}
	}
