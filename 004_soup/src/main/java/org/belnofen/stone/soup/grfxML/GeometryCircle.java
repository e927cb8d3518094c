/*
 * Draws a circle described by shared data fields and keeps the circle's bounding box current in a
 * bounds field. The constructor stores the fields and computes the cached colour, fill and
 * position at once. draw refreshes that cache before painting inside the window clip, contains
 * tests a point against the radius, and toXML writes the cached geometry out. hasChanged and
 * resetChanged report and clear the change flags of the same ten fields.
 */
package org.belnofen.stone.soup.grfxML;

import java.awt.Color;
import java.awt.Graphics;

import org.belnofen.stone.soup.mjdb.data.field.BoolField;
import org.belnofen.stone.soup.mjdb.data.field.FloatField;
import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.Point2DField;
import org.belnofen.stone.soup.xml.XmlElement;

public class GeometryCircle
	extends Geometry
	{
	/**
	 * Read as the clip rectangle: XMin and YMin give its corner, and getValueX and getValueY give
	 * its width and height, as toXML labels them.
	 */
	DataPoint windowField;
	/**
	 * Written by process with the circle's square bounding box, so other code can read where the
	 * circle lies.
	 */
	DataPoint boundsField;
	
	BoolField visibleField;
	boolean visible;

	FloatField transparencyField;
	boolean transparent;
	
	DataColor colorField;
	Color color;
	
	BoolField filledField;
	boolean filled;
	
	Point2DField realOffsetField;
	Point2DField offsetField;

	Point2DField positionField;
	/**
	 * Top-left corner of the bounding square, not the centre, because process subtracts the
	 * radius.
	 */
	int x;
	int y;

	IntField radiusField;
	int radius;
	/**
	 * Always twice the radius read during the last process call, and used as both oval width and
	 * height.
	 */
	int diameter;
	
	DataTranslation translation;
	
	
	public GeometryCircle(
		GrfxMLEngine engine,
		DataPoint windowField,
		DataPoint boundsField,
		BoolField visibleField,
		FloatField transparencyField,
		DataColor colorField,
		BoolField filledField,
		Point2DField positionField,
		Point2DField realOffsetField,
		Point2DField offsetField,
		IntField radiusField,
		DataTranslation translation
		)
		{
		// process runs here so draw and toXML have cached values even before the first repaint.
		super( engine );
		
		this.windowField = windowField;
		this.boundsField = boundsField;
		this.visibleField = visibleField;
		this.transparencyField = transparencyField;
		this.colorField = colorField;
		this.filledField = filledField;
		this.positionField = positionField;
		this.realOffsetField = realOffsetField;
		this.offsetField = offsetField;
		this.radiusField = radiusField;
		this.translation = translation;
		
		process( true );
		}
	
	@Override
	public boolean contains(
		Point2DField positionField,
		Point2DField offsetField
		)
		{
		if ( !visibleField.getValue() )
			return( false );

		// The centre used is realOffsetField and not the passed offset. A point exactly one radius
		// away still counts as inside. A LockException while reading the fields is treated as a
		// miss.
		try
			{
			if ( GrfxMLProcessor.distance( this.realOffsetField, positionField ) > radiusField.getValue() )
				return( false );
			
			return( true );
			}
		catch ( LockException e )
			{
			return( false );
			}
		}
	
	@Override
	public void draw( Graphics graphics )
		{
		// A transparency of exactly 1 is taken as fully see-through, so nothing is painted and the
		// cache is not refreshed.
		if ( !this.visibleField.getValue() || ( this.transparencyField.getValue() == 1 ) )
			return;

		if ( this.visibleField.hasChanged() || this.transparencyField.hasChanged() )
			{
			process( true );
			}
		else
			{
			process( false );
			}

		// The clip is reset on every draw, so a window change takes effect on the next repaint.
		graphics.setClip( windowField.getValueXMin(), windowField.getValueYMin(), windowField.getValueX(), windowField.getValueY() );

		graphics.setColor( color );
		if ( filled )
			graphics.fillOval( x, y, diameter, diameter );
		else
			graphics.drawOval( x, y, diameter, diameter );
		}
	
	/**
	 * Copies colour, fill and visibility from their fields and rebuilds the corner, diameter and
	 * bounds. For example, position (50,40), offset (10,0) and radius 5 give corner (55,35),
	 * diameter 10, and bounds from 55 to 65 in x and from 35 to 45 in y.
	 */
	private void process(
		boolean forced
		)
		{
		if ( true )
			{
			color = GrfxMLProcessor.getColorFor( colorField );
			filled = filledField.getValue();
		
			visible = visibleField.getValue();
			
			this.x = positionField.getValueX() + offsetField.getValueX();
			this.y = positionField.getValueY() + offsetField.getValueY();
			radius = radiusField.getValue();
			this.x -= radius;
			this.y -= radius;
			this.diameter = radius * 2;

			boundsField.setValueXMin( this.x );
			boundsField.setValueYMin( this.y );
			boundsField.setValueXMax( this.x + this.diameter );
			boundsField.setValueYMax( this.y + this.diameter );
	
			// Calls update after all four limits are set, so the bounds field is refreshed once
			// with a complete box.
			boundsField.update();
			}
		else
			{
			if ( visibleField.hasChanged() )
				visible = visibleField.getValue();
			
			if ( colorField.hasChanged() )
				color = GrfxMLProcessor.getColorFor( colorField );
			
			if ( filledField.hasChanged() )
				filled = filledField.getValue();
			
			if ( offsetField.hasChanged() || radiusField.hasChanged() || positionField.hasChanged() )
				{
				this.x = positionField.getValueX() + offsetField.getValueX();
				this.y = positionField.getValueY() + offsetField.getValueY();
				radius = radiusField.getValue();
				this.x -= radius;
				this.y -= radius;
				this.diameter = radius * 2;

				boundsField.setValueXMin( this.x );
				boundsField.setValueYMin( this.y );
				boundsField.setValueXMax( this.x + this.diameter );
				boundsField.setValueYMax( this.y + this.diameter );
		
				boundsField.update();
				}
			}
		}

	/**
	 * The x, y and diameter written here come from the last process call, so x and y are the
	 * bounding corner rather than the centre.
	 */
	public XmlElement toXML()
		{
		XmlElement root;
		XmlElement element;

		root = new XmlElement( "Circle" );
		
		// The id attribute is left out when no id is set.
		if ( getId() != null )
			root.addAttribute( "id", getId() );

		root.addAttribute( "visible", "" + visibleField.getValue() );
		root.addAttribute( "transparency", "" + transparencyField.getValue() );
		root.addAttribute( "x", "" + x );
		root.addAttribute( "y", "" + y );
		root.addAttribute( "red", "" + colorField.getValueX() );
		root.addAttribute( "green", "" + colorField.getValueY() );
		root.addAttribute( "blue", "" + colorField.getValueZ() );
		root.addAttribute( "filled", "" + filledField.getValue() );
		root.addAttribute( "diameter", "" + diameter );

		element = root.addChild( "Clip" );
		element.addAttribute( "x", "" + windowField.getValueXMin() );
		element.addAttribute( "y", "" + windowField.getValueYMin() );
		element.addAttribute( "width", "" + windowField.getValueX() );
		element.addAttribute( "height", "" + windowField.getValueY() );

		return( root );
		}

	@Override
	public boolean hasChanged()
		{
		// Reports a change if any one of the ten fields has changed since its flag was last
		// cleared.
		if ( windowField.hasChanged() || boundsField.hasChanged() || visibleField.hasChanged() || transparencyField.hasChanged() || colorField.hasChanged()
				|| filledField.hasChanged() || positionField.hasChanged() || offsetField.hasChanged() || realOffsetField.hasChanged() || radiusField.hasChanged() )
			return( true );
		
		return( false );
		}

	/**
	 * Clears the flags that hasChanged and draw read, so calling this before them hides pending
	 * changes.
	 */
	@Override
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
		realOffsetField.resetChanged();
		radiusField.resetChanged();
		}
	}
