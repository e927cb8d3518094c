package org.belnofen.stone.soup.grfxML;

import java.lang.reflect.Method;

import org.belnofen.stone.soup.mjdb.data.field.ArrayField;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Ordered list of DataString lines, one child tag per line.
 */
public class DataText extends ArrayField implements IArray
{
	public static String	DEFAULT_ID	= "_Text";

	public DataText()
	{
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	public void add(DataString add, Object requester) throws LockException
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
					add(buildLine(subElement), this);
				}
				catch (ClassNotFoundException | ClassCastException e)
				{
					GrfxMLException.warning(1, new Object[] { subElement.getName(), "text", subElement.getStartLineNo() + "" });
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private DataString buildLine(XmlElement subElement) throws Exception
	{
		Class cls = Class.forName(NameHelper.toClassName(subElement.getName()));
		DataString line = (DataString) cls.getConstructor().newInstance();
		Method method = cls.getMethod("buildFromgrfxML", NameHelper.BUILD_SIG);
		method.invoke(line, subElement);
		return line;
	}

	/**
	 * Lines are updated in place by position, extra children are appended and surplus lines are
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
						add(buildLine(subElement), this);
					}
					catch (ClassNotFoundException | ClassCastException e)
					{
						GrfxMLException.warning(1, new Object[] { subElement.getName(), "text", subElement.getStartLineNo() + "" });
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

	public DataString get(int idx)
	{
		return (DataString) _get(idx);
	}

	public DataText getClone()
	{
		DataText toReturn = new DataText();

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

	public DataText getClone(String name)
	{
		DataText toReturn = new DataText();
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
		return "string";
	}

	public void insert(DataString line, int position, Object requester) throws LockException
	{
		_insert(line, position, requester);
	}

	public void remove(int position, Object requester) throws LockException
	{
		_remove(position, requester);
	}

	public void remove(DataString remove, Object requester) throws LockException
	{
		_remove(remove, requester);
	}

	public void replace(Field replaceThis, Field replaceWith)
	{
		replace(replaceThis, replaceWith, false);
	}

	/**
	 * Lines are matched by identity. A replacement that is not a DataString throws
	 * ClassCastException.
	 */
	public void replace(Field replaceThis, Field replaceWith, boolean deep)
	{
		for (int i = 0; i < size(); i++)
		{
			if (get(i) == replaceThis)
			{
				try
				{
					set((DataString) replaceWith, i, this);
				}
				catch (LockException e)
				{
				}
			}
		}
	}

	public void set(DataString line, int idx, Object requester) throws LockException
	{
		_set(line, idx, requester);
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
			tmp += get(i).togrfxML(getMemberName());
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
