package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.ArrayField;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A list of fields of any grfxML type: the DATA section of a page, and the arguments of a
 * plugin. Each child tag names its class (see NameHelper); a tag holding a dot is a plugin class.
 */
public class DataStore extends ArrayField implements IArray
{
	public static String	DEFAULT_ID	= "_Store";

	private GrfxMLEngine	engine;

	public DataStore(GrfxMLEngine engine)
	{
		this.engine = engine;
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	public void add(Field field, Object source) throws LockException
	{
		_add(field, source);
	}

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

		for (int i = 0; i < element.getElementCount(); i++)
		{
			XmlElement item = element.getElementByIndex(i);
			if (item == null)
			{
				continue;
			}
			buildItem(item);
		}
	}

	/**
	 * An item tag with only an id is a reference to the field of that id elsewhere, which the
	 * DataLinker puts in its place. An unknown class gives warning 3 for a plugin (a dotted tag)
	 * and warning 1 otherwise; any other failure is printed. Either way the item is skipped.
	 */
	private void buildItem(XmlElement item)
	{
		try
		{
			Field field = (Field) GrfxMLProcessor.buildInstance(item, engine);
			if (isReference(item))
			{
				field.isReference = true;
			}
			add(field, this);
		}
		catch (ClassNotFoundException | ClassCastException e)
		{
			if (item.getName().indexOf('.') > -1)
			{
				GrfxMLException.warning(3, new Object[] { item.getName(), "" + item.getStartLineNo() });
			}
			else
			{
				GrfxMLException.warning(1, new Object[] { item.getName(), "store", "" + item.getStartLineNo() });
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True for a tag with an id, no other attribute but system ones, and no child tags.
	 */
	private static boolean isReference(XmlElement item)
	{
		if (item.getAttributeValueByName("id") == null)
		{
			return false;
		}
		for (int i = 0; i < item.getAttributeCount(); i++)
		{
			String name = item.getAttributeNameByIndex(i);
			if (!name.equals("id") && !NameHelper.isSystemName(name))
			{
				return false;
			}
		}
		for (int i = 0; i < item.getElementCount(); i++)
		{
			if (item.getElementByIndex(i) != null)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Items are updated in place by position, extra children are built and appended, and surplus
	 * items are removed from the end.
	 */
	public void copyFromgrfxML(XmlElement element)
	{
		int i;
		int n = 0;

		for (i = 0; i < element.getElementCount(); i++)
		{
			XmlElement item = element.getElementByIndex(i);
			if (item == null)
			{
				continue;
			}
			if (n < size() && get(n) instanceof ITag)
			{
				((ITag) get(n)).copyFromgrfxML(item);
			}
			else if (n >= size())
			{
				buildItem(item);
			}
			n++;
		}

		while (n < size())
		{
			try
			{
				remove(size() - 1, this);
			}
			catch (LockException e)
			{
				break;
			}
		}
	}

	public Field get(int i)
	{
		return _get(i);
	}

	/**
	 * A plugin that gives no clone of its own is copied from its grfxML.
	 */
	public DataStore getClone()
	{
		DataStore clone = new DataStore(engine);
		clone.setHashed(isHashed());

		for (int i = 0; i < size(); i++)
		{
			if (get(i) instanceof ITag)
			{
				Field item = ((ITag) get(i)).getClone();
				if (item == null && get(i) instanceof DataPlugin)
				{
					item = ((DataPlugin) get(i)).copyPlugin(null);
				}
				if (item != null)
				{
					try
					{
						clone.add(item, this);
					}
					catch (LockException e)
					{
					}
				}
			}
		}
		return clone;
	}

	public DataStore getClone(String baseName)
	{
		DataStore clone = new DataStore(engine);
		clone.setHashed(isHashed());
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);

		for (int i = 0; i < size(); i++)
		{
			if (get(i) instanceof ITag)
			{
				Field item = ((ITag) get(i)).getClone(baseName);
				if (item == null && get(i) instanceof DataPlugin)
				{
					item = ((DataPlugin) get(i)).copyPlugin(baseName);
				}
				if (item != null)
				{
					try
					{
						clone.add(item, this);
					}
					catch (LockException e)
					{
					}
				}
			}
		}
		return clone;
	}

	public String getMemberName()
	{
		return "data";
	}

	public void insert(Field field, int i, Object source) throws LockException
	{
		_insert(field, i, source);
	}

	public void remove(int i, Object source) throws LockException
	{
		_remove(i, source);
	}

	public void remove(Field field, Object source) throws LockException
	{
		_remove(field, source);
	}

	public void replace(Field oldField, Field newField)
	{
		replace(oldField, newField, false);
	}

	/**
	 * An item identical to oldField is swapped for newField, and the replacement then goes on into
	 * every item.
	 */
	public void replace(Field oldField, Field newField, boolean deep)
	{
		for (int i = 0; i < size(); i++)
		{
			if (get(i) == oldField)
			{
				try
				{
					set(newField, i, this);
				}
				catch (LockException e)
				{
				}
			}
			get(i).replace(oldField, newField);
		}
	}

	public void set(Field field, int i, Object source) throws LockException
	{
		_set(field, i, source);
	}

	public String togrfxML(String tag)
	{
		String record = "<" + tag;

		if (!NameHelper.isSystemName(getId()))
		{
			record += " id=\"" + getId() + "\"";
		}
		record += ">";

		return record + itemsTogrfxML() + "</" + tag + ">\n";
	}

	/**
	 * Each item is written under the tag of its class: a plugin under its class name, any other
	 * item under the tag of its class's DEFAULT_ID. Items that cannot be written are left out.
	 */
	String itemsTogrfxML()
	{
		String record = "";

		for (int i = 0; i < size(); i++)
		{
			try
			{
				String itemTag;
				if (get(i) instanceof DataPlugin)
				{
					itemTag = get(i).getClass().getName();
				}
				else
				{
					itemTag = NameHelper.systemToTagName((String) get(i).getClass().getField("DEFAULT_ID").get(get(i)));
				}
				record += ((ITag) get(i)).togrfxML(itemTag);
			}
			catch (Exception e)
			{
			}
		}
		return record;
	}

	public String togrfxML(String tag, TagModifier modifier)
	{
		return togrfxML(tag);
	}

	public String toString()
	{
		if (GrfxMLEngine.DEBUG)
		{
			return togrfxML(DEFAULT_ID.substring(1));
		}
		return "<" + DEFAULT_ID.substring(1) + "/>";
	}
}
