/*
 * Keyboard input state, in two parts. Each instance holds three grfxML fields: lastKeyPressed,
 * currentKeyPressed and keyBuffer. These fields are parsed, copied, cloned, registered, replaced
 * and written like other tags. The modifier flags and the key arrays are static and public, so one
 * set is shared by every instance and read through the static query methods. resetChanged clears
 * all of that static state and also empties the keyBuffer reached through the engine's BASE.KEY.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.NullField;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataKey extends NullField implements ITag
{
	public static String	DEFAULT_ID		= "_Key";

	/**
	 * Given to every clone and used only by resetChanged to reach engine.BASE.KEY.
	 */
	private GrfxMLEngine	engine;

	public DataSize			lastKeyPressed	= new DataSize();
	public DataSize			currentKeyPressed = new DataSize();
	public DataString		keyBuffer		= new DataString();

	GeometryText		_focus = null;
	
	/**
	 * Static, so every DataKey reads and resets the same flag, and every resetChanged call clears
	 * it.
	 */
	public static boolean ctrl = false;
	public static boolean alt = false;
	public static boolean shift = false;
	/**
	 * Indexed directly by character code. keyDown does no range check, so a char of 256 or more
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean kbd[] = new boolean[256];
	/**
	 * One slot per function key. fnKeyDown maps key 1 to slot 0 and key 12 to slot 11.
	 */
	public static boolean fn[] = new boolean[12];

	public DataKey(GrfxMLEngine engine)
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

	public static boolean altDown()
	{
		return alt;
	}

	public void buildFromgrfxML(XmlElement xml)
	{
		String aid = xml.getAttributeValueByName("id");
		if (aid != null)
			try
			{
				setId(aid, this);
			}
			catch (LockException e1)
			{
			}
		
		// Only the three field names are accepted. There is no base-class fallback, so any other
		// name that is not a system name triggers warning 1 with "key".
		for (int x = 0; x < xml.getElementCount(); x++)
		{
			XmlElement e = xml.getElementByIndex(x);
			if (e != null)
			{
				String s = e.getName();
				if (s.equals("lastKeyPressed"))
				{
					lastKeyPressed = new DataSize();
					lastKeyPressed.buildFromgrfxML(e);
				}
				else if (s.equals("currentKeyPressed"))
				{
					currentKeyPressed = new DataSize();
					currentKeyPressed.buildFromgrfxML(e);
				}
				else if (s.equals("keyBuffer"))
				{
					keyBuffer = new DataString();
					keyBuffer.buildFromgrfxML(e);
				}
				else if (!NameHelper.isSystemName(e.getName()))
					GrfxMLException.warning(1, new Object[] { s, "key", "" + e.getStartLineNo() });
			}
		}
	}

	/**
	 * Writes into the existing fields and warns on every other name, including system names.
	 */
	public void copyFromgrfxML(XmlElement xml)
	{
		for (int x = 0; x < xml.getElementCount(); x++)
		{
			XmlElement e = xml.getElementByIndex(x);
			if (e != null)
			{
				String s = e.getName();
				if (s.equals("lastKeyPressed"))
					lastKeyPressed.copyFromgrfxML(e);
				else if (s.equals("currentKeyPressed"))
					currentKeyPressed.copyFromgrfxML(e);
				else if (s.equals("keyBuffer"))
					keyBuffer.copyFromgrfxML(e);
				else
					GrfxMLException.warning(1, new Object[] { s, "key", "" + e.getStartLineNo() });
			}
		}
	}
	public static boolean ctrlDown()
	{
		return ctrl;
	}

	public static boolean fnKeyDown(char f)
	{
		// char is unsigned, so f < 1 only catches 0. For example, f = 12 reads fn[11], and f = 13
		// returns false.
		if (f > 12 || f < 1)
			return false;
		return fn[f - 1];
	}
	public DataKey getClone()
	{
		// The clone shares this engine. The static key state is shared anyway.
		DataKey d = new DataKey(engine);
		d.currentKeyPressed = currentKeyPressed.getClone();
		d.lastKeyPressed = lastKeyPressed.getClone();
		d.keyBuffer = keyBuffer.getClone();
		return d;
	}

	public DataKey getClone(String id)
	{
		DataKey d = new DataKey(engine);
		GrfxMLStoreProcessor.setCloneName(id, this, d);
		d.currentKeyPressed = currentKeyPressed.getClone(id);
		d.lastKeyPressed = lastKeyPressed.getClone(id);
		d.keyBuffer = keyBuffer.getClone(id);
		return d;
	}

	public DataSize getCurrentKeyPressed()
	{
		return currentKeyPressed;
	}

	public DataString getKeyBuffer()
	{
		return keyBuffer;
	}

	public DataSize getLastKeyPressed()
	{
		return lastKeyPressed;
	}

	public static boolean keyDown(char k)
	{
		return kbd[k];
	}

	/**
	 * Unlike DataGeometry.register, this does not call super.register first.
	 */
	public void register(DataLinker linker)
	{
		try
		{
			linker.add(lastKeyPressed, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(currentKeyPressed, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(keyBuffer, this);
		}
		catch (LockException e)
		{
		}
	}

	public void replace(Field o, Field n)
	{
		replace(o, n, false);
	}

	/**
	 * Matches by reference identity. newDataObject is not read.
	 */
	public void replace(Field o, Field n, boolean newDataObject)
	{
		if (lastKeyPressed == o)
			lastKeyPressed = (DataSize) n;
		if (currentKeyPressed == o)
			currentKeyPressed = (DataSize) n;
		if (keyBuffer == o)
			keyBuffer = (DataString) n;
	}

	/**
	 * Clears the change flags of lastKeyPressed and currentKeyPressed, then resets every static
	 * modifier and key slot.
	 */
	public void resetChanged()
	{
		super.resetChanged();

		lastKeyPressed.resetChanged();
		currentKeyPressed.resetChanged();
		
		alt=false;
		ctrl=false;
		shift=false;
		try
		{
			// Each link is checked for null, so an engine without BASE or KEY is skipped. The
			// buffer cleared belongs to engine.BASE.KEY, which need not be this instance.
			if (engine!=null && engine.BASE!=null && engine.BASE.KEY!=null && engine.BASE.KEY.keyBuffer!=null)
				engine.BASE.KEY.keyBuffer.setValue("",this);
		}
		catch (LockException e)
		{
		}
		
		for (int a=0;a<kbd.length;a++)
			kbd[a]=false;
		
		for (int a=0;a<fn.length;a++)
			fn[a]=false;
		
	}

	protected void setCurrentKeyPressed(DataSize currentKeyPressed)
	{
		this.currentKeyPressed = currentKeyPressed;
	}

	protected void setKeyBuffer(DataString keyBuffer)
	{
		this.keyBuffer = keyBuffer;
	}

	protected void setLastKeyPressed(DataSize lastKeyPressed)
	{
		this.lastKeyPressed = lastKeyPressed;
	}

	public static boolean shiftDown()
	{
		return shift;
	}

	public String togrfxML(String id)
	{
		// Wraps the three fields in <id>…</id>, adding an id attribute only when getId() is not a
		// system name.
		String s = "<" + id;
		if (!NameHelper.isSystemName(getId()))
			s += " id=\"" + getId() + "\"";
		s += ">";
		s += lastKeyPressed.togrfxML("lastKeyPressed");
		s += currentKeyPressed.togrfxML("currentKeyPressed");
		s += keyBuffer.togrfxML("keyBuffer");
		s += "</" + id + ">\n";
		return s;
	}

	/**
	 * @see org.belnofen.stone.soup.grfxML.ITag#togrfxML(java.lang.String,
	 *      org.belnofen.stone.soup.grfxML.TagModifier)
	 */
	public String togrfxML(String id, TagModifier mod)
	{
		return togrfxML(id);
	}

	public String toString()
	{
		if (GrfxMLEngine.DEBUG)
			return togrfxML(DEFAULT_ID.substring(1));

		return "<" + DEFAULT_ID.substring(1) + "/>";
	}

}
