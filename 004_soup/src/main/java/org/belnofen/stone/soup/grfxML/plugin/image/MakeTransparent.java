/*
 * Turns one color of an existing image transparent, once, in initialize. register always binds the
 * image argument. It binds the color argument only when more than one argument is present, and
 * records that in colorDefined, which replace and initialize then consult.
 */
package org.belnofen.stone.soup.grfxML.plugin.image;

import java.awt.Color;
import java.awt.Image;

import org.belnofen.stone.soup.grfx.ImageFactory;
import org.belnofen.stone.soup.grfxML.DataColor;
import org.belnofen.stone.soup.grfxML.DataImage;
import org.belnofen.stone.soup.grfxML.GeometryImage;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;

//MakeTransparent 1 0 0
public class MakeTransparent extends SimplePlugin
{	
	public static final int    ARG_IMAGE               = 0;
	public static final int    ARG_COLOR               = 1;
	
	DataColor color = new DataColor();
	DataImage image = new DataImage();
	  
	/**
	 * True only after register finds a second argument. It decides whether the color argument is
	 * used or the image's top-left pixel is sampled.
	 */
	boolean colorDefined = false;
	Color transparentColor;
	Image imageImpl;
	 
	// ------------------------------------------------------------------
	public MakeTransparent(GrfxMLEngine cb) 
	{
		super(cb);
	}
	
	// ------------------------------------------------------------------
	public void initialize()
	{	
		// Reads whatever image the geometry holds when initialize runs; the copy returned by
		// makeColorTransparent is then written back to the same geometry.
		imageImpl = ((GeometryImage)image.getGeometry(getEngine())).getImage();
		if (colorDefined)
		{
			transparentColor = new Color(this.color.getValueX(),this.color.getValueY(),this.color.getValueZ());
		}
		else
		{
			// without a color argument, the top-left pixel is taken as the transparent color
			transparentColor = ImageFactory.getColorAt(imageImpl,0,0);
		}
		imageImpl = ImageFactory.makeColorTransparent(imageImpl,transparentColor);
		((GeometryImage)image.getGeometry(getEngine())).setImage(imageImpl);
	}
	
	// ------------------------------------------------------------------
	public void process()
	{
	}
	
	// ------------------------------------------------------------------
	public void register(DataLinker adaptor)
	{
		image = grfxMLCaster.cast(image,getArg(image,ARG_IMAGE,adaptor));
		// With one argument the size is 1, so only the image is bound and colorDefined stays
		// false; with two arguments, the color is bound too.
		if (getData().size()>1)
		{
			color = grfxMLCaster.cast(color,getArg(color,ARG_COLOR,adaptor));
			colorDefined = true;
		}
	}
	
	// ------------------------------------------------------------------
	public void replace(Field find,Field with)
	{
		image = grfxMLCaster.replace(image,find,with);	
		if (this.colorDefined)
			this.color = grfxMLCaster.replace(color,find,with);	
	}
	
	// ------------------------------------------------------------------
	public void stop()
	{	
	}
}
