package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.ArrayField;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * An ordered list of DataAction items, kept under the id "_Process" unless the grfxML supplies
 * one. Actions are reached by index through get, insert, set and remove.
 */
public class DataProcess extends ArrayField implements IArray
{

	public static String			DEFAULT_ID	= "_Process";
	private GrfxMLEngine			engine;
	private DataNode				parent;

	/*
	 * Standard constructor
	 */
	public DataProcess(GrfxMLEngine engine, DataNode parent)
	{
		// Delegates to the clone constructor, which leaves parent null, then sets it. Actions
		// built later by buildFromgrfxML receive this parent.
		this(engine);
		this.parent = parent;
	}

	/*
	 * Clone constructor
	 */
	public DataProcess(GrfxMLEngine engine)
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

	public void add(DataAction action, Object source) throws LockException
	{
		_add(action, source);
	}

	public void buildFromgrfxML(XmlElement element)
	{
		/*
		 * First get the section name
		 */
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
		/*
		 * Process the list of elements given for the section
		 */
		for (int i = 0; i < element.getElementCount(); i++)
		{
			XmlElement item = element.getElementByIndex(i);
			if (item == null)
				continue;

			DataAction action;
			try
			{
				// Each child element is built with this process's engine and parent. An unknown
				// tag is reported with its name and start line, and any other failure gets a
				// generic warning. Either way the child is skipped and the rest are still read.
				action = (DataAction) GrfxMLProcessor.buildInstance(item,
						engine, this.parent);
				add(action, this);
			}
			catch (ClassNotFoundException e)
			{
				GrfxMLException.warning(1,
						new Object[] {
								item.getName(),
								"process",
								""
										+ item
												.getStartLineNo() });
				continue;
			}
			catch (Exception e)
			{
				GrfxMLException.warning(0, new Object[] {});
				continue;
			}

		}
	}

	public void copyFromgrfxML(XmlElement element)
	{
		int i;
		int n = 0;
		
		for (i = 0; i < element.getElementCount(); i++)
		{
			XmlElement item = element.getElementByIndex(i);
			if (item == null)
				continue;

			// Children are matched to existing actions by position and copied in place. Positions
			// past the current size create a new action from the tag name.
			if (n < size())
			{
				get(n).copyFromgrfxML(item);
			}
			else
			{
				try {
					// Built as in buildFromgrfxML, with this process's engine and parent.
					DataAction action = (DataAction) GrfxMLProcessor.buildInstance(item, engine, this.parent);
					
					this.add(action,this);
				}
				catch (ClassNotFoundException e)
				{
					GrfxMLException.warning(1,
							new Object[] {
									item.getName(),
									"process",
									""
											+ item
													.getStartLineNo() });
					continue;
				}
				catch (Exception e)
				{
					GrfxMLException.warning(0, new Object[] {});
					continue;
				}
			}
			n++;
		}
		
		/*
		 * Drop any actions beyond those supplied
		 */
		while (n < size())
		{
			try
			{
				// Actions are trimmed from the end until the size equals the element count. With 5
				// actions and 3 children, indices 4 then 3 are removed.
				remove(size() - 1, this);
			}
			catch (LockException e)
			{
				break;
			}
			
		}
	}

	public DataAction get(int i)
	{
		return (DataAction) _get(i);
	}

	public DataProcess getClone()
	{
		/*
		 * Create a new process
		 */
		DataProcess process = new DataProcess(engine);

		/*
		 * Clone all the program statements
		 */
		for (int i = 0; i < size(); i++)
		{
			try
			{
				// The clone shares the engine but has no parent. The source passed for the add is
				// the original process, not the clone.
				process.add(get(i).getClone(), this);
			}
			catch (LockException e)
			{
			}
		}

		return process;
	}

	public DataProcess getClone(String cloneName)
	{
		DataProcess process = new DataProcess(engine);
		/*
		 * Create a mapping from the old names to the new clone names
		 */
		GrfxMLStoreProcessor.setCloneName(cloneName, this, process);
		/*
		 * Clone all the program statements
		 */
		for (int i = 0; i < size(); i++)
		{
			try
			{
				process.add(get(i).getClone(cloneName), this);
			}

			catch (LockException e)
			{
			}
		}

		return process;
	}

	public String getMemberName()
	{
		return "action";
	}

	public String getValue(String name)
	{
		return null;
	}

	public void insert(DataAction action, int i, Object source)
			throws LockException
	{
		_insert(action, i, source);
	}

	public void register(DataLinker linker)
	{
		/*
		 * Add this object to the list registered throughout the application
		 */
		super.register(linker);
	}

	public void remove(int i, Object source) throws LockException
	{
		_remove(i, source);
	}

	public void remove(DataAction action, Object source) throws LockException
	{
		_remove(action, source);
	}

	public void replace(Field f1, Field f2)
	{
		replace(f1, f2, false);
	}

	public void replace(Field f1, Field f2, boolean clone)
	{
		// The parent is swapped first. Each action identical to f1 is then replaced in the list.
		if (f1 == parent)
			parent = (DataNode) f2;
		
		/*
		 * Process all of the actions in the list
		 */
		for (int i = 0; i < size(); i++)
		{
			/*
			 * First look for an actual replacement
			 */
			if (get(i) == f1)
			{
				try
				{
					set((DataAction) f2, i, this);
				}
				catch (LockException e)
				{
				}
			}
			/*
			 * Pass the request onto the item if it exists
			 */
			DataAction d = get(i);
			// This runs after any swap, so the replacement action itself is also asked to replace
			// f1 with f2.
			d.replace(f1, f2, clone);
		}
	}

	public void resetChanged()
	{
		/*
		 * Reset the change listener
		 */
		super.resetChanged();
	}

	public void set(DataAction action, int i, Object source) throws LockException
	{
		_set(action, i, source);
	}
	
	public void setParent(DataNode parent)
	{
		this.parent = parent;
		// Assigns the field of each action directly, without going through a setter.
		for (int i = 0; i < size(); i++)
			get(i).parent = parent;
	}

	public String togrfxML(String metaSpace)
	{
		/*
		 * Start the tag
		 */
		String record = "<" + metaSpace;
		/*
		 * Check for a name
		 */
		if (!NameHelper.isSystemName(getId()))
		{
			record += " id=\"" + getId() + "\"";
		}
		record += ">";
		/*
		 * Add the list of actions
		 */
		for (int i = 0; i < size(); i++)
		{
			try
			{
				// The tag name is read by reflection from the public static DEFAULT_ID of the
				// action's runtime class. An action without that field, or whose output throws, is
				// silently left out of the record.
				String itemId = (String) get(i).getClass().getField("DEFAULT_ID").get(get(i));

				record += get(i).togrfxML(NameHelper.systemToTagName(itemId));
			}
			catch (Exception e)
			{
			}
		}
		/*
		 * Add an end
		 */
		record += "</" + metaSpace + ">\n";

		return record;
	}
	
	public String togrfxML(String metaSpace,TagModifier modifier)
	{
		return togrfxML(metaSpace);
	}

	/*
	 * Convert this object back to grfxML
	 */
	public String toString()
	{
		if (GrfxMLEngine.DEBUG)
		{
			// substring(1) drops the leading underscore, so "_Process" gives the tag "Process".
			return togrfxML(DEFAULT_ID.substring(1));
		}
		/*
		 * Generate a dummy without showing everything
		 */
		return "<" + DEFAULT_ID.substring(1) + "/>";
	}

}
