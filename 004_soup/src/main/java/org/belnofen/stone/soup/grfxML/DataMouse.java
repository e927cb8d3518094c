package org.belnofen.stone.soup.grfxML;

import java.awt.event.MouseEvent;
import java.util.Vector;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.NullField;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * The mouse: its button states, its position and velocity in view space (the View points) and,
 * after translate, in the space of a node, the node it is over and the node it holds. Mouse
 * events from the view are queued by addEvent; cutEvents takes the queued events as the events of
 * the current frame (getCutEvent).
 */
public class DataMouse extends NullField implements ITag
{
	public static String	DEFAULT_ID	= "_Mouse";

	DataState			buttonDown	= new DataState(false);
	DataState			buttonPressed	= new DataState(false);
	DataState			buttonReleased	= new DataState(false);
	DataState			buttonDoubleClicked	= new DataState(false);
	DataState			button1Down	= new DataState(false);
	DataState			button1Pressed	= new DataState(false);
	DataState			button1Released	= new DataState(false);
	DataState			button1DoubleClicked	= new DataState(false);
	DataState			button2Down	= new DataState(false);
	DataState			button2Pressed	= new DataState(false);
	DataState			button2Released	= new DataState(false);
	DataState			button2DoubleClicked	= new DataState(false);
	DataState			sticky	= new DataState(false);
	DataPoint			position	= new DataPoint(TagModifier.POINT_TYPE_POINT);
	DataPoint			positionView	= new DataPoint(TagModifier.POINT_TYPE_POINT);
	DataPoint			lastPositionView	= new DataPoint(TagModifier.POINT_TYPE_POINT);
	DataPoint			velocity	= new DataPoint(TagModifier.POINT_TYPE_VECTOR);
	DataPoint			velocityView	= new DataPoint(TagModifier.POINT_TYPE_VECTOR);

	/**
	 * The cursor the nodes under the mouse ask for (a java.awt.Cursor type).
	 */
	public int				_cursorMode	= java.awt.Cursor.DEFAULT_CURSOR;

	private DataNode		over		= null;
	private DataNode		held		= null;

	private Vector			events		= new Vector();
	private Vector			cutEvents	= new Vector();

