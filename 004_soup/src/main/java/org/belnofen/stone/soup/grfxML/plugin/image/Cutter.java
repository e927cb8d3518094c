/*
 * Cuts regions out of one source image file and gives each region to a target image, doing all the
 * work once in initialize. register binds the file name (argument 0) and the targets store
 * (argument 1). initialize loads the file through loadImage, which reuses a Browser resource when
 * that resource is an Image and otherwise reads and stores it, then walks targets two entries at a
 * time. process does nothing, so later changes to the targets have no effect.
 */
package org.belnofen.stone.soup.grfxML.plugin.image;

import java.awt.Image;
import java.io.IOException;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.grfx.ImageFactory;
import org.belnofen.stone.soup.grfx.ImageLoadException;
import org.belnofen.stone.soup.grfxML.DataImage;
import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataStore;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.DataTranslation;
import org.belnofen.stone.soup.grfxML.GeometryImage;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.TagModifier;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;

public class Cutter extends SimplePlugin
{	
	public static final int    ARG_IMAGE_FILE          = 0;
	public static final int    ARG_TARGETS             = 1;
	
	DataString imageFile = new DataString(TagModifier.STRING_TYPE_FILE);
	DataStore targets;
	
	// ------------------------------------------------------------------
	public Cutter(GrfxMLEngine cb) 
	{
		super(cb);
		// The store is built from the engine, so it is created here rather than at its
		// declaration; register may still replace it with the bound argument.
		this.targets = new DataStore(cb);
	}
	
	// ------------------------------------------------------------------
	public void initialize()
	{
		Image source = loadImage(imageFile.getValue());
		DataTranslation dtr = new DataTranslation();
		System.out.println("Cutting");
		// targets holds pairs of cut coordinates followed by the image to receive the cut
		for (int i=0;i<targets.size();i+=2)
		{	
			// Pairs whose first entry is not a DataPoint or whose second is not a DataImage are
			// skipped. With targets [string, image, point, image], i=0 is skipped and i=2 cuts the
			// region between the point's minimum and maximum X and Y into the second image.
			if ((targets.get(i) instanceof DataPoint)&&(targets.get(i+1) instanceof DataImage))
			{
				DataPoint coords = (DataPoint)targets.get(i);
				DataImage target = (DataImage)targets.get(i+1);
				target.translate(dtr);
				((GeometryImage)target.getGeometry(getEngine())).setImage(ImageFactory.cutImage(source,coords.getValueXMin(),coords.getValueYMin(),coords.getValueXMax(),coords.getValueYMax()));
				System.out.println("Cut "+coords.getValueXMin()+","+coords.getValueYMin()+","+coords.getValueXMax()+","+coords.getValueYMax());
			}
		}
	}
	
	// ------------------------------------------------------------------
	public Image loadImage(String filename)
	{
		Image image = null;
		try
		{
			try
			{
				Object resource = Browser.getResource(filename);
				// If there is no cache entry, or it is not an Image, the file is read from
				// Browser's input stream and stored under the same name. On IOException or
				// ImageLoadException the error is printed and null is returned.
				if (resource==null || !(resource instanceof Image))
				{
					image = ImageFactory.loadImage(Browser.getInputStream(filename));
					Browser.storeResource(filename,image);
				}
				else
					image = (Image)resource;
			}
			catch(IOException io)
			{
				System.out.println("Failed to load '"+filename+"' in SimpleButton");
			}
		}
		catch (ImageLoadException ile)
		{
			ile.printStackTrace();
		}
		return image;
	}

	// ------------------------------------------------------------------
	public void process()
	{
	}
	
	// ------------------------------------------------------------------
	public void register(DataLinker adaptor)
	{
		imageFile = grfxMLCaster.cast(imageFile,getArg(imageFile,ARG_IMAGE_FILE,adaptor));
		targets = grfxMLCaster.cast(targets,getArg(targets,ARG_TARGETS,adaptor));
	}
	
	// ------------------------------------------------------------------
	public void replace(Field find,Field with)
	{
		imageFile = grfxMLCaster.replace(imageFile,find,with);	
		targets = grfxMLCaster.replace(targets,find,with);	
	}
	
	// ------------------------------------------------------------------
	public void stop()
	{	
	}
}
