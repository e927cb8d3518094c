/*
 * Static helpers that build, load, cut, scale and recolour AWT images. Size queries and drawing go
 * through the shared observer, which starts as the DUMMY canvas; setImageObserver swaps it and
 * releaseImageObserver restores it. DUMMY also supplies the toolkit for generated images. Because
 * AWT produces images asynchronously, most methods poll every 10 ms until the width and height are
 * known. The loaders and scalers give up after TIMEOUT * 100 polls and throw ImageLoadException,
 * while the generators and cutImage wait without a limit.
 */
package org.belnofen.stone.soup.grfx;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.belnofen.stone.soup.file.FileHelper;

public class ImageFactory
{
	public final static Canvas DUMMY ;
	public static ImageObserver observer ;
	/**
	 * The poll limit in seconds, counted as TIMEOUT * 100 sleeps of 10 ms, so 5 allows 500 polls;
	 * time spent in the polled calls adds to it.
	 */
	public static int TIMEOUT ;
	public static Class root ;

	private static Image WAIT ;
	private static Image DOG ;
	private static Image GRFXML_DOG ;
	private static Image BAD_FILE ;

	static
	{
		root = ImageFactory.class ;

		DUMMY = new Canvas() ;
		observer = DUMMY ;
		TIMEOUT = 5 ; // seconds

		DOG = null ;
		GRFXML_DOG = null ;
		BAD_FILE = null ;
		WAIT = null ;
	}

	public static Color getColorAt( Image image, int x, int y )
	{
		// grab the pixel
		int sw = 4 ;
		int w = image.getWidth( observer ) ;
		int[] pixel = new int[ 1 ] ;
		// Grabs the single pixel at (x, y); if the grab fails the array stays zero and the result
		// is black, and Color(int) ignores the alpha bits, so the colour is opaque.
		PixelGrabber pg = new PixelGrabber( image, x, y, 1, 1, pixel, 0, w ) ;
		try
		{
			pg.grabPixels() ;
		}
		catch( Exception e )
		{}

		// make a swatch
		return( new Color( pixel[ 0 ] ) ) ;
	}

	public static Image makeColorTransparent( Image imx, Color clr )
	{
		RGBImageFilter filter ;
		filter = new RGBImageFilter()
			 {
				 // Alpha is forced to 0xFF on both sides of the comparison, so a pixel matches on
				 // RGB alone; a match keeps its RGB and gets alpha 0, so 0x80FF0000 becomes
				 // 0x00FF0000 when clr is pure red.
				 public int markerRGB = clr.getRGB() | 0xFF000000 ;
				 public final int filterRGB( int x, int y, int rgb )
				 {
					 if( ( rgb | 0xFF000000 ) == markerRGB )
					 	 return 0x00FFFFFF & rgb ;
					 else
					 	return rgb ;
				 }};

		 // The filter runs lazily, as the returned image is produced.
		 ImageProducer ip =
			 new FilteredImageSource( imx.getSource(), filter ) ;
		 return Toolkit.getDefaultToolkit().createImage( ip ) ;
	}

	public static Image createImage( Color clr, int w, int h )
	{
		int[] pixel = new int[ w * h ] ;
		Pixel argb = new Pixel() ;
		// Every pixel gets the colour's RGB at full opacity, whatever the alpha of clr.
		argb.alpha = 0xFF ;
		argb.red = clr.getRed() ;
		argb.green = clr.getGreen() ;
		argb.blue = clr.getBlue() ;
		for( int i = 0 ; i < w * h ; i++ )
			pixel[ i ] = argb.getRGB() ;

		MemoryImageSource mis = new MemoryImageSource( w, h, pixel, 0, w ) ;
		Image im = DUMMY.getToolkit().createImage( mis ) ;

		while( im.getWidth( observer ) == -1 || im.getHeight( observer ) == -1 )
		{
			try{ Thread.sleep( 10 ) ; }
			catch( Exception e ) {} ;
		}
		return( im ) ;
	}