	public DataMouse()
	{
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	/**
	 * Queues an event from the view until the next cutEvents.
	 */
	public synchronized void addEvent(MouseEvent event)
	{
		events.addElement(event);
	}

	public void buildFromgrfxML(XmlElement element)
	{
		String id = element.getAttributeValueByName("id");
		if (id != null)
		{
			try
			{
				setId(id, this);
			}
			catch (LockException e)
			{
			}
		}

		for (int i = 0; i < element.getElementCount(); i++)
		{
			XmlElement e = element.getElementByIndex(i);
			if (e == null)
			{
				continue;
			}
			String name = e.getName();
			if (name.equals("buttonDown"))
			{
				buttonDown = new DataState(false);
				buttonDown.buildFromgrfxML(e);
			}
			else if (name.equals("buttonPressed"))
			{
				buttonPressed = new DataState(false);
				buttonPressed.buildFromgrfxML(e);
			}
			else if (name.equals("buttonReleased"))
			{
				buttonReleased = new DataState(false);
				buttonReleased.buildFromgrfxML(e);
			}
			else if (name.equals("buttonDoubleClicked"))
			{
				buttonDoubleClicked = new DataState(false);
				buttonDoubleClicked.buildFromgrfxML(e);
			}
			else if (name.equals("button1Down"))
			{
				button1Down = new DataState(false);
				button1Down.buildFromgrfxML(e);
			}
			else if (name.equals("button1Pressed"))
			{
				button1Pressed = new DataState(false);
				button1Pressed.buildFromgrfxML(e);
			}
			else if (name.equals("button1Released"))
			{
				button1Released = new DataState(false);
				button1Released.buildFromgrfxML(e);
			}
			else if (name.equals("button1DoubleClicked"))
			{
				button1DoubleClicked = new DataState(false);
				button1DoubleClicked.buildFromgrfxML(e);
			}
			else if (name.equals("button2Down"))
			{
				button2Down = new DataState(false);
				button2Down.buildFromgrfxML(e);
			}
			else if (name.equals("button2Pressed"))
			{
				button2Pressed = new DataState(false);
				button2Pressed.buildFromgrfxML(e);
			}
			else if (name.equals("button2Released"))
			{
				button2Released = new DataState(false);
				button2Released.buildFromgrfxML(e);
			}
			else if (name.equals("button2DoubleClicked"))
			{
				button2DoubleClicked = new DataState(false);
				button2DoubleClicked.buildFromgrfxML(e);
			}
			else if (name.equals("sticky"))
			{
				sticky = new DataState(false);
				sticky.buildFromgrfxML(e);
			}
			else if (name.equals("position"))
			{
				position = new DataPoint(TagModifier.POINT_TYPE_POINT);
				position.buildFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("positionView"))
			{
				positionView = new DataPoint(TagModifier.POINT_TYPE_POINT);
				positionView.buildFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("lastPositionView"))
			{
				lastPositionView = new DataPoint(TagModifier.POINT_TYPE_POINT);
				lastPositionView.buildFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("velocity"))
			{
				velocity = new DataPoint(TagModifier.POINT_TYPE_VECTOR);
				velocity.buildFromgrfxML(e, TagModifier.POINT_TYPE_VECTOR);
			}
			else if (name.equals("velocityView"))
			{
				velocityView = new DataPoint(TagModifier.POINT_TYPE_VECTOR);
				velocityView.buildFromgrfxML(e, TagModifier.POINT_TYPE_VECTOR);
			}
			else if (!NameHelper.isSystemName(name))
			{
				GrfxMLException.warning(1, new Object[] { name, "mouse", "" + e.getStartLineNo() });
			}
		}
	}

	public void copyFromgrfxML(XmlElement element)
	{
		for (int i = 0; i < element.getElementCount(); i++)
		{
			XmlElement e = element.getElementByIndex(i);
			if (e == null)
			{
				continue;
			}
			String name = e.getName();
			if (name.equals("buttonDown"))
			{
				buttonDown.copyFromgrfxML(e);
			}
			else if (name.equals("buttonPressed"))
			{
				buttonPressed.copyFromgrfxML(e);
			}
			else if (name.equals("buttonReleased"))
			{
				buttonReleased.copyFromgrfxML(e);
			}
			else if (name.equals("buttonDoubleClicked"))
			{
				buttonDoubleClicked.copyFromgrfxML(e);
			}
			else if (name.equals("button1Down"))
			{
				button1Down.copyFromgrfxML(e);
			}
			else if (name.equals("button1Pressed"))
			{
				button1Pressed.copyFromgrfxML(e);
			}
			else if (name.equals("button1Released"))
			{
				button1Released.copyFromgrfxML(e);
			}
			else if (name.equals("button1DoubleClicked"))
			{
				button1DoubleClicked.copyFromgrfxML(e);
			}
			else if (name.equals("button2Down"))
			{
				button2Down.copyFromgrfxML(e);
			}
			else if (name.equals("button2Pressed"))
			{
				button2Pressed.copyFromgrfxML(e);
			}
			else if (name.equals("button2Released"))
			{
				button2Released.copyFromgrfxML(e);
			}
			else if (name.equals("button2DoubleClicked"))
			{
				button2DoubleClicked.copyFromgrfxML(e);
			}
			else if (name.equals("sticky"))
			{
				sticky.copyFromgrfxML(e);
			}
			else if (name.equals("position"))
			{
				position.copyFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("positionView"))
			{
				positionView.copyFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("lastPositionView"))
			{
				lastPositionView.copyFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("velocity"))
			{
				velocity.copyFromgrfxML(e, TagModifier.POINT_TYPE_VECTOR);
			}
			else if (name.equals("velocityView"))
			{
				velocityView.copyFromgrfxML(e, TagModifier.POINT_TYPE_VECTOR);
			}
			else if (!NameHelper.isSystemName(name))
			{
				GrfxMLException.warning(1, new Object[] { name, "mouse", "" + e.getStartLineNo() });
			}
		}
	}

	/**
	 * Takes the events queued since the last call as the events of this frame.
	 */
	public synchronized void cutEvents()
	{
		cutEvents = events;
		events = new Vector();
	}

	/**
	 * A copy of the values, the node over and the node held; the events are not copied.
	 */
	public DataMouse getClone()
	{
		DataMouse clone = new DataMouse();
		copyTo(clone, null);
		return clone;
	}

	public DataMouse getClone(String baseName)
	{
		DataMouse clone = new DataMouse();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		copyTo(clone, baseName);
		return clone;
	}

	private void copyTo(DataMouse clone, String baseName)
	{
		clone.buttonDown = (baseName == null ? buttonDown.getClone() : buttonDown.getClone(baseName));
		clone.buttonPressed = (baseName == null ? buttonPressed.getClone() : buttonPressed.getClone(baseName));
		clone.buttonReleased = (baseName == null ? buttonReleased.getClone() : buttonReleased.getClone(baseName));
		clone.buttonDoubleClicked = (baseName == null ? buttonDoubleClicked.getClone() : buttonDoubleClicked.getClone(baseName));
		clone.button1Down = (baseName == null ? button1Down.getClone() : button1Down.getClone(baseName));
		clone.button1Pressed = (baseName == null ? button1Pressed.getClone() : button1Pressed.getClone(baseName));
		clone.button1Released = (baseName == null ? button1Released.getClone() : button1Released.getClone(baseName));
		clone.button1DoubleClicked = (baseName == null ? button1DoubleClicked.getClone() : button1DoubleClicked.getClone(baseName));
		clone.button2Down = (baseName == null ? button2Down.getClone() : button2Down.getClone(baseName));
		clone.button2Pressed = (baseName == null ? button2Pressed.getClone() : button2Pressed.getClone(baseName));
		clone.button2Released = (baseName == null ? button2Released.getClone() : button2Released.getClone(baseName));
		clone.button2DoubleClicked = (baseName == null ? button2DoubleClicked.getClone() : button2DoubleClicked.getClone(baseName));
		clone.sticky = (baseName == null ? sticky.getClone() : sticky.getClone(baseName));
		clone.position = (baseName == null ? position.getClone() : position.getClone(baseName));
		clone.positionView = (baseName == null ? positionView.getClone() : positionView.getClone(baseName));
		clone.lastPositionView = (baseName == null ? lastPositionView.getClone() : lastPositionView.getClone(baseName));
		clone.velocity = (baseName == null ? velocity.getClone() : velocity.getClone(baseName));
		clone.velocityView = (baseName == null ? velocityView.getClone() : velocityView.getClone(baseName));
		clone._cursorMode = _cursorMode;
		clone.over = over;
		clone.held = held;
	}

	public DataState getButtonDown()
	{
		return buttonDown;
	}

	public DataState getButton1Down()
	{
		return button1Down;
	}

	public DataState getButton1Pressed()
	{
		return button1Pressed;
	}

	public DataState getButton1DoubleClicked()
	{
		return button1DoubleClicked;
	}

	public DataState getButton2Down()
	{
		return button2Down;
	}

	public DataState getButton2Pressed()
	{
		return button2Pressed;
	}

	public DataState getButton2DoubleClicked()
	{
		return button2DoubleClicked;
	}

	public DataState getSticky()
	{
		return sticky;
	}

	public MouseEvent getCutEvent(int index)
	{
		return (MouseEvent) cutEvents.elementAt(index);
	}

	public int getCutEventsSize()
	{
		return cutEvents.size();
	}

	public DataNode getHeld()
	{
		return held;
	}

	public DataNode getOver()
	{
		return over;
	}

	public DataPoint getPosition()
	{
		return position;
	}

	public DataPoint getPositionView()
	{
		return positionView;
	}

	public void register(DataLinker linker)
	{
		try
		{
			linker.add(buttonDown, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(buttonPressed, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(buttonReleased, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(buttonDoubleClicked, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(button1Down, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(button1Pressed, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(button1Released, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(button1DoubleClicked, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(button2Down, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(button2Pressed, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(button2Released, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(button2DoubleClicked, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(sticky, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(position, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(positionView, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(lastPositionView, this);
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
		try
		{
			linker.add(velocityView, this);
		}
		catch (LockException e)
		{
		}
	}

	public void replace(Field oldField, Field newField)
	{
		replace(oldField, newField, false);
	}

	public void replace(Field oldField, Field newField, boolean deep)
	{
		if (buttonDown == oldField)
		{
			buttonDown = (DataState) newField;
		}
		if (buttonPressed == oldField)
		{
			buttonPressed = (DataState) newField;
		}
		if (buttonReleased == oldField)
		{
			buttonReleased = (DataState) newField;
		}
		if (buttonDoubleClicked == oldField)
		{
			buttonDoubleClicked = (DataState) newField;
		}
		if (button1Down == oldField)
		{
			button1Down = (DataState) newField;
		}
		if (button1Pressed == oldField)
		{
			button1Pressed = (DataState) newField;
		}
		if (button1Released == oldField)
		{
			button1Released = (DataState) newField;
		}
		if (button1DoubleClicked == oldField)
		{
			button1DoubleClicked = (DataState) newField;
		}
		if (button2Down == oldField)
		{
			button2Down = (DataState) newField;
		}
		if (button2Pressed == oldField)
		{
			button2Pressed = (DataState) newField;
		}
		if (button2Released == oldField)
		{
			button2Released = (DataState) newField;
		}
		if (button2DoubleClicked == oldField)
		{
			button2DoubleClicked = (DataState) newField;
		}
		if (sticky == oldField)
		{
			sticky = (DataState) newField;
		}
		if (position == oldField)
		{
			position = (DataPoint) newField;
		}
		if (positionView == oldField)
		{
			positionView = (DataPoint) newField;
		}
		if (lastPositionView == oldField)
		{
			lastPositionView = (DataPoint) newField;
		}
		if (velocity == oldField)
		{
			velocity = (DataPoint) newField;
		}
		if (velocityView == oldField)
		{
			velocityView = (DataPoint) newField;
		}
	}

	public void resetChanged()
	{
		super.resetChanged();
		buttonDown.resetChanged();
		buttonPressed.resetChanged();
		buttonReleased.resetChanged();
		buttonDoubleClicked.resetChanged();
		button1Down.resetChanged();
		button1Pressed.resetChanged();
		button1Released.resetChanged();
		button1DoubleClicked.resetChanged();
		button2Down.resetChanged();
		button2Pressed.resetChanged();
		button2Released.resetChanged();
		button2DoubleClicked.resetChanged();
		sticky.resetChanged();
		position.resetChanged();
		positionView.resetChanged();
		lastPositionView.resetChanged();
		velocity.resetChanged();
		velocityView.resetChanged();
	}

	public void setHeld(DataNode node)
	{
		held = node;
	}

	public void setOver(DataNode node)
	{
		over = node;
	}

	public String togrfxML(String tag)
	{
		String text = "<" + tag;

		if (!NameHelper.isSystemName(getId()))
		{
			text += " id=\"" + getId() + "\"";
		}
		text += ">";
		text += buttonDown.togrfxML(DataState.FALSE, "buttonDown");
		text += buttonPressed.togrfxML(DataState.FALSE, "buttonPressed");
		text += buttonReleased.togrfxML(DataState.FALSE, "buttonReleased");
		text += buttonDoubleClicked.togrfxML(DataState.FALSE, "buttonDoubleClicked");
		text += button1Down.togrfxML(DataState.FALSE, "button1Down");
		text += button1Pressed.togrfxML(DataState.FALSE, "button1Pressed");
		text += button1Released.togrfxML(DataState.FALSE, "button1Released");
		text += button1DoubleClicked.togrfxML(DataState.FALSE, "button1DoubleClicked");
		text += button2Down.togrfxML(DataState.FALSE, "button2Down");
		text += button2Pressed.togrfxML(DataState.FALSE, "button2Pressed");
		text += button2Released.togrfxML(DataState.FALSE, "button2Released");
		text += button2DoubleClicked.togrfxML(DataState.FALSE, "button2DoubleClicked");
		text += sticky.togrfxML(DataState.FALSE, "sticky");
		text += position.togrfxML(new DataPoint(0, 0), "position", TagModifier.POINT_TYPE_POINT);
		text += positionView.togrfxML(new DataPoint(0, 0), "positionView", TagModifier.POINT_TYPE_POINT);
		text += lastPositionView.togrfxML(new DataPoint(0, 0), "lastPositionView", TagModifier.POINT_TYPE_POINT);
		text += velocity.togrfxML(new DataPoint(0, 0), "velocity", TagModifier.POINT_TYPE_VECTOR);
		text += velocityView.togrfxML(new DataPoint(0, 0), "velocityView", TagModifier.POINT_TYPE_VECTOR);
		text += "</" + tag + ">\n";

		return text;
	}

	public String togrfxML(String tag, TagModifier modifier)
	{
		return togrfxML(tag);
	}

	public String toString()
	{
		if (GrfxMLEngine.DEBUG)
		{
			return togrfxML(DEFAULT_ID.substring(1));
		}
		return "<" + DEFAULT_ID.substring(1) + "/>";
	}

	/**
	 * Works out position and velocity in the space of the given translation from the view
	 * position and velocity.
	 */
	public void translate(DataTranslation translation)
	{
		try
		{
			GrfxMLProcessor.reverseTranslate(positionView, TagModifier.POINT_TYPE_POINT, translation, position);
			GrfxMLProcessor.reverseTranslate(velocityView, TagModifier.POINT_TYPE_VECTOR, translation, velocity);
		}
		catch (LockException e)
		{
		}
	}
}
