/*
 * Holds the interaction state of one grfxML element: nine boolean states (draggable, selectable,
 * rotatable, dragging, rotating, over, selected, dropped, toggled) and a velocity point. It reads
 * them from XML either by replacing each named field (buildFromgrfxML) or by copying into the
 * existing ones (copyFromgrfxML). It writes them back with togrfxML and supports cloning, linker
 * registration, identity-based replacement and clearing of change flags. register and replace act
 * only on its own ten fields and do not call into those fields.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.NullField;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataBehaviour extends NullField implements ITag
{
	/**
	 * Public and not final; the constructor reads it when setting the default id, and toString
	 * strips its first character to get the tag Behaviour.
	 */
	public static String DEFAULT_ID = "_Behaviour";
	/**
	 * Every state starts false, so in a behaviour built without XML, or from an element that omits
	 * a state, that state keeps its initial false object.
	 */
	DataState draggable = new DataState(false);
	DataState selectable = new DataState(false);
	DataState rotatable = new DataState(false);
	DataState dragging = new DataState(false);
	DataState rotating = new DataState(false);
	DataState over = new DataState(false);
	DataState selected = new DataState(false);
	DataState dropped = new DataState(false);
	DataState toggled = new DataState(false);
	/**
	 * Created with the no-argument constructor; buildFromgrfxML replaces it with a vector-typed
	 * point, while copyFromgrfxML reads into whichever object is present, using the vector
	 * modifier.
	 */
	DataPoint velocity = new DataPoint();

	public DataBehaviour()
	{
        try
        {
            // A LockException leaves the id as it was and is otherwise ignored.
            setId(DEFAULT_ID, this);
        }
        catch (LockException e)
        {
        }
	}

	public void buildFromgrfxML(XmlElement element)
	{
		XmlElement e;
		String name;

		String id;
		id = element.getAttributeValueByName("id");
		// When there is no id attribute the current id stays; a locked id is ignored silently.
		if (id != null) try
		{
			setId(id, this);
		}
		catch (LockException e1)
		{
		}

		// Each recognised child replaces its field with a new object built from that child. Names
		// not present keep their current objects, and a repeated name keeps only its last
		// occurrence. Unknown names, system names included, warn with code 1, the name, the
		// context "behaviour" and the start line.
		for (int i = 0; i < element.getElementCount(); i++)
		{
			e = element.getElementByIndex(i);
			if (e != null)
			{
				name = e.getName();
				if (name.equals("draggable"))
				{
					draggable = new DataState(false);
					draggable.buildFromgrfxML(e);
				}
				else if (name.equals("selectable"))
				{
					selectable = new DataState(false);
					selectable.buildFromgrfxML(e);
				}
				else if (name.equals("rotatable"))
				{
					rotatable = new DataState(false);
					rotatable.buildFromgrfxML(e);
				}
				else if (name.equals("dragging"))
				{
					dragging = new DataState(false);
					dragging.buildFromgrfxML(e);
				}
				else if (name.equals("rotating"))
				{
					rotating = new DataState(false);
					rotating.buildFromgrfxML(e);
				}
				else if (name.equals("over"))
				{
					over = new DataState(false);
					over.buildFromgrfxML(e);
				}
				else if (name.equals("selected"))
				{
					selected = new DataState(false);
					selected.buildFromgrfxML(e);
				}
				else if (name.equals("dropped"))
				{
					dropped = new DataState(false);
					dropped.buildFromgrfxML(e);
				}
				else if (name.equals("toggled"))
				{
					toggled = new DataState(false);
					toggled.buildFromgrfxML(e);
				}
				else if (name.equals("velocity"))
				{
					// The point is both created and parsed with the vector modifier, so its XML is
					// read as a vector.
					velocity = new DataPoint(TagModifier.POINT_TYPE_VECTOR);
					velocity.buildFromgrfxML(e, TagModifier.POINT_TYPE_VECTOR);
				}
				else
					GrfxMLException.warning(1, new Object[] { name, "behaviour", "" + e.getStartLineNo() });
			}
		}
	}

	public void copyFromgrfxML(XmlElement element)
	{
		XmlElement e;
		String name;

		// Writes into the existing objects, so references held elsewhere stay valid; the id
		// attribute is not read here.
		for (int i = 0; i < element.getElementCount(); i++)
		{
			e = element.getElementByIndex(i);
			if (e != null)
			{
				name = e.getName();
				if (name.equals("draggable"))
					draggable.copyFromgrfxML(e);
				else if (name.equals("selectable"))
					selectable.copyFromgrfxML(e);
				else if (name.equals("rotatable"))
					rotatable.copyFromgrfxML(e);
				else if (name.equals("dragging"))
					dragging.copyFromgrfxML(e);
				else if (name.equals("rotating"))
					rotating.copyFromgrfxML(e);
				else if (name.equals("over"))
					over.copyFromgrfxML(e);
				else if (name.equals("selected"))
					selected.copyFromgrfxML(e);
				else if (name.equals("dropped"))
					dropped.copyFromgrfxML(e);
				else if (name.equals("toggled"))
					toggled.copyFromgrfxML(e);
				else if (name.equals("velocity"))
					velocity.copyFromgrfxML(e, TagModifier.POINT_TYPE_VECTOR);
				else
					GrfxMLException.warning(1, new Object[] { name, "behaviour","" + e.getStartLineNo() });
			}
		}
	}

	public DataBehaviour getClone()
	{
		// The clone starts with the default id and fresh false states, and each field is then
		// replaced by a clone of this behaviour's field.
		DataBehaviour clone = new DataBehaviour();
		
		clone.draggable = draggable.getClone();
		clone.dragging = dragging.getClone();
		clone.over = over.getClone();
		clone.rotatable = rotatable.getClone();
		clone.rotating = rotating.getClone();
		clone.selectable = selectable.getClone();
		clone.selected = selected.getClone();
		clone.dropped = dropped.getClone();
		clone.toggled = toggled.getClone();
		clone.velocity = velocity.getClone();
		
		return clone;
	}

	public DataBehaviour getClone(String suffix)
	{
		DataBehaviour clone = new DataBehaviour();
		// Names the clone from this behaviour and the suffix, then clones every field with the
		// same suffix.
		GrfxMLStoreProcessor.setCloneName(suffix, this, clone);
		
		clone.draggable = draggable.getClone(suffix);
		clone.dragging = dragging.getClone(suffix);
		clone.over = over.getClone(suffix);
		clone.rotatable = rotatable.getClone(suffix);
		clone.rotating = rotating.getClone(suffix);
		clone.selectable = selectable.getClone(suffix);
		clone.selected = selected.getClone(suffix);
		clone.dropped = dropped.getClone(suffix);
		clone.toggled = toggled.getClone(suffix);
		clone.velocity = velocity.getClone(suffix);
		
		return clone;
	}

	public DataState getDraggable()
	{
		return draggable;
	}

	public DataState getDragging()
	{
		return dragging;
	}

	public DataState getDropped()
	{
		return dropped;
	}

	public DataState getOver()
	{
		return over;
	}

	public DataState getRotatable()
	{
		return rotatable;
	}

	public DataState getRotating()
	{
		return rotating;
	}

	public DataState getSelectable()
	{
		return selectable;
	}

	public DataState getSelected()
	{
		return selected;
	}

	public DataState getToggled()
	{
		return toggled;
	}

	public DataPoint getVelocity()
	{
		return velocity;
	}

	  public void register(DataLinker linker)
	    {
	        // Each of the ten fields is added to the linker with this behaviour as its owner, and
	        // a LockException on one add skips only that field. The fields' own register methods
	        // are not called here.
	        try
	        {
	            linker.add(draggable, this);
	        }
	        catch (LockException e)
	        {
	        }
	        
	        try
	        {
	            linker.add(selectable, this);
	        }
	        catch (LockException e)
	        {
	        }
	        
	        try
	        {
	            linker.add(rotatable, this);
	        }
	        catch (LockException e)
	        {
	        }
	        
	        try
	        {
	            linker.add(dragging, this);
	        }
	        catch (LockException e)
	        {
	        }
	        
	        try
	        {
	            linker.add(rotating, this);
	        }
	        catch (LockException e)
	        {
	        }
	        
	        try
	        {
	            linker.add(over, this);
	        }
	        catch (LockException e)
	        {
	        }
	        
	        try
	        {
	            linker.add(selected, this);
	        }
	        catch (LockException e)
	        {
	        }
	        
	        try
	        {
	            linker.add(dropped, this);
	        }
	        catch (LockException e)
	        {
	        }
	        
	        try
	        {
	            linker.add(toggled, this);
	        }
	        catch (LockException e)
	        {
	        }
	        
	        try
	        {
	            linker.add(velocity, this);
	        }
	        catch (LockException e)
	        {
	        }
	        
	    }

	    public void replace(Field oldField, Field newField)
	    {
	        // Delegates with include false; the three-argument form does not read include.
	        replace(oldField, newField,false);
	    }
	    
	    public void replace(Field oldField, Field newField, boolean include)
	    {
	        // Compares by identity and casts to the field's type, so a new field of the wrong type
	        // throws ClassCastException. Every field is checked, so one object held in several
	        // fields is swapped in each.
	        if(draggable == oldField)
	        {
	            draggable = (DataState)newField;
	        }

	        if(selectable == oldField)
	        {
	            selectable = (DataState)newField;
	        }

	        if(rotatable == oldField)
	        {
	            rotatable = (DataState)newField;
	        }

	        if(dragging == oldField)
	        {
	            dragging = (DataState)newField;
	        }

	        if(rotating == oldField)
	        {
	            rotating = (DataState)newField;
	        }

	        if(over == oldField)
	        {
	            over = (DataState)newField;
	        }

	        if(selected == oldField)
	        {
	            selected = (DataState)newField;
	        }

	        if(dropped == oldField)
	        {
	            dropped = (DataState)newField;
	        }

	        if(toggled == oldField)
	        {
	            toggled = (DataState)newField;
	        }

	        if(velocity == oldField)
	        {
	            velocity = (DataPoint)newField;
	        }

	    }
	    
	    public void resetChanged()
	    {
	        // Clears the change flags of the ten fields in declaration order.
	        draggable.resetChanged();
	        selectable.resetChanged();
	        rotatable.resetChanged();
	        dragging.resetChanged();
	        rotating.resetChanged();
	        over.resetChanged();
	        selected.resetChanged();
	        dropped.resetChanged();
	        toggled.resetChanged();
	        velocity.resetChanged();
	    }
	    
	/**
	 * Stores the reference as given; a linker only gets the new object through a later register
	 * call.
	 */
	public void setDraggable(DataState value)
	{
		draggable = value;
	}

	public void setDragging(DataState value)
	{
		dragging = value;
	}

	public void setDropped(DataState value)
	{
		dropped = value;
	}

	public void setOver(DataState value)
	{
		over = value;
	}

	public void setRotatable(DataState value)
	{
		rotatable = value;
	}

	public void setRotating(DataState value)
	{
		rotating = value;
	}

	public void setSelectable(DataState value)
	{
		selectable = value;
	}

	public void setSelected(DataState value)
	{
		selected = value;
	}

	public void setToggled(DataState value)
	{
		toggled = value;
	}

	public void setVelocity(DataPoint value)
	{
		velocity = value;
	}

	/**
	 * Serializes this behaviour and its states as a grfxML element named tag.
	 */
	public String togrfxML(String tag)
	{
		String value = "<" + tag;

		// The id attribute appears only when it is not a system name, and the ten fields follow in
		// a fixed order. Example: if the id is a system name, togrfxML("behaviour") gives
		// <behaviour>, then the draggable through velocity elements, then </behaviour> and a
		// newline.
		if (!NameHelper.isSystemName(getId()))
			value += " id=\"" + getId() + "\"";

		value += ">";

		value += draggable.togrfxML("draggable");

		value += selectable.togrfxML("selectable");

		value += rotatable.togrfxML("rotatable");

		value += dragging.togrfxML("dragging");

		value += rotating.togrfxML("rotating");

		value += over.togrfxML("over");

		value += selected.togrfxML("selected");

		value += dropped.togrfxML("dropped");

		value += toggled.togrfxML("toggled");

		value += velocity.togrfxML("velocity");

		value += "</" + tag + ">\n";
		return value;
	}

	public String togrfxML(String tag, TagModifier modifier)
	{
		// The modifier is ignored; the output is the same as togrfxML(tag).
		return togrfxML(tag);
	}

	public String toString()
	{
		// With the default id, both branches use the tag Behaviour: DEBUG gives the full
		// serialised text, and otherwise only <Behaviour/> is returned.
		if (GrfxMLEngine.DEBUG)
			return togrfxML(DEFAULT_ID.substring(1));
		else
			return "<" + DEFAULT_ID.substring(1) + "/>";
	}
}
