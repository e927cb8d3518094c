package org.belnofen.stone.soup.grfxML;

import java.awt.Color;
import java.awt.Graphics;

import org.belnofen.stone.soup.math.IntMath;
import org.belnofen.stone.soup.mjdb.data.field.BoolField;
import org.belnofen.stone.soup.mjdb.data.field.FloatField;
import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.Point2DField;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Draws an arc, or a pie slice when filled, of the circle round position plus offset. Angles are
 * in degrees, counted as java.awt.Graphics.drawArc counts them.
 */
public class GeometryArc extends Geometry
{
	DataPoint		windowField;
	DataPoint		boundsField;
	BoolField		visibleField;
	FloatField		transparencyField;
	DataColor		colorField;
	Color			color;
	BoolField		filledField;
	Point2DField	positionField;
	Point2DField	offsetField;
	IntField		radiusField;
	IntField		startAngleField;
	IntField		angleField;
	int				x;
	int				y;
	int				diameter;

	public GeometryArc(GrfxMLEngine engine, DataPoint windowField, DataPoint boundsField, BoolField visibleField,
			FloatField transparencyField, DataColor colorField, BoolField filledField, Point2DField positionField,
			Point2DField offsetField, IntField radiusField, IntField startAngleField, IntField angleField)
	{
		super(engine);
		this.windowField = windowField;
		this.boundsField = boundsField;
		this.visibleField = visibleField;
		this.transparencyField = transparencyField;
		this.colorField = colorField;
		this.filledField = filledField;
		this.positionField = positionField;
		this.offsetField = offsetField;
		this.radiusField = radiusField;
		this.startAngleField = startAngleField;
		this.angleField = angleField;
		process();
	}

	/**
	 * Only a filled arc is hit: by a view point within the radius and inside the slice.
	 */
	public boolean contains(Point2DField position, Point2DField positionView)
	{
		if (!visibleField.getValue())
		{
			return false;
		}
		int dx = positionView.getValueX() - (positionField.getValueX() + offsetField.getValueX());
		int dy = positionView.getValueY() - (positionField.getValueY() + offsetField.getValueY());
		if (IntMath.distance(dx, dy) > radiusField.getValue())
		{
			return false;
		}
		if (!filledField.getValue())
		{
			return false;
		}
		// drawArc counts angles anticlockwise from three o'clock, with y growing downwards.
		int pointAngle = (int) Math.round(Math.toDegrees(Math.atan2(-dy, dx)));
		int from = startAngleField.getValue();
		int extent = angleField.getValue();
		if (extent < 0)
		{
			from += extent;
			extent = -extent;
		}
		int offsetAngle = ((pointAngle - from) % 360 + 360) % 360;
		return offsetAngle <= extent;
	}

	public void draw(Graphics graphics)
	{
		if (!visibleField.getValue() || transparencyField.getValue() == 1)
		{
			return;
		}
		process();
		graphics.setClip(windowField.getValueXMin(), windowField.getValueYMin(), windowField.getValueX(), windowField.getValueY());
		graphics.setColor(color);
		if (filledField.getValue())
		{
			graphics.fillArc(x, y, diameter, diameter, startAngleField.getValue(), angleField.getValue());
		}
		else
		{
			graphics.drawArc(x, y, diameter, diameter, startAngleField.getValue(), angleField.getValue());
		}
	}

	public boolean hasChanged()
	{
		return windowField.hasChanged() || visibleField.hasChanged() || transparencyField.hasChanged() || colorField.hasChanged()
				|| filledField.hasChanged() || positionField.hasChanged() || offsetField.hasChanged() || radiusField.hasChanged()
				|| startAngleField.hasChanged() || angleField.hasChanged();
	}

	/**
	 * Caches the colour and the box of the full circle, and writes that box into boundsField.
	 */
	private void process()
	{
		color = GrfxMLProcessor.getColorFor(colorField);
		int radius = radiusField.getValue();
		x = positionField.getValueX() + offsetField.getValueX() - radius;
		y = positionField.getValueY() + offsetField.getValueY() - radius;
		diameter = radius * 2;

		boundsField.setValueXMin(x);
		boundsField.setValueYMin(y);
		boundsField.setValueXMax(x + diameter);
		boundsField.setValueYMax(y + diameter);
		boundsField.update();
	}

	public void resetChanged()
	{
		windowField.resetChanged();
		boundsField.resetChanged();
		visibleField.resetChanged();
		transparencyField.resetChanged();
		colorField.resetChanged();
		filledField.resetChanged();
		positionField.resetChanged();
		offsetField.resetChanged();
		radiusField.resetChanged();
		startAngleField.resetChanged();
		angleField.resetChanged();
	}

	public XmlElement toXML()
	{
		XmlElement root = new XmlElement("Arc");

		if (getId() != null)
		{
			root.addAttribute("id", getId());
		}
		root.addAttribute("visible", "" + visibleField.getValue());
		root.addAttribute("transparency", "" + transparencyField.getValue());
		root.addAttribute("x", "" + x);
		root.addAttribute("y", "" + y);
		root.addAttribute("red", "" + colorField.getValueX());
		root.addAttribute("green", "" + colorField.getValueY());
		root.addAttribute("blue", "" + colorField.getValueZ());
		root.addAttribute("filled", "" + filledField.getValue());
		root.addAttribute("diameter", "" + diameter);
		root.addAttribute("startAngle", "" + startAngleField.getValue());
		root.addAttribute("angle", "" + angleField.getValue());

		XmlElement clip = root.addChild("Clip");
		clip.addAttribute("x", "" + windowField.getValueXMin());
		clip.addAttribute("y", "" + windowField.getValueYMin());
		clip.addAttribute("width", "" + windowField.getValueX());
		clip.addAttribute("height", "" + windowField.getValueY());

		return root;
	}
}
