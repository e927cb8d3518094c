/*
 * Produces an image filled with a gradient from one color to another through
 * ImageFactory.createVGradImage, sized from a DataPoint, and keeps it in step with its inputs.
 * register binds image, size and both colors by argument index, and initialize makes the first
 * image. process remakes the image whenever size or a color reports hasChanged, and replace swaps
 * any of the four fields the engine substitutes.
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

public class VGrad extends SimplePlugin
{	
	/**
	 * Argument positions read in register: image 0, size 1, first color 2, second color 3.
	 */
	public static final int    ARG_IMAGE               = 0;
	public static final int    ARG_SIZE                = 1;
	public static final int    ARG_COLOR_A             = 2;
	public static final int    ARG_COLOR_B             = 3;
	
	DataColor colorA = new DataColor();
	DataColor colorB = new DataColor();
	DataImage image = new DataImage();
	DataPoint size = new DataPoint();
	  
	// ------------------------------------------------------------------
	public VGrad(GrfxMLEngine cb) 
	{
		super(cb);
	}
	
	// ------------------------------------------------------------------
	public void initialize()
	{
		// Red, green and blue come from each DataColor's X, Y and Z, and the opacity from its
		// alpha field. java.awt.Color throws IllegalArgumentException for components out of range.
		Color colorA = new Color(this.colorA.getValueX(),this.colorA.getValueY(),this.colorA.getValueZ(),this.colorA.alpha);
		Color colorB = new Color(this.colorB.getValueX(),this.colorB.getValueY(),this.colorB.getValueZ(),this.colorB.alpha);
		((GeometryImage)image.getGeometry(getEngine())).setImage(ImageFactory.createVGradImage(colorA,colorB,size.getValueX(),size.getValueY()));
	}
	
	// ------------------------------------------------------------------
	public void process()
	{
		// Only a reported change rebuilds the image, so calls with unchanged inputs keep the
		// existing one. The width and height are size's X and Y.
		if ((size.hasChanged())||(colorA.hasChanged())||(colorB.hasChanged()))
		{
			Color colorA = new Color(this.colorA.getValueX(),this.colorA.getValueY(),this.colorA.getValueZ(),this.colorA.alpha);
			Color colorB = new Color(this.colorB.getValueX(),this.colorB.getValueY(),this.colorB.getValueZ(),this.colorB.alpha);
			((GeometryImage)image.getGeometry(getEngine())).setImage(ImageFactory.createVGradImage(colorA,colorB,size.getValueX(),size.getValueY()));
		}
	}
	
	// ------------------------------------------------------------------
	public void register(DataLinker adaptor)
	{
		colorA = grfxMLCaster.cast(colorA,getArg(colorA,ARG_COLOR_A,adaptor));
		colorB = grfxMLCaster.cast(colorB,getArg(colorB,ARG_COLOR_B,adaptor));
		image = grfxMLCaster.cast(image,getArg(image,ARG_IMAGE,adaptor));
		size = grfxMLCaster.cast(size,getArg(size,ARG_SIZE,adaptor));
	}
	
	// ------------------------------------------------------------------
	public void replace(Field find,Field with)
	{
		image = grfxMLCaster.replace(image,find,with);	
		size = grfxMLCaster.replace(size,find,with);	
		colorA = grfxMLCaster.replace(colorA,find,with);	
		colorB = grfxMLCaster.replace(colorB,find,with);	
	}
	
	// ------------------------------------------------------------------
	public void stop()
	{	
	}
}