	public static Image createHGradImage( Color start, Color stop, int width, int height )
	{
		int[] pixel = new int[ width * height ] ;
		int r1 = start.getRed() ;
		int g1 = start.getGreen() ;
		int b1 = start.getBlue() ;
		int a1 = start.getAlpha() ;
		int dr = stop.getRed() - r1 ;
		int dg = stop.getGreen() - g1 ;
		int db = stop.getBlue() - b1 ;
		int da = stop.getAlpha() - a1 ;

		Pixel argb = new Pixel() ;
		for( int x = 0 ; x < width ; x++ )
		{
			// Channels are interpolated per column with integer division, so the last column stops
			// one step short of stop: red from 0 to 100 over width 4 gives 0, 25, 50, 75.
			argb.red = r1 + dr * x / width ;
			argb.green = g1 + dg * x / width ;
			argb.blue = b1 + db * x / width ;
			argb.alpha = a1 + da * x / width ;
			for( int y = 0 ; y < height ; y++ )
				pixel[ x + y * width ] = argb.getRGB() ;
		}

		MemoryImageSource mis = new MemoryImageSource( width, height, pixel, 0, width ) ;
		Image im = DUMMY.getToolkit().createImage( mis ) ;

		while( im.getWidth( observer ) == -1 || im.getHeight( observer ) == -1 )
		{
			try{ Thread.sleep( 10 ) ; }
			catch( Exception e ) {} ;
		}
		return( im ) ;
	}

	public static Image createVGradImage( Color start, Color stop, int width, int height )
	{
		int[] pixel = new int[ width * height ] ;
		int r1 = start.getRed() ;
		int g1 = start.getGreen() ;
		int b1 = start.getBlue() ;
		int a1 = start.getAlpha() ;
		int dr = stop.getRed() - r1 ;
		int dg = stop.getGreen() - g1 ;
		int db = stop.getBlue() - b1 ;
		int da = stop.getAlpha() - a1 ;

		Pixel argb = new Pixel() ;
		for( int y = 0 ; y < height ; y++ )
		{
			// The same interpolation as the horizontal gradient but per row, so the last row also
			// stops one step short of stop.
			argb.red = r1 + dr * y / height ;
			argb.green = g1 + dg * y / height ;
			argb.blue = b1 + db * y / height ;
			argb.alpha = a1 + da * y / height ;
			for( int x = 0 ; x < width ; x++ )
				pixel[ x + y * width ] = argb.getRGB() ;
		}

		MemoryImageSource mis = new MemoryImageSource( width, height, pixel, 0, width ) ;
		Image im = DUMMY.getToolkit().createImage( mis ) ;

		while( im.getWidth( observer ) == -1 || im.getHeight( observer ) == -1 )
		{
			try{ Thread.sleep( 10 ) ; }
			catch( Exception e ) {} ;
		}
		return( im ) ;
	}

	public static Image cutImage( Image image, int x0, int y0, int w, int h )
	{
		int sw = image.getWidth( observer ) ;
		int[] pixel = new int[ w * h ] ;
		PixelGrabber pg = new PixelGrabber( image, x0, y0, w, h, pixel, 0, w ) ;

		try
		{
			pg.grabPixels() ;
		}
		catch( Exception e )
		{
			// A failed grab is printed and leaves zero, fully transparent pixels in the cut.
			e.printStackTrace() ;
		}

		MemoryImageSource mis = new MemoryImageSource( w, h, pixel, 0, w ) ;
		Image im = DUMMY.getToolkit().createImage( mis ) ;

		while( im.getWidth( observer ) == -1 || im.getHeight( observer ) == -1 )
		{
			try{ Thread.sleep( 10 ) ; }
			catch( Exception e ) {} ;
		}

		return( im ) ;
	}

