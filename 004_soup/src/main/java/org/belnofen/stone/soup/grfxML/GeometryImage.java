package org.belnofen.stone.soup.grfxML;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

import org.belnofen.stone.soup.grfx.ImageFactory;
import org.belnofen.stone.soup.mjdb.data.field.BoolField;
import org.belnofen.stone.soup.mjdb.data.field.FloatField;
import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.Point2DField;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Draws an image at position plus offset, sizeView wide and high, or at the image's own size when
 * sizeView is not set. The image is loaded from the file field (through ImageFactory.loadImage)
 * when first needed and again when the file changes, unless an image has been set directly. A
 * rotatable image turns with the rotation field; transparency 0 is opaque and 1 invisible. An
 * image that cannot be loaded draws nothing.
 */
public class GeometryImage extends Geometry
{
	DataPoint		windowField;
	DataPoint		boundsField;
	BoolField		visibleField;
	DataColor		colorField;
	BoolField		filledField;
	FloatField		transparencyField;
	BoolField		rotatableField;
	IntField		rotationField;
	Point2DField	positionField;
	Point2DField	offsetField;
	DataString		fileField;
	DataPoint		sizeField;
	DataPoint		sizeViewField;

	Image			image		= null;
	boolean			imageSet	= false;
	String			loadedFile	= null;
	int				x;
	int				y;
	int				width;
	int				height;

	public GeometryImage(GrfxMLEngine engine, DataPoint windowField, DataPoint boundsField, BoolField visibleField, DataColor colorField,
			BoolField filledField, FloatField transparencyField, BoolField rotatableField, IntField rotationField,
			Point2DField positionField, Point2DField offsetField, DataString fileField, DataPoint sizeField, DataPoint sizeViewField)
	{
		super(engine);
		this.windowField = windowField;
		this.boundsField = boundsField;
		this.visibleField = visibleField;
		this.colorField = colorField;
		this.filledField = filledField;
		this.transparencyField = transparencyField;
		this.rotatableField = rotatableField;
		this.rotationField = rotationField;
		this.positionField = positionField;
		this.offsetField = offsetField;
		this.fileField = fileField;
		this.sizeField = sizeField;
		this.sizeViewField = sizeViewField;
	}

	/**
	 * Hit test on the box drawn last, edges included, in view space.
	 */
	public boolean contains(Point2DField position, Point2DField positionView)
	{
		if (!visibleField.getValue())
		{
			return false;
		}
		process();
		int mx = positionView.getValueX();
		int my = positionView.getValueY();
		return mx >= x && my >= y && mx <= x + width && my <= y + height;
	}

	public void draw(Graphics graphics)
	{
		if (!visibleField.getValue() || transparencyField.getValue() == 1)
		{
			return;
		}
		process();
		if (image == null)
		{
			return;
		}
		graphics.setClip(windowField.getValueXMin(), windowField.getValueYMin(), windowField.getValueX(), windowField.getValueY());

		Graphics2D g2 = (Graphics2D) graphics;
		AffineTransform transform = g2.getTransform();
		Composite composite = g2.getComposite();
		if (transparencyField.getValue() > 0)
		{
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - transparencyField.getValue())));
		}
		if (rotatableField.getValue() && rotationField.getValue() % 360 != 0)
		{
			g2.rotate(Math.toRadians(rotationField.getValue()), x + width / 2.0, y + height / 2.0);
		}
		g2.drawImage(image, x, y, width, height, ImageFactory.DUMMY);
		g2.setTransform(transform);
		g2.setComposite(composite);
	}

	/**
	 * Loads the image from the file, taken relative to the page, when no image was set directly
	 * and the file is not the one loaded last. An image that fails to load is null.
	 */
	public Image getImage()
	{
		String file = fileField.getValue();
		if (!imageSet && !file.equals(loadedFile))
		{
			loadedFile = file;
			image = null;
			if (file.length() > 0)
			{
				try
				{
					image = ImageFactory.loadImage(engine.resolve(file));
				}
				catch (Exception e)
				{
					System.out.println("Image " + file + " not loaded: " + e);
				}
			}
		}
		return image;
	}

	public boolean hasChanged()
	{
		return windowField.hasChanged() || visibleField.hasChanged() || transparencyField.hasChanged() || rotatableField.hasChanged()
				|| rotationField.hasChanged() || positionField.hasChanged() || offsetField.hasChanged() || fileField.hasChanged()
				|| sizeViewField.hasChanged();
	}

	/**
	 * Works out the box drawn and writes it into boundsField.
	 */
	private void process()
	{
		getImage();
		x = positionField.getValueX() + offsetField.getValueX();
		y = positionField.getValueY() + offsetField.getValueY();
		width = sizeViewField.getValueX();
		height = sizeViewField.getValueY();
		if ((width <= 0 || height <= 0) && image != null)
		{
			width = image.getWidth(ImageFactory.DUMMY);
			height = image.getHeight(ImageFactory.DUMMY);
		}
		boundsField.setValueXMin(x);
		boundsField.setValueYMin(y);
		boundsField.setValueXMax(x + width);
		boundsField.setValueYMax(y + height);
		boundsField.update();
	}

	public void resetChanged()
	{
		windowField.resetChanged();
		boundsField.resetChanged();
		visibleField.resetChanged();
		transparencyField.resetChanged();
		rotatableField.resetChanged();
		rotationField.resetChanged();
		positionField.resetChanged();
		offsetField.resetChanged();
		fileField.resetChanged();
		sizeField.resetChanged();
		sizeViewField.resetChanged();
	}

	/**
	 * Shows the given image instead of the file's.
	 */
	public void setImage(Image image)
	{
		this.image = image;
		imageSet = true;
	}

	public XmlElement toXML()
	{
		XmlElement root = new XmlElement("Image");

		if (getId() != null)
		{
			root.addAttribute("id", getId());
		}
		root.addAttribute("visible", "" + visibleField.getValue());
		root.addAttribute("transparency", "" + transparencyField.getValue());
		root.addAttribute("x", "" + x);
		root.addAttribute("y", "" + y);
		root.addAttribute("width", "" + width);
		root.addAttribute("height", "" + height);
		root.addAttribute("file", fileField.getValue());

		XmlElement clip = root.addChild("Clip");
		clip.addAttribute("x", "" + windowField.getValueXMin());
		clip.addAttribute("y", "" + windowField.getValueYMin());
		clip.addAttribute("width", "" + windowField.getValueX());
		clip.addAttribute("height", "" + windowField.getValueY());

		return root;
	}
}
