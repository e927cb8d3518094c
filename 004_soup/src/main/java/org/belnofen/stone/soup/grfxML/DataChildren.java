package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.ArrayField;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * The child nodes of a node, in drawing order. Nodes added here take this list's parent as their
 * parent.
 */
public class DataChildren extends ArrayField implements IArray
{
	public static String	DEFAULT_ID	= "_Children";

	private GrfxMLEngine	engine;
	private DataNode		parent;

	public DataChildren(GrfxMLEngine engine, DataNode parent)
	{
		this(engine);
		this.parent = parent;
	}

	public DataChildren(GrfxMLEngine engine)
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

	public void add(DataNode node, Object source) throws LockException
	{
		_add(node, source);
		if (parent != null)
		{
			node.setParent(parent);
		}
	}

	/**
	 * Each child tag is built as a node of this list's parent. An unknown tag gives warning 1, any
	 * other failure is printed, and that child is skipped.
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

		for (int i = 0; i < element.getElementCount(); i++)
		{
			XmlElement item = element.getElementByIndex(i);
			if (item == null)
			{
				continue;
			}
			buildChild(item);
		}
	}

	private void buildChild(XmlElement item)
	{
		try
		{
			add((DataNode) GrfxMLProcessor.buildInstance(item, engine, parent), this);
		}
		catch (ClassNotFoundException | ClassCastException e)
		{
			GrfxMLException.warning(1, new Object[] { item.getName(), "children", "" + item.getStartLineNo() });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Nodes are updated in place by position, extra children are built and appended, and surplus
	 * nodes are removed from the end.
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
			if (n < size())
			{
				get(n).copyFromgrfxML(item);
			}
			else
			{
				buildChild(item);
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

	public DataNode get(int i)
	{
		return (DataNode) _get(i);
	}

	/**
	 * The clone has no parent until it is given one by setParent.
	 */
	public DataChildren getClone()
	{
		DataChildren clone = new DataChildren(engine);

		for (int i = 0; i < size(); i++)
		{
			try
			{
				clone.add(get(i).getClone(), this);
			}
			catch (LockException e)
			{
			}
		}
		return clone;
	}

	public DataChildren getClone(String baseName)
	{
		DataChildren clone = new DataChildren(engine);
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);

		for (int i = 0; i < size(); i++)
		{
			try
			{
				clone.add(get(i).getClone(baseName), this);
			}
			catch (LockException e)
			{
			}
		}
		return clone;
	}

	public String getMemberName()
	{
		return "node";
	}

	public DataNode getParent()
	{
		return parent;
	}

	public void insert(DataNode node, int i, Object source) throws LockException
	{
		_insert(node, i, source);
		if (parent != null)
		{
			node.setParent(parent);
		}
	}

	public void remove(int i, Object source) throws LockException
	{
		_remove(i, source);
	}

	public void remove(DataNode node, Object source) throws LockException
	{
		_remove(node, source);
	}

	public void replace(Field oldField, Field newField)
	{
		replace(oldField, newField, false);
	}

	/**
	 * A node identical to oldField is swapped for newField, and the replacement then goes on into
	 * every node.
	 */
	public void replace(Field oldField, Field newField, boolean deep)
	{
		if (parent == oldField)
		{
			parent = (DataNode) newField;
		}
		for (int i = 0; i < size(); i++)
		{
			if (get(i) == oldField)
			{
				try
				{
					set((DataNode) newField, i, this);
				}
				catch (LockException e)
				{
				}
			}
			get(i).replace(oldField, newField, deep);
		}
	}

	public void set(DataNode node, int i, Object source) throws LockException
	{
		_set(node, i, source);
		if (parent != null)
		{
			node.setParent(parent);
		}
	}

	/**
	 * Makes node the parent of this list and of every node in it.
	 */
	public void setParent(DataNode node)
	{
		parent = node;
		for (int i = 0; i < size(); i++)
		{
			get(i).setParent(node);
		}
	}

	public String togrfxML(String tag)
	{
		String record = "<" + tag;

		if (!NameHelper.isSystemName(getId()))
		{
			record += " id=\"" + getId() + "\"";
		}
		record += ">";

		for (int i = 0; i < size(); i++)
		{
			record += get(i).togrfxML(getMemberName());
		}
		return record + "</" + tag + ">\n";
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

	/**
	 * Translates every node into view space below the given translation.
	 */
	public void translate(DataTranslation translation)
	{
		for (int i = 0; i < size(); i++)
		{
			get(i).translate(translation);
		}
	}
}
