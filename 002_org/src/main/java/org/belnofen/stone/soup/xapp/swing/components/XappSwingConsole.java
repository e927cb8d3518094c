/*
 * Extends the print-stream console so it can capture its own painting. getSnapshot sets the
 * waiting flag and paints once; prePaint redirects that paint into renderedImage, and postPaint
 * copies the image onto the held graphics and clears the flag. prePaint must run before postPaint
 * within the same paint.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import org.belnofen.stone.soup.grfx.ScreenCapture;
import org.belnofen.stone.soup.swing.JPrintStreamConsole;
import org.belnofen.stone.soup.xapp.components.XappConsole;

/**
Swing implementation of the console.
*/
public class XappSwingConsole extends JPrintStreamConsole implements XappConsole,ScreenCapture
{
private String alias;

public String getAlias()
{
return alias;
}

public void setAlias(String alias)
{
this.alias=alias;
}

public void setTip(String tipText)
{
setToolTipText(tipText);
}

public void addActionListener(ActionListener listener)
{
}

private boolean waitingForSnapshot=false;
private Graphics heldGraphics;
private BufferedImage renderedImage;

public void paint(Graphics g)
{
if (waitingForSnapshot==false)
	{
	super.paint(g);
	return;
	}
Graphics offscreen=prePaint(g,getWidth(),getHeight());
super.paint(offscreen);
postPaint(this);
if (offscreen!=g)
	offscreen.dispose();
}

/**
 * renderedImage is created at the size given and reused while that size stays the same.
 */
public Graphics prePaint(Graphics g,int width,int height)
{
if (waitingForSnapshot)
	{
	heldGraphics=g;
	if (renderedImage==null||renderedImage.getWidth()!=width||renderedImage.getHeight()!=height)
		renderedImage=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
	g=renderedImage.getGraphics();
	}
return g;
}

public void postPaint(ImageObserver observer)
{
if (waitingForSnapshot)
	{
	if (renderedImage!=null)
		{
		// Clearing the flag here is what ends the wait loop in getSnapshot.
		heldGraphics.drawImage(renderedImage,0,0,observer);
		waitingForSnapshot=false;
		}
	}
}

public Image getSnapshot()
{
waitingForSnapshot=true;
int t=0;
int width=getWidth();
int height=getHeight();
if (width>0&&height>0)
	{
	BufferedImage bufferedImage=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB_PRE);
	Graphics imageGraphics=bufferedImage.getGraphics();
	paint(imageGraphics);
	imageGraphics.dispose();
	// Polls every 100 ms, up to 100 times (about 10 s), until a paint clears the flag; the image
	// is returned even if the wait runs out.
	for (;waitingForSnapshot&&t<100;t++)
		{
		try
			{
			Thread.sleep(100);
			}
		catch (Exception whocares)
			{
			}
		}
	return renderedImage;
	}
// With no width or height, nothing is painted, so null is returned and the flag stays set for the
// next paint.
return null;
}
}