	public static Image loadImage( InputStream ins )
	throws ImageLoadException
	{
		java.awt.Image img = null ;
		try
		{
			// The toolkit decodes the stream's content as read by FileHelper.readFile; a read
			// error becomes an ImageLoadException.
			img = new Canvas().getToolkit().createImage( FileHelper.readFile( ins ) ) ;
		}
		catch( IOException ioe )
		{
			throw( new ImageLoadException( "Image stream failed to load. Exception:" + ioe.toString() ) ) ;
		}

		int wx = img.getWidth(observer) ;
		int hx = img.getHeight(observer) ;

		int count = 0 ;
		while( ( wx == -1 || hx == -1 ) && count < TIMEOUT * 100 )
		{
			wx = img.getWidth( observer ) ;
			hx = img.getHeight( observer ) ;
			count++ ;
			try{ Thread.sleep( 10 ) ; }
			catch( InterruptedException ine ) {}
		}

		// Still having no size after the poll limit is taken as failure.
		if( wx == -1 || hx == -1 )
		{
			throw( new ImageLoadException( "Image stream failed to load within " + TIMEOUT + " seconds" ) ) ;
		}

		return( img ) ;
	}

	public static Image loadImage( String filename )
	{
		Image img = null ;
		try
		{
			if( filename.length() > 6 &&
			    filename.substring( 0, 6 ).equals( "jar://" ) )
			{
				img = loadImage( root.getClassLoader().getResourceAsStream( filename.substring( 6 ) ) ) ;
			}
			else if( filename.length() > 7 &&
			    filename.substring( 0, 7 ).equals( "file://" ) )
			{
				img = new Canvas().getToolkit().createImage( filename.substring( 7 ) ) ;
			}
			else if( filename.length() > 7 &&
			    filename.substring( 0, 7 ).equals( "http://" ) )
			{
				try
				{
					URL url = new URL( filename ) ;
					URLConnection urlc = url.openConnection() ;
					img = loadImage( urlc.getInputStream() ) ;
				}
				catch( IOException ioe )
				{
					throw( new ImageLoadException( "URL '" + filename + "' failed to load. " + ioe ) ) ;
				}
			}
			else
			{
				// Any other string is taken as a local path and made absolute against the working
				// directory.
				img = new Canvas().getToolkit().createImage( new File( filename ).getAbsolutePath() ) ;
			}
			int wx = img.getWidth(observer) ;
			int hx = img.getHeight(observer) ;

			int count = 0 ;
			while( ( wx == -1 || hx == -1 ) && count < TIMEOUT * 100 )
			{
				wx = img.getWidth( observer ) ;
				hx = img.getHeight( observer ) ;
				count++ ;
				try{ Thread.sleep( 10 ) ; }
				catch( InterruptedException ine ) {}
			}
			if( wx == -1 || hx == -1 )
			{
				throw( new ImageLoadException( "Image stream failed to load within " + TIMEOUT + " seconds" ) ) ;
			}
			return( img ) ;
		}
		catch( ImageLoadException ile )
		{
			// Every ImageLoadException, a timeout included, ends here: the placeholder image is
			// loaded instead, and if the placeholder itself fails null is returned, so the
			// recursion stops after one retry.
			System.err.println( "File '" + new File( filename ).getAbsolutePath() + "' not found." ) ;
			if( !filename.equals( "jar://resources/bad-file.png" ) )
				return( loadImage( "jar://resources/bad-file.png" ) );
			else
				return( null ) ;
		}
	}

	public static Image loadImage( URL url )
	throws ImageLoadException
	{
		// MalformedURLException is a subclass of IOException, so it must be caught before the
		// general IOException.
		try { return( loadImage( url.openStream() ) ) ; }
		catch( MalformedURLException mue )
		{
			throw( new ImageLoadException( "URL '" + url + "' is invalid." ) ) ;
		}
		catch( IOException ioe )
		{
			throw( new ImageLoadException( "URL '" + url + "' failed to load. " + ioe ) ) ;
		}
	}

