package org.belnofen.stone.soup.grfxML;

import java.lang.reflect.Method;

import org.belnofen.stone.soup.mjdb.data.field.ArrayField;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Ordered list of the DataAnchor items of a node, one child tag per anchor.
 */
public class DataAnchors extends ArrayField implements IArray
{
	public static String	DEFAULT_ID	= "_Anchors";

	public DataAnchors()
	{
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	public void add(DataAnchor add, Object requester) throws LockException
	{
		_add(add, requester);
	}

	/**
	 * Each child tag is loaded by class name and filled by its own buildFromgrfxML. An unknown tag
	 * gives warning 1, any other failure is printed, and that child is skipped.
	 */
	public void buildFromgrfxML(XmlElement element)
	{
		String attribute = element.getAttributeValueByName("id");

		if (attribute != null)
		{
			try
			{
				setId(attribute, this);
			}
			catch (LockException e)
			{
			}
		}

		for (int i = 0; i < element.getElementCount(); i++)
		{
			XmlElement subElement = element.getElementByIndex(i);

			if (subElement != null)
			{
				try
				{
					add(buildAnchor(subElement), this);
				}
				catch (ClassNotFoundException | ClassCastException e)
				{
					GrfxMLException.warning(1, new Object[] { subElement.getName(), "anchors", subElement.getStartLineNo() + "" });
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private DataAnchor buildAnchor(XmlElement subElement) throws Exception
	{
		Class cls = Class.forName(NameHelper.toClassName(subElement.getName()));
		DataAnchor anchor = (DataAnchor) cls.getConstructor().newInstance();
		Method method = cls.getMethod("buildFromgrfxML", NameHelper.BUILD_SIG);
		method.invoke(anchor, subElement);
		return anchor;
	}

	/**
	 * Anchors are updated in place by position, extra children are appended and surplus anchors are
	 * removed from the end.
	 */
	public void copyFromgrfxML(XmlElement element)
	{
		int i;
		int n = 0;

		for (i = 0; i < element.getElementCount(); i++)
		{
			XmlElement subElement = element.getElementByIndex(i);

			if (subElement != null)
			{
				if (n < size())
				{
					get(n).copyFromgrfxML(subElement);
				}
				else
				{
					try
					{
						add(buildAnchor(subElement), this);
					}
					catch (ClassNotFoundException | ClassCastException e)
					{
						GrfxMLException.warning(1, new Object[] { subElement.getName(), "anchors", subElement.getStartLineNo() + "" });
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				n++;
			}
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

	public DataAnchor get(int idx)
	{
		return (DataAnchor) _get(idx);
	}

	public DataAnchors getClone()
	{
		DataAnchors toReturn = new DataAnchors();

		for (int i = 0; i < size(); i++)
		{
			try
			{
				toReturn.add(get(i).getClone(), this);
			}
			catch (LockException e)
			{
			}
		}

		return toReturn;
	}

	public DataAnchors getClone(String name)
	{
		DataAnchors toReturn = new DataAnchors();
		GrfxMLStoreProcessor.setCloneName(name, this, toReturn);

		for (int i = 0; i < size(); i++)
		{
			try
			{
				toReturn.add(get(i).getClone(name), this);
			}
			catch (LockException e)
			{
			}
		}

		return toReturn;
	}

	public String getMemberName()
	{
		return "anchor";
	}

	public void insert(DataAnchor anchor, int position, Object requester) throws LockException
	{
		_insert(anchor, position, requester);
	}

	public void remove(int position, Object requester) throws LockException
	{
		_remove(position, requester);
	}

	public void remove(DataAnchor remove, Object requester) throws LockException
	{
		_remove(remove, requester);
	}

	public void replace(Field replaceThis, Field replaceWith)
	{
		replace(replaceThis, replaceWith, false);
	}

	/**
	 * Anchors are matched by identity, then each anchor replaces within itself. A replacement
	 * that is not a DataAnchor throws ClassCastException.
	 */
	public void replace(Field replaceThis, Field replaceWith, boolean deep)
	{
		for (int i = 0; i < size(); i++)
		{
			if (get(i) == replaceThis)
			{
				try
				{
					set((DataAnchor) replaceWith, i, this);
				}
				catch (LockException e)
				{
				}
			}
			get(i).replace(replaceThis, replaceWith);
		}
	}

	public void set(DataAnchor anchor, int idx, Object requester) throws LockException
	{
		_set(anchor, idx, requester);
	}

	public String togrfxML(String tag)
	{
		String tmp = "<" + tag;

		if (!NameHelper.isSystemName(getId()))
		{
			tmp += " id=\"" + getId() + "\"";
		}
		tmp += ">";

		for (int i = 0; i < size(); i++)
		{
			try
			{
				// The tag comes from the public static DEFAULT_ID of the anchor's class.
				tmp += get(i).togrfxML(NameHelper.systemToTagName((String) get(i).getClass().getField("DEFAULT_ID").get(get(i))));
			}
			catch (Exception e)
			{
			}
		}
		return tmp + "</" + tag + ">\n";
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
