package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Action that, on each process pass, copies the track stop picked by the inherited step counter
 * into position.
 */
public class DataActionTrack extends DataAction implements ITag
	{
	public static String DEFAULT_ID = "_ActionTrack";

	// ============================================================================
	// Fields
	// ---------------------------------------------------------------------------
	// list of points to move the object to
	DataPoints track = new DataPoints();
	// position of the object
	DataPoint position = new DataPoint();

	// ============================================================================
	// Constructor
	// ---------------------------------------------------------------------------
	public DataActionTrack(DataNode parent)
		{
		super(parent);
		try
			{
			// A LockException here is swallowed so construction always completes.
			setId(DEFAULT_ID, this);
			}
		catch (LockException e)
			{
			}
		}

	/**
	 * Builds fresh track and position objects, so any earlier content is dropped. Tags it does not
	 * own go to DataAction, and a warning is raised only if DataAction does not claim the tag and
	 * it is not a system name.
	 */
	public void buildFromgrfxML(XmlElement element)
		{
		String name;

		// get the id
		name = element.getAttributeValueByName("id");
		// Without an id attribute the constructor's DEFAULT_ID stays.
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

				if (name.equals("track"))
					{
					// A repeated track tag replaces the earlier one, so the last one wins.
					track = new DataPoints();
					track.buildFromgrfxML(current);
					}
				else if (name.equals("position"))
					{
					position = new DataPoint(TagModifier.POINT_TYPE_POINT);
					position.buildFromgrfxML(current, TagModifier.POINT_TYPE_POINT);
					}
				else
					{
					if (!super.buildFromElement(current))
						if (!NameHelper.isSystemName(current.getName()))
							GrfxMLException.warning(1, new Object[] {name, "actionTrack", current.getStartLineNo()
									+ ""});
					}
				}
			}
		}

	/**
	 * Writes into the existing track and position objects rather than replacing them, so
	 * references already handed out see the new values. The id attribute is not read here, and
	 * unclaimed tags warn even if they are system names.
	 */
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

				// copy the track
				if (name.equals("track"))
					track.copyFromgrfxML(current);

				// copy the position
				else if (name.equals("position"))
					position.copyFromgrfxML(current, TagModifier.POINT_TYPE_POINT);

				// copy something from super
				else if (!super.copyFromElement(current))
					GrfxMLException.warning(1, new Object[] {name, "actionMove", current.getStartLineNo() + ""});
				}
			}
		}

	/**
	 * @see org.belnofen.stone.soup.grfxML.DataAction#getClone()
	 */
	public DataAction getClone()
		{
		// The clone shares this object's parent but gets its own track and position from getClone
		// instead of this object's fields.
		DataActionTrack track = new DataActionTrack(parent);
		super.getClonedElements(track);
		track.track = this.track.getClone();
		track.position = position.getClone();

		return track;
		}

	public DataAction getClone(String index)
		{
		DataActionTrack track = new DataActionTrack(parent);
		// The clone is named from index before the inherited and own fields are cloned with the
		// same index.
		GrfxMLStoreProcessor.setCloneName(index,this,track);
		super.getClonedElements(index, track);
		track.track=this.track.getClone(index);
		track.position=position.getClone(index);
		return track;
		}

	// Get Methods
	public DataPoint getPosition()
		{
		return position;
		}

	public DataPoints getTrack()
		{
		return track;
		}

	/**
	 * Empty track: returns before steps or position are touched, so position keeps its last value.
	 * A LockException abandons the rest of the pass.
	 */
	protected void process()
		{
		// check there are some stops in the path
		try
			{
			if (getTrack().size() == 0)
				return;

			// Steps is reset to the track size on every pass, so the counter wraps at the current
			// length. Example: with 3 stops and the counter at 3, it goes back to 0 and stop 0 is
			// copied.
			getSteps().setValue(getTrack().size(),this);

			// reset the step counter if at the end of the path
			if (getCurrentStep().getValue() >= getSteps().getValue())
				getCurrentStep().setValue(0,this);

			// copy the point specified by the step counter into the position
			DataPoint next = getTrack().get(getCurrentStep().getValue());
			// Copies values into the existing position object, so the object registered with the
			// linker stays the same.
			GrfxMLProcessor.copy(next, position);
			}
		catch (LockException e)
			{
			}
		}

	// =============================================================================
	// DataInterface
	// -----------------------------------------------------------------------------
	public void register(DataLinker linker)
		{
		super.register(linker);
		try
			{
			// Each field has its own try, so a lock on track does not stop position from being
			// registered.
			linker.add(track,this);
			}
		catch (LockException e)
			{
			}
		try
			{
			linker.add(position,this);
			}
		catch (LockException e)
			{
			}
		}

	public void replace(Field original, Field replacement)
		{
		replace(original,replacement,false);
		}
	
	/**
	 * Fields are matched by identity. The cast throws ClassCastException if replacement is not the
	 * field's type.
	 */
	public void replace(Field original, Field replacement, boolean refOkay)
		{
		super.replace(original,replacement);
		if (track == original)
			track = (DataPoints)replacement;
		if (position == original)
			position = (DataPoint)replacement;
		}

	public void resetChanged()
		{
		super.resetChanged();
		track.resetChanged();
		position.resetChanged();
		}

	// Set Methods
	protected void setPosition(DataPoint position)
		{
		this.position = position;
		}

	protected void setTrack(DataPoints track)
		{
		this.track = track;
		}
	
	/**
	 * This method returns text containing the object formatted in a grfxML style, ordered by tagname
	 * @return a string containing the object in grfxML
	 */
	public String togrfxML(String name)
		{
		// Output order is: id attribute (only for non-system ids), inherited action tags, track,
		// then position.
		String text="<" + name;
		
		if (!NameHelper.isSystemName(getId()))
			text=text+" id=\"" + getId() +"\"";

		text=text+">";
		
	 	text=text+super.togrfxML(name);
		
		text=text+track.togrfxML("track");

		text=text+position.togrfxML("position");

		return text+"</" + name +">\n";
		}
	
	public String toString()
		{
		// Tag name is DEFAULT_ID without its leading underscore, e.g. "ActionTrack".
		if (GrfxMLEngine.DEBUG)
			return togrfxML(DEFAULT_ID.substring(1));
		else
			return "<" + DEFAULT_ID.substring(1) + "/>";
		}
	}
