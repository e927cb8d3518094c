package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.NullField;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Where a node sits in its parent: position, rotation (degrees), scale and visibility. translate
 * works out the View fields, the same values in view space, from the parent's View fields. window
 * is the clip of the node in view space (xMin and yMin the corner, x and y the width and height),
 * taken from the parent.
 */
public class DataTranslation extends NullField implements ITag
{
	public static String	DEFAULT_ID		= "_Translation";

	DataPoint				position		= new DataPoint(TagModifier.POINT_TYPE_POINT);
	DataPoint				positionView	= new DataPoint(TagModifier.POINT_TYPE_POINT);
	DataSize				rotation		= new DataSize(TagModifier.SIZE_TYPE_ANGLE, 0);
	DataSize				rotationView	= new DataSize(TagModifier.SIZE_TYPE_ANGLE, 0);
	DataScale				scale			= new DataScale(1.0);
	DataScale				scaleView		= new DataScale(1.0);
	DataState				visible			= new DataState(true);
	DataState				visibleView		= new DataState(true);
	DataPoint				window			= new DataPoint(TagModifier.POINT_TYPE_BOUNDS);

	public DataTranslation()
	{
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
			if (name.equals("position"))
			{
				position = new DataPoint(TagModifier.POINT_TYPE_POINT);
				position.buildFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("rotation"))
			{
				rotation = new DataSize(TagModifier.SIZE_TYPE_ANGLE, 0);
				rotation.buildFromgrfxML(e, TagModifier.SIZE_TYPE_ANGLE);
			}
			else if (name.equals("scale"))
			{
				scale = new DataScale(1.0);
				scale.buildFromgrfxML(e);
			}
			else if (name.equals("visible"))
			{
				visible = new DataState(true);
				visible.buildFromgrfxML(e);
			}
			else if (!NameHelper.isSystemName(name))
			{
				GrfxMLException.warning(1, new Object[] { name, "translation", "" + e.getStartLineNo() });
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
			if (name.equals("position"))
			{
				position.copyFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("rotation"))
			{
				rotation.copyFromgrfxML(e, TagModifier.SIZE_TYPE_ANGLE);
			}
			else if (name.equals("scale"))
			{
				scale.copyFromgrfxML(e);
			}
			else if (name.equals("visible"))
			{
				visible.copyFromgrfxML(e);
			}
			else
			{
				GrfxMLException.warning(1, new Object[] { name, "translation", "" + e.getStartLineNo() });
			}
		}
	}

	/**
	 * The view fields are not copied; the clone works them out when it is translated.
	 */
	public DataTranslation getClone()
	{
		DataTranslation clone = new DataTranslation();
		clone.position = position.getClone();
		clone.rotation = rotation.getClone();
		clone.scale = scale.getClone();
		clone.visible = visible.getClone();
		return clone;
	}

	public DataTranslation getClone(String baseName)
	{
		DataTranslation clone = new DataTranslation();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		clone.position = position.getClone(baseName);
		clone.rotation = rotation.getClone(baseName);
		clone.scale = scale.getClone(baseName);
		clone.visible = visible.getClone(baseName);
		return clone;
	}

	public DataPoint getPosition()
	{
		return position;
	}

	public DataPoint getPositionView()
	{
		return positionView;
	}

	public DataState getVisible()
	{
		return visible;
	}

	/**
	 * True when the view point lies in the window, edges included.
	 */
	public boolean inWindow(DataPoint point)
	{
		int x = point.getValueX();
		int y = point.getValueY();

		return x >= window.getValueXMin() && x <= window.getValueXMin() + window.getValueX() && y >= window.getValueYMin()
				&& y <= window.getValueYMin() + window.getValueY();
	}

	public void register(DataLinker linker)
	{
		try
		{
			linker.add(position, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(rotation, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(scale, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(visible, this);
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
		if (position == oldField)
		{
			position = (DataPoint) newField;
		}
		if (rotation == oldField)
		{
			rotation = (DataSize) newField;
		}
		if (scale == oldField)
		{
			scale = (DataScale) newField;
		}
		if (visible == oldField)
		{
			visible = (DataState) newField;
		}
	}

	public void resetChanged()
	{
		super.resetChanged();
		position.resetChanged();
		positionView.resetChanged();
		rotation.resetChanged();
		rotationView.resetChanged();
		scale.resetChanged();
		scaleView.resetChanged();
		visible.resetChanged();
		visibleView.resetChanged();
		window.resetChanged();
	}

	/**
	 * Sets the window, in view space.
	 */
	public void setWindow(int x, int y, int width, int height)
	{
		try
		{
			// The minimum is lowered first so that the new width and height are not capped by the
			// old corner.
			window.setValueXMin(Field.INT_MAX_NEG);
			window.setValueYMin(Field.INT_MAX_NEG);
			window.setValueX(width, this);
			window.setValueY(height, this);
			window.setValueXMin(x);
			window.setValueYMin(y);
			window.update();
		}
		catch (LockException e)
		{
		}
	}

	public String togrfxML(String tag)
	{
		String text = "<" + tag;

		if (!NameHelper.isSystemName(getId()))
		{
			text += " id=\"" + getId() + "\"";
		}
		text += ">";
		text += position.togrfxML(new DataPoint(0, 0), "position", TagModifier.POINT_TYPE_POINT);
		text += rotation.togrfxML(new DataSize(0), "rotation", TagModifier.SIZE_TYPE_ANGLE);
		text += scale.togrfxML(new DataScale(1.0), "scale");
		text += visible.togrfxML(DataState.TRUE, "visible");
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
	 * Works out the View fields from the parent's: the position is rotated, scaled and moved by
	 * the parent, the rotation adds up, the scale multiplies, the node is visible only when its
	 * parent is, and the window is the parent's. Without a parent the View fields are the plain
	 * values.
	 */
	public void translate(DataTranslation parent)
	{
		try
		{
			if (parent == null)
			{
				GrfxMLProcessor.copy(position, positionView);
				rotationView.setValue(rotation.getValue(), this);
				scaleView.setValue((float) scale.getValue(), this);
				visibleView.setValue(visible.getValue(), this);
				return;
			}
			GrfxMLProcessor.translate(position, TagModifier.POINT_TYPE_POINT, parent, positionView);
			GrfxMLProcessor.translate(rotation, TagModifier.SIZE_TYPE_ANGLE, parent, rotationView);
			GrfxMLProcessor.translate(scale, parent, scaleView);
			GrfxMLProcessor.translate(visible, parent, visibleView);
			if (parent.window.hasChanged() || window.hasChanged())
			{
				setWindow(parent.window.getValueXMin(), parent.window.getValueYMin(), parent.window.getValueX(), parent.window.getValueY());
			}
		}
		catch (LockException e)
		{
		}
	}
}
