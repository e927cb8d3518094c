/*
 * Image shape built on DataGeometry that adds a file name, a size, a view-side size and a
 * rotatable flag. The grfxML methods handle file, size and rotatable here and pass every other
 * child to the base class. translate must run before getGeometry. translate maps size and offset
 * into view space and stores the DataTranslation. getGeometry then uses it to build a
 * GeometryImage once and caches it. replace clears that cache, so the next getGeometry builds it
 * again from the swapped fields.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataImage extends DataGeometry implements ITag
{
	/**
	 * Hides DataGeometry.DEFAULT_ID. The constructor overwrites the "_Geometry" id set by the
	 * superclass constructor with this one.
	 */
	public static String 	DEFAULT_ID 		= "_Image";

	DataString				file			= new DataString(TagModifier.STRING_TYPE_FILE);
	DataPoint				size			= new DataPoint();
	/**
	 * Written by translate and by getGeometry as size mapped into view space, and passed to
	 * GeometryImage.
	 */
	DataPoint				sizeView		= new DataPoint();
	DataState				rotatable		= new DataState(false);
	/**
	 * Built lazily by getGeometry. Set back to null by replace, or set directly through setImage.
	 */
	GeometryImage 			_image 			= null;
	/**
	 * The last DataTranslation given to translate. While it is null, getGeometry cannot build an
	 * image.
	 */
	DataTranslation			_translation;

	public DataImage()
	{
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	public void buildFromgrfxML(XmlElement xml)
	{
		// The id attribute is optional; when it is missing, the id set by the constructor stays.
		String aid = xml.getAttributeValueByName("id");
		if (aid != null)
			try
			{
				setId(aid, this);
			}
			catch (LockException e1)
			{
			}
		
		for (int x = 0; x < xml.getElementCount(); x++)
		{
			XmlElement e = xml.getElementByIndex(x);
			if (e != null)
			{
				String s = e.getName();
				if (s.equals("file"))
				{
					file = new DataString(TagModifier.STRING_TYPE_FILE);
					file.buildFromgrfxML(e);
				}
				else if (s.equals("size"))
				{
					// A parsed size becomes bounds-typed, whereas the field's initial value uses
					// the plain DataPoint constructor.
					size = new DataPoint(TagModifier.POINT_TYPE_BOUNDS);
					size.buildFromgrfxML(e, TagModifier.POINT_TYPE_BOUNDS);
				}
				else if (s.equals("rotatable"))
				{
					rotatable = new DataState(false);
					rotatable.buildFromgrfxML(e);
				}
				else if (!super.buildFromElement(e) && !NameHelper.isSystemName(e.getName()))
					GrfxMLException.warning(1, new Object[] { s, "image", "" + e.getStartLineNo() });
			}
		}
	}

	/**
	 * Updates the existing fields in place and ignores the id attribute. Unlike buildFromgrfxML,
	 * it warns even for system names.
	 */
	public void copyFromgrfxML(XmlElement xml)
	{
		for (int x = 0; x < xml.getElementCount(); x++)
		{
			XmlElement e = xml.getElementByIndex(x);
			if (e != null)
			{
				String s = e.getName();
				if (s.equals("file"))
					file.copyFromgrfxML(e);
				else if (s.equals("size"))
					size.copyFromgrfxML(e, TagModifier.POINT_TYPE_BOUNDS);
				else if (s.equals("rotatable"))
					rotatable.copyFromgrfxML(e);
				else if (!super.copyFromElement(e))
					GrfxMLException.warning(1, new Object[] { s, "image", "" + e.getStartLineNo() });
			}
		}
	}

	public DataGeometry getClone()
	{
		// _image and _translation are not copied, so the clone needs its own translate before
		// getGeometry returns anything.
		DataImage i = new DataImage();
		super.getClonedElements(i);
		i.file = file.getClone();
		i.rotatable = rotatable.getClone();
		i.size = size.getClone();
		return i;
	}

	public DataGeometry getClone(String id)
	{
		DataImage i = new DataImage();
		// The clone's name is set before any field is copied.
		GrfxMLStoreProcessor.setCloneName(id, this, i);
		super.getClonedElements(id, i);
		i.file = file.getClone(id);
		i.rotatable = rotatable.getClone(id);
		i.size = size.getClone(id);
		return i;
	}

	public DataString getFile()
	{
		return file;
	}

	public Geometry getGeometry(GrfxMLEngine engine)
	{
		// Returns null until translate has stored a translation. After the first build, the cached
		// image is returned until replace or setImage changes it.
		if (_image == null && _translation != null)
		{
			_image = new GeometryImage(engine, _translation.window, bounds, _translation.visibleView, color, filled, transparency, rotatable, _translation.rotationView, _translation.positionView, offsetView, file, size, sizeView);
			try
			{
				// Runs right after construction so sizeView matches the current size and
				// translation.
				GrfxMLProcessor.translate(size, _translation, sizeView);
			}
			catch (LockException e)
			{
				e.printStackTrace();
			}
			// System names are not passed on, so the image keeps its own id.
			if (!NameHelper.isSystemName(getId()))
				_image.setId(getId());
		}
		return _image;
	}

	public DataState getRotatable()
	{
		return rotatable;
	}

	public DataPoint getSize()
	{
		return size;
	}

	public DataTranslation getTranslation()
	{
		return _translation;
	}

	public void register(DataLinker linker)
	{
		super.register(linker);

		try
		{
			linker.add(file, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(size, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(rotatable, this);
		}
		catch (LockException e)
		{
		}
	}

	public void replace(Field o, Field n)
	{
		replace(o, n, false);
	}

	public void replace(Field o, Field n, boolean newDataObject)
	{
		// Dropping the cache first makes the next getGeometry build with the swapped field.
		// newDataObject is not read.
		_image = null;
		super.replace(o, n);

		if (file == o)
			file = (DataString) n;
		if (size == o)
			size = (DataPoint) n;
		if (rotatable == o)
			rotatable = (DataState) n;
	}

	public void resetChanged()
	{
		super.resetChanged();

		file.resetChanged();
		size.resetChanged();
		sizeView.resetChanged();
		rotatable.resetChanged();
	}

	public void setFile(DataString file)
	{
		this.file = file;
	}

	public void setImage(GeometryImage image)
	{
		this._image = image;
	}

	public void setRotatable(DataState rotatable)
	{
		this.rotatable = rotatable;
	}

	public void setSize(DataPoint size)
	{
		this.size = size;
	}

	protected void setTranslation(DataTranslation dt)
	{
		_translation = dt;
	}

	public String togrfxML(String id)
	{
		// For example, id "image" with getId() "logo" gives <image id="logo">, then the base
		// elements, then file, size and rotatable, then </image>.
		String s = "<" + id;
		if (!NameHelper.isSystemName(getId()))
			s += " id=\"" + getId() + "\"";
		s += ">";
		s += super.togrfxML(id);
		s += file.togrfxML("file");
		s += size.togrfxML("size", TagModifier.POINT_TYPE_BOUNDS);
		s += rotatable.togrfxML("rotatable");
		s += "</" + id + ">\n";
		return s;
	}

	public String toString()
	{
		if (GrfxMLEngine.DEBUG)
			return togrfxML(DEFAULT_ID.substring(1));

		return "<" + DEFAULT_ID.substring(1) + "/>";
	}

	public void translate(DataTranslation dt)
	{
		try
		{
			// size is mapped as bounds into sizeView, then the base maps offset. dt is stored
			// last, for later getGeometry calls.
			GrfxMLProcessor.translate(size, TagModifier.POINT_TYPE_BOUNDS, dt, sizeView);
		}
		catch (LockException e)
		{
			e.printStackTrace();
		}
		super.translate(dt);
		_translation = dt;
	}
}
