package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A block of text, drawn by a GeometryText: the lines of text in a font, an optional fill and
 * border, and, when editable and in focus, typed keys go into the text. bottomRight, bottomLeft,
 * topRight, endOfText and lineHeight are written by the geometry as it measures the text.
 */
public class DataTextArea extends DataGeometry implements ITag
{
	public static String	DEFAULT_ID	= "_TextArea";

	DataText			text	= new DataText();
	DataFont			font	= new DataFont();
	DataColor			fillColor	= newColor(255, 255, 255);
	DataState			border	= new DataState(false);
	DataColor			borderColor	= new DataColor();
	DataState			editable	= new DataState(false);
	DataState			focus	= new DataState(false);
	DataPoint			bottomRight	= new DataPoint();
	DataPoint			bottomLeft	= new DataPoint();
	DataPoint			topRight	= new DataPoint();
	DataPoint			endOfText	= new DataPoint();
	DataSize			lineHeight	= new DataSize();
	GeometryText	_text		= null;
	DataTranslation	_translation;

	public DataTextArea()
	{
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	private static DataColor newColor(int red, int green, int blue)
	{
		DataColor color = new DataColor();
		try
		{
			color.setValueX(red, color);
			color.setValueY(green, color);
			color.setValueZ(blue, color);
		}
		catch (LockException e)
		{
		}
		return color;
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
			if (name.equals("text"))
			{
				text = new DataText();
				text.buildFromgrfxML(e);
			}
			else if (name.equals("font"))
			{
				font = new DataFont();
				font.buildFromgrfxML(e);
			}
			else if (name.equals("fillColor"))
			{
				fillColor = newColor(255, 255, 255);
				fillColor.buildFromgrfxML(e);
			}
			else if (name.equals("border"))
			{
				border = new DataState(false);
				border.buildFromgrfxML(e);
			}
			else if (name.equals("borderColor"))
			{
				borderColor = new DataColor();
				borderColor.buildFromgrfxML(e);
			}
			else if (name.equals("editable"))
			{
				editable = new DataState(false);
				editable.buildFromgrfxML(e);
			}
			else if (name.equals("focus"))
			{
				focus = new DataState(false);
				focus.buildFromgrfxML(e);
			}
			else if (name.equals("bottomRight"))
			{
				bottomRight = new DataPoint();
				bottomRight.buildFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("bottomLeft"))
			{
				bottomLeft = new DataPoint();
				bottomLeft.buildFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("topRight"))
			{
				topRight = new DataPoint();
				topRight.buildFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("endOfText"))
			{
				endOfText = new DataPoint();
				endOfText.buildFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("lineHeight"))
			{
				lineHeight = new DataSize();
				lineHeight.buildFromgrfxML(e);
			}
			else if (!(super.buildFromElement(e) || NameHelper.isSystemName(name)))
			{
				GrfxMLException.warning(1, new Object[] { name, "textArea", "" + e.getStartLineNo() });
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
			if (name.equals("text"))
			{
				text.copyFromgrfxML(e);
			}
			else if (name.equals("font"))
			{
				font.copyFromgrfxML(e);
			}
			else if (name.equals("fillColor"))
			{
				fillColor.copyFromgrfxML(e);
			}
			else if (name.equals("border"))
			{
				border.copyFromgrfxML(e);
			}
			else if (name.equals("borderColor"))
			{
				borderColor.copyFromgrfxML(e);
			}
			else if (name.equals("editable"))
			{
				editable.copyFromgrfxML(e);
			}
			else if (name.equals("focus"))
			{
				focus.copyFromgrfxML(e);
			}
			else if (name.equals("bottomRight"))
			{
				bottomRight.copyFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("bottomLeft"))
			{
				bottomLeft.copyFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("topRight"))
			{
				topRight.copyFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("endOfText"))
			{
				endOfText.copyFromgrfxML(e, TagModifier.POINT_TYPE_POINT);
			}
			else if (name.equals("lineHeight"))
			{
				lineHeight.copyFromgrfxML(e);
			}
			else if (!super.copyFromElement(e))
			{
				GrfxMLException.warning(1, new Object[] { name, "textArea", "" + e.getStartLineNo() });
			}
		}
	}

	public DataGeometry getClone()
	{
		DataTextArea clone = new DataTextArea();
		super.getClonedElements(clone);
		clone.text = text.getClone();
		clone.font = font.getClone();
		clone.fillColor = fillColor.getClone();
		clone.border = border.getClone();
		clone.borderColor = borderColor.getClone();
		clone.editable = editable.getClone();
		clone.focus = focus.getClone();
		clone.bottomRight = bottomRight.getClone();
		clone.bottomLeft = bottomLeft.getClone();
		clone.topRight = topRight.getClone();
		clone.endOfText = endOfText.getClone();
		clone.lineHeight = lineHeight.getClone();
		return clone;
	}

	public DataGeometry getClone(String baseName)
	{
		DataTextArea clone = new DataTextArea();
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);
		super.getClonedElements(baseName, clone);
		clone.text = text.getClone(baseName);
		clone.font = font.getClone(baseName);
		clone.fillColor = fillColor.getClone(baseName);
		clone.border = border.getClone(baseName);
		clone.borderColor = borderColor.getClone(baseName);
		clone.editable = editable.getClone(baseName);
		clone.focus = focus.getClone(baseName);
		clone.bottomRight = bottomRight.getClone(baseName);
		clone.bottomLeft = bottomLeft.getClone(baseName);
		clone.topRight = topRight.getClone(baseName);
		clone.endOfText = endOfText.getClone(baseName);
		clone.lineHeight = lineHeight.getClone(baseName);
		return clone;
	}

