/*
 * Writes a JPEG thumbnail from its constructor. It passes base through ImageFactory.loadImage,
 * then resizeImage with width, height and true, then createBufferedImage, and encodes the result
 * into the file thumbTo. As an ImageObserver, it flags when either image is complete.
 */
package org.belnofen.stone.soup.grfx;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ThumbNailMaker implements ImageObserver
{
	private boolean imageReady = false;
	private boolean thumbReady = false;
	private Image image;
	private BufferedImage bThumb;
	private Image thumb;

	public ThumbNailMaker(String base, String thumbTo, int width, int height)
	{
		imageReady = false;
		thumbReady = false;
		try
		{
			image = ImageFactory.loadImage(base);
			thumb = ImageFactory.resizeImage(image, width, height, true);
			bThumb = ImageFactory.createBufferedImage(thumb);
			OutputStream out = new FileOutputStream(thumbTo);
			try
			{
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
				encoder.encode(bThumb);
				out.flush();
			} finally
			{
				// Closes the file even when encoding fails.
				out.close();
			}
		} catch(Exception ioe)
		{
			// Any failure is only printed, so the constructor still returns normally.
			ioe.printStackTrace();
		}
	}

	public boolean imageUpdate(Image image, int infoflags, int x, int y, int w, int h)
	{
		// Only flags exactly equal to ALLBITS count as complete; anything else returns true to
		// keep receiving updates.
		if(infoflags == ImageObserver.ALLBITS)
		{
			if(image == this.image)
			{
				System.out.println("Image ready");
				ImageFactory.releaseImageObserver();
				imageReady = true;
				// Returning false tells the image producer that no further updates are needed.
				return(false);
			} else if(image == thumb)
			{
				System.out.println("Thumb ready");
				ImageFactory.releaseImageObserver();
				thumbReady = true;
				return(false);
			} else
			{
				System.out.println("Wrong image");
				return(true);
			}
		} else
		{
			return(true);
		}
	}
}
