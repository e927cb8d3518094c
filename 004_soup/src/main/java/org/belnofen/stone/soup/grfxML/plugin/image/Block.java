/*
 * Fills an image argument with one solid color at a given size. register binds the three fields to
 * the plugin's arguments by index, and replace swaps any of them when the engine substitutes a
 * field. process reads the current values and passes ImageFactory.createImage a java.awt.Color,
 * with the width and height taken from size's X and Y.
 */
package org.belnofen.stone.soup.grfxML.plugin.image;

import java.awt.Color;

import org.belnofen.stone.soup.grfx.ImageFactory;
import org.belnofen.stone.soup.grfxML.DataColor;
import org.belnofen.stone.soup.grfxML.DataImage;
import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.GeometryImage;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;

//Block 1 0 0
public class Block extends SimplePlugin
{	
	/**
	 * Positions of the arguments read in register: image first, size second, color third.
	 */
	public static final int    ARG_IMAGE               = 0;
	public static final int    ARG_SIZE                = 1;
	public static final int    ARG_COLOR               = 2;

	DataColor color = new DataColor();
	DataImage image = new DataImage();
	DataPoint size = new DataPoint();
	  
	// ------------------------------------------------------------------
	public Block(GrfxMLEngine cb) 
	{
		super(cb);
	}
	
	// ------------------------------------------------------------------
	public void initialize()
	{		 
	}
	
	// ------------------------------------------------------------------
	public void process()
	{
		// The color's X, Y and Z values become red, green and blue, and java.awt.Color throws
		// IllegalArgumentException for a component outside its range. There is no change check
		// here, so a new image is built each time process runs.
		Color color = new Color(this.color.getValueX(),this.color.getValueY(),this.color.getValueZ());
		((GeometryImage)image.getGeometry(getEngine())).setImage(ImageFactory.createImage(color,size.getValueX(),size.getValueY()));
	}
	
	// ------------------------------------------------------------------
	public void register(DataLinker adaptor)
	{
		color = grfxMLCaster.cast(color,getArg(color,ARG_COLOR,adaptor));
		image = grfxMLCaster.cast(image,getArg(image,ARG_IMAGE,adaptor));
		size = grfxMLCaster.cast(size,getArg(size,ARG_SIZE,adaptor));
	}
	
	// ------------------------------------------------------------------
	public void replace(Field find,Field with)
	{
		image = grfxMLCaster.replace(image,find,with);	
		size = grfxMLCaster.replace(size,find,with);	
		color = grfxMLCaster.replace(color,find,with);	
	}
	
	// ------------------------------------------------------------------
	public void stop()
	{	
	}
}