	public static Image resizeImage( Image img0, int wx, int hx, boolean keepAspect )
	throws ImageLoadException
	{
		if( keepAspect )
		{
			// With keepAspect, the requested size is reduced to fit the source's proportions.
			Dimension dim = getImageBoundedSize( img0, wx, hx ) ;
			wx = dim.width ;
			hx = dim.height ;
		}

		Image img = img0.getScaledInstance( wx, hx, Image.SCALE_SMOOTH ) ;
		int cx = 0 ;
		// getScaledInstance scales lazily; the loop waits until the reported size matches the
		// target, and the check below throws if it never does.
		while( ( wx != img.getWidth( observer ) ||
			 hx != img.getHeight( observer ) ) &&
		       cx < TIMEOUT * 100 )
		{
			try{ Thread.sleep( 10 ) ; }
			catch( InterruptedException ine ) {}
			cx++ ;
		}
		if( wx != img.getWidth( observer ) || hx != img.getHeight( observer ) )
		{
			throw( new ImageLoadException( "Image failed to scale within " + TIMEOUT + " seconds" ) ) ;
		}

		return( img ) ;
	}

	public static Dimension getImageBoundedSize( Image img, int maxX, int maxY )
	{
		// get dimensions
		double wx = (double)img.getWidth( observer ) ;
		double ratio = 1.0 ;
		// Only shrinking is computed, never enlarging: the smaller ratio wins, and the height
		// ratio is used when the width already fits.
		if( wx > maxX )
			ratio = (double)maxX / wx ;
		double hx = (double)img.getHeight( observer ) ;
		double ratioy = 1.0 ;
		if( hx > maxY )
			ratioy = (double)maxY / hx ;
		if( ratio == 1.0 )
			ratio = ratioy ;
		else if( ratioy < ratio )
			ratio = ratioy ;
		// 400x200 bounded by 100x100 gives ratios 0.25 and 0.5, so 0.25 and 100x50; 50x300 gives
		// 1.0 and 1/3, so 16x100 after truncation.
		Dimension dim = new Dimension() ;
		dim.width = (int)( wx * ratio ) ;
		dim.height = (int)( hx * ratio ) ;
		return( dim ) ;
	}

	public static BufferedImage createBufferedImage( Image img )
	{
		// TYPE_INT_RGB has no alpha channel, so transparency is lost in the copy.
		BufferedImage bufz = new BufferedImage( img.getWidth( observer ),
							img.getHeight( observer ),
							BufferedImage.TYPE_INT_RGB ) ;
		Graphics gphs = bufz.getGraphics() ;
		int cx = 0 ;
		// drawImage returns false until the image is fully available; after TIMEOUT * 100 polls
		// the buffer is returned as far as it was drawn, without an exception.
		while( !gphs.drawImage( img, 0, 0, img.getWidth( observer ), img.getHeight( observer ), observer ) && cx < TIMEOUT * 100 )
		{
			try{ Thread.sleep( 10 ) ; }
			catch( InterruptedException ine ) {}
			cx++ ;
		}
		return( bufz ) ;
	}

	/**
	 * Resizes the image as resizeImage does and draws the result into a new BufferedImage, waiting
	 * until every pixel of the scaled image is drawn.
	 */
	public static BufferedImage createResizedBufferedImage( Image img, int wx, int hx, boolean keepAspect )
	throws ImageLoadException
	{
		Image scaled = resizeImage( img, wx, hx, keepAspect ) ;
		BufferedImage bufz = new BufferedImage( scaled.getWidth( observer ),
							scaled.getHeight( observer ),
							BufferedImage.TYPE_INT_RGB ) ;
		Graphics gphs = bufz.getGraphics() ;
		int cx = 0 ;
		boolean drawn ;
		// drawImage answers true only once the whole image has been produced and drawn.
		while( !( drawn = gphs.drawImage( scaled, 0, 0, observer ) ) && cx < TIMEOUT * 100 )
		{
			try{ Thread.sleep( 10 ) ; }
			catch( InterruptedException ine ) {}
			cx++ ;
		}
		// The graphics are released before the check, so neither outcome leaves them open.
		gphs.dispose() ;
		if( !drawn )
		{
			throw( new ImageLoadException( "Image failed to scale within " + TIMEOUT + " seconds" ) ) ;
		}
		return( bufz ) ;
	}

	public static void setImageObserver( ImageObserver obs )
	{
		// Every size query and draw in this class then uses obs until releaseImageObserver is
		// called.
		observer = obs ;
	}

	public static void releaseImageObserver()
	{
		observer = DUMMY ;
	}
}