	/**
	 * The text is built once, lazily, after translate has supplied a translation; until then this
	 * returns null.
	 */
	public Geometry getGeometry(GrfxMLEngine engine)
	{
		if (_text == null && _translation != null)
		{
			_text = new GeometryText(engine, _translation.window, bounds, _translation.visibleView, transparency, color, filled,
					fillColor, border, borderColor, _translation.positionView, _translation.rotationView, offsetView, text, font,
					editable, focus, bottomRight, bottomLeft, topRight, endOfText, lineHeight);
			if (!NameHelper.isSystemName(getId()))
			{
				_text.setId(getId());
			}
		}
		return _text;
	}

	public DataText getText()
	{
		return text;
	}

	public DataFont getFont()
	{
		return font;
	}

	public void register(DataLinker linker)
	{
		super.register(linker);
		try
		{
			linker.add(text, this);
		}
		catch (LockException e)
		{
		}
		text.register(linker);
		try
		{
			linker.add(font, this);
		}
		catch (LockException e)
		{
		}
		font.register(linker);
		try
		{
			linker.add(fillColor, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(border, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(borderColor, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(editable, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(focus, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(bottomRight, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(bottomLeft, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(topRight, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(endOfText, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(lineHeight, this);
		}
		catch (LockException e)
		{
		}
	}

	public void replace(Field oldField, Field newField)
	{
		replace(oldField, newField, false);
	}

	/**
	 * Dropping the geometry makes the next getGeometry build it from the replaced fields.
	 */
	public void replace(Field oldField, Field newField, boolean deep)
	{
		_text = null;
		super.replace(oldField, newField);
		if (text == oldField)
		{
			text = (DataText) newField;
		}
		if (font == oldField)
		{
			font = (DataFont) newField;
		}
		if (fillColor == oldField)
		{
			fillColor = (DataColor) newField;
		}
		if (border == oldField)
		{
			border = (DataState) newField;
		}
		if (borderColor == oldField)
		{
			borderColor = (DataColor) newField;
		}
		if (editable == oldField)
		{
			editable = (DataState) newField;
		}
		if (focus == oldField)
		{
			focus = (DataState) newField;
		}
		if (bottomRight == oldField)
		{
			bottomRight = (DataPoint) newField;
		}
		if (bottomLeft == oldField)
		{
			bottomLeft = (DataPoint) newField;
		}
		if (topRight == oldField)
		{
			topRight = (DataPoint) newField;
		}
		if (endOfText == oldField)
		{
			endOfText = (DataPoint) newField;
		}
		if (lineHeight == oldField)
		{
			lineHeight = (DataSize) newField;
		}
	}

	public void resetChanged()
	{
		super.resetChanged();
		text.resetChanged();
		font.resetChanged();
		fillColor.resetChanged();
		border.resetChanged();
		borderColor.resetChanged();
		editable.resetChanged();
		focus.resetChanged();
		bottomRight.resetChanged();
		bottomLeft.resetChanged();
		topRight.resetChanged();
		endOfText.resetChanged();
		lineHeight.resetChanged();
	}

	public String togrfxML(String tag)
	{
		String s = "<" + tag;

		if (!NameHelper.isSystemName(getId()))
		{
			s += " id=\"" + getId() + "\"";
		}
		s += ">";
		s += super.togrfxML(tag);
		s += text.togrfxML("text");
		s += font.togrfxML("font");
		s += fillColor.togrfxML("fillColor");
		s += border.togrfxML(DataState.FALSE, "border");
		s += borderColor.togrfxML("borderColor");
		s += editable.togrfxML(DataState.FALSE, "editable");
		s += focus.togrfxML(DataState.FALSE, "focus");
		s += bottomRight.togrfxML(new DataPoint(0, 0), "bottomRight");
		s += bottomLeft.togrfxML(new DataPoint(0, 0), "bottomLeft");
		s += topRight.togrfxML(new DataPoint(0, 0), "topRight");
		s += endOfText.togrfxML(new DataPoint(0, 0), "endOfText");
		s += lineHeight.togrfxML(new DataSize(0), "lineHeight");
		s += "</" + tag + ">\n";

		return s;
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
	 * Only the first translation is kept for building the geometry.
	 */
	public void translate(DataTranslation translation)
	{
		if (_translation == null)
		{
			_translation = translation;
		}
		font.translate(translation);
		super.translate(translation);
	}
}
