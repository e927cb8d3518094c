/*
 * Abstract base for anchor tags, holding one trigger field that starts as a DataState built with
 * false. Subclasses handle their own fields and pass all trigger work to the methods here.
 * buildFromElement and copyFromElement return whether they handled a child element.
 * getClonedElements fills the trigger of a clone the subclass has already created. The base
 * togrfxML writes only the trigger element and leaves the enclosing tag to the subclass.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.NullField;
import org.belnofen.stone.soup.xml.XmlElement;

public abstract class DataAnchor extends NullField implements ITag
	{
	public static String DEFAULT_ID = "_Anchor";
	// ============================================================================
	// Fields
	// ---------------------------------------------------------------------------
	// trigger that fires the anchor
	DataState trigger = new DataState(false);

	// ============================================================================
	// Constructor
	// ---------------------------------------------------------------------------
	public DataAnchor()
		{
		// set defaults
		try
			{
			// A LockException from setId is dropped, so construction never fails because of it.
			setId(DEFAULT_ID, this);
			}
		catch (LockException e)
			{
			}
		}

	/**
	 * Returns true only for a child named trigger. A null element or any other name gives false,
	 * which callers use to decide whether to warn.
	 */
	public boolean buildFromElement(XmlElement current)
		{
		if (current == null)
			return false;
		String name = current.getName();
		boolean status = false;

		if (name.equals("trigger"))
			{
			// A fresh DataState replaces the old trigger rather than being filled, so references
			// taken earlier to the previous trigger stop tracking this anchor.
			trigger = new DataState(false);
			trigger.buildFromgrfxML(current);

			status = true;
			}
		else
			status = false;

		return status;
		}

	public boolean copyFromElement(XmlElement current)
		{
		if (current==null) return false;
		String name = current.getName();

		boolean status = false;

		if (name.equals("trigger"))
			{
			// Unlike the build path, this writes into the existing trigger object and keeps its
			// identity.
			trigger.copyFromgrfxML(current);
			status = true;
			}
		else
			status = false;

		return status;
		}

	public abstract DataAnchor getClone();

	public abstract DataAnchor getClone(String name);

	public void getClonedElements(String index, DataAnchor clone)
		{
		clone.trigger = trigger.getClone(index);
		}

	public void getClonedElements(DataAnchor clone)
		{
		clone.trigger = trigger.getClone();
		}

	// Get Methods
	public DataState getTrigger()
		{
		return trigger;
		}

	// =============================================================================
	// DataInterface
	// -----------------------------------------------------------------------------
	public void register(DataLinker linker)
		{
		try
			{
			// A LockException from the linker is dropped, so register never throws it.
			linker.add(trigger,this);
			}
		catch (LockException e)
			{
			}
		}

	public void replace(Field original, Field replacement)
		{
		// Matches by identity, not equals. A replacement that is not a DataState fails with a
		// ClassCastException.
		if (trigger == original)
			trigger = (DataState)replacement;
		}

	public void resetChanged()
		{
		super.resetChanged();
		trigger.resetChanged();
		}

	// Set Methods
	protected void setTrigger(DataState trigger)
		{
		this.trigger = trigger;
		}

	/**
	 * The name argument is unused and no enclosing tag is written, so subclasses must wrap this
	 * output themselves.
	 */
	public String togrfxML(String name)
		{
		// ignore name
		String text="";

		text=text+ trigger.togrfxML("trigger");

		return text;
		}

	public String togrfxML(String name, TagModifier mod)
		{
		// ignore name
		String text="";

		return text+ togrfxML(name);
		}

	public String toString()
		{
		// substring(1) drops the leading underscore, so outside debug mode this returns
		// "<Anchor/>".
		if (GrfxMLEngine.DEBUG)
			return togrfxML(DEFAULT_ID.substring(1));
		else
			return "<" + DEFAULT_ID.substring(1) + "/>";
		}
	}
