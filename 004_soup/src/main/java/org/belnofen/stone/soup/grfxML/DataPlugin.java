package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

/**
 * Base of the plugins: Java classes a page names by their class name, as a tag in DATA or in an
 * actionPlugin. The child tags of a plugin's tag are its arguments, held in getData(); each plugin
 * binds them to its own fields by position in register (see plugin.SimplePlugin.getArg). The
 * engine calls initialize once the page is linked, process on each frame and stop when the page
 * goes.
 */
public abstract class DataPlugin extends Field implements ITag
{
	public static String	DEFAULT_ID	= "_Plugin";

	private GrfxMLEngine	engine;
	private DataStore		data;

	/**
	 * The node the plugin belongs to, for a plugin run by an actionPlugin; null for a plugin in
	 * DATA.
	 */
	public DataNode			parent		= null;

	public DataPlugin(GrfxMLEngine engine)
	{
		this.engine = engine;
		data = new DataStore(engine);
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	/**
	 * Reads the id and the arguments.
	 */
	public void buildFromgrfxML(XmlElement element)
	{
		String id = element.getAttributeValueByName("id");
		if (id != null)
		{
			try
			{
				setId(id, this);
			}
			catch (LockException e)
			{
			}
		}
		data = new DataStore(engine);
		data.buildFromgrfxML(element);
		try
		{
			// The store read the plugin's id; it keeps its own so the two are not joined by id.
			data.setId(DataStore.DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	/**
	 * Writes the argument values into the arguments held.
	 */
	public void copyFromgrfxML(XmlElement element)
	{
		data.copyFromgrfxML(element);
	}

	/**
	 * A new plugin of the same class built from this one's grfxML. With a base name, the plugin
	 * and its named arguments are renamed as GrfxMLStoreProcessor.setCloneName does.
	 *
	 * @return the copy, or null if it cannot be built
	 */
	public DataPlugin copyPlugin(String baseName)
	{
		try
		{
			XmlElement element = XmlLoader.getStandardParser().parseElement(togrfxML(getClass().getName()));
			DataPlugin copy = (DataPlugin) GrfxMLProcessor.buildInstance(element, engine);
			copy.parent = parent;
			if (baseName != null)
			{
				GrfxMLStoreProcessor.setCloneName(baseName, this, copy);
				for (int i = 0; i < copy.data.size(); i++)
				{
					GrfxMLStoreProcessor.setCloneName(baseName, copy.data.get(i), copy.data.get(i));
				}
			}
			return copy;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public abstract Field getClone();

	public abstract Field getClone(String baseName);

	public DataStore getData()
	{
		return data;
	}

	public GrfxMLEngine getEngine()
	{
		return engine;
	}

	/**
	 * The prefix of the ids a plugin gives its own fields: the plugin's id.
	 */
	public String getPath()
	{
		return getId();
	}

	public abstract void initialize();

	public abstract void process();

	public abstract void stop();

	/**
	 * Writes the plugin as a tag holding its arguments.
	 */
	public String togrfxML(String tag)
	{
		String text = "<" + tag;

		if (!NameHelper.isSystemName(getId()))
		{
			text += " id=\"" + getId() + "\"";
		}
		text += ">";
		text += data.itemsTogrfxML();
		text += "</" + tag + ">\n";

		return text;
	}

	public String toString()
	{
		if (GrfxMLEngine.DEBUG)
		{
			return togrfxML(getClass().getName());
		}
		return "<" + getClass().getName() + "/>";
	}
}
