/*
 * Holds the top-level sections of a grfxML document (settings, process, data store, prototypes,
 * mouse, info, key, and the background, root and gui node trees) and moves them between XML,
 * clones, a linker and serialised text. buildFromgrfxML swaps in a fresh section for each
 * recognised child element, while copyFromgrfxML writes into the sections already present. A base
 * fresh from the constructor has an object in every section. register, replace, resetChanged,
 * getClone and togrfxML each walk the same ten sections, so adding a section means touching each
 * of them. The engine passed in is kept and handed to every engine-aware section created later
 * during parsing and cloning.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.NullField;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataBase extends NullField implements ITag
{
	/**
	 * Public and not final, so code elsewhere may reassign it; the constructor and toString read
	 * it at call time, and toString drops its first character to form the tag Base.
	 */
	public static String DEFAULT_ID = "_Base";
	/**
	 * Kept so that sections rebuilt in buildFromgrfxML, and the new base made by getClone, use
	 * this same engine.
	 */
	private GrfxMLEngine engine;
    
	DataSettings SETTINGS = new DataSettings();
	   DataStore _DATA;
	
	DataStore DATA;

	DataProcess PROCESS;
	DataChildren PROTOTYPES;

	DataMouse MOUSE = new DataMouse();
	DataTitle INFO = new DataTitle();
	DataKey KEY;

	DataNode BACKGROUND;
	DataNode ROOT;
	DataNode GUI;

	public DataBase(GrfxMLEngine engine)
	{
		this.engine = engine;
		// SETTINGS, MOUSE and INFO already have objects from their initialisers; only the sections
		// that need the engine are built here.
		PROCESS = new DataProcess(engine);
		PROTOTYPES = new DataChildren(engine, null);
		BACKGROUND = new DataNode(engine, null);
		ROOT = new DataNode(engine, null);
		GUI = new DataNode(engine, null);
		KEY = new DataKey(engine);
        try
        {
            // If the id is locked, the LockException is dropped and construction carries on with
            // the id unchanged.
            setId(DEFAULT_ID, this);
        }
        catch (LockException e)
        {
        }
        DATA = new DataStore(engine);
        _DATA = new DataStore(engine);
        _DATA.setHashed(true);
	}

	public void buildFromgrfxML(XmlElement element)
	{
		XmlElement e;
		String name;

		String id;
		// When there is no id attribute the current id stays; a locked id is ignored silently.
		id = element.getAttributeValueByName("id");
		if (id != null) try
		{
			setId(id, this);
		}
		catch (LockException e1)
		{
		}

		// Each recognised child replaces its section with a new object built from that child.
		// Sections absent from the element keep their current objects, and a repeated child name
		// leaves only its last occurrence. Example: an element with only ROOT and GUI children
		// rebuilds those two sections and keeps the other eight as they were.
		for (int i = 0; i < element.getElementCount(); i++)
		{
			e = element.getElementByIndex(i);
			if (e != null)
			{
				name = e.getName();
				if (name.equals("SETTINGS"))
				{
					SETTINGS = new DataSettings();
					SETTINGS.buildFromgrfxML(e);
				}
				else if (name.equals("PROCESS"))
				{
					PROCESS = new DataProcess(engine);
					PROCESS.buildFromgrfxML(e);
				}
				else if (name.equals("DATA"))
				{
					DATA = new DataStore(engine);
					DATA.buildFromgrfxML(e);
				}
				else if (name.equals("PROTOTYPES"))
				{
					PROTOTYPES = new DataChildren(engine, null);
					PROTOTYPES.buildFromgrfxML(e);
				}
				else if (name.equals("MOUSE"))
				{
					MOUSE = new DataMouse();
					MOUSE.buildFromgrfxML(e);
				}
				else if (name.equals("INFO"))
				{
					INFO = new DataTitle();
					INFO.buildFromgrfxML(e);
				}
				else if (name.equals("KEY"))
				{
					KEY = new DataKey(engine);
					KEY.buildFromgrfxML(e);
				}
				else if (name.equals("BACKGROUND"))
				{
					BACKGROUND = new DataNode(engine, null);
					BACKGROUND.buildFromgrfxML(e);
				}
				else if (name.equals("ROOT"))
				{
					ROOT = new DataNode(engine, null);
					ROOT.buildFromgrfxML(e);
				}
				else if (name.equals("GUI"))
				{
					GUI = new DataNode(engine, null);
					GUI.buildFromgrfxML(e);
				}
				else
				{
				    // An unknown child warns with code 1, the element name, the context "grfxML"
				    // and its start line. Names that NameHelper treats as system names are skipped
				    // without a warning.
				    if(!NameHelper.isSystemName(e.getName()))
				    {
				        GrfxMLException.warning(1, new Object[] { name, "grfxML", "" + e.getStartLineNo() });
				    }
				}
			}
		}

	}

	/**
	 * Copies the values of the given grfxML element into the existing sections.
	 */
	public void copyFromgrfxML(XmlElement element)
	{
		XmlElement e;
		String name;

		// Unlike buildFromgrfxML, no section is replaced and the id attribute is not read. Data
		// goes into the existing objects, so references held elsewhere to a section stay valid.
		// Every unrecognised name warns here, system names included.
		for (int i = 0; i < element.getElementCount(); i++)
		{
			e = element.getElementByIndex(i);
			if (e != null)
			{
				name = e.getName();
				if (name.equals("SETTINGS"))
					SETTINGS.copyFromgrfxML(e);
				else if (name.equals("PROCESS"))
					PROCESS.copyFromgrfxML(e);
				else if (name.equals("DATA"))
					DATA.copyFromgrfxML(e);
				else if (name.equals("PROTOTYPES"))
					PROTOTYPES.copyFromgrfxML(e);
				else if (name.equals("MOUSE"))
					MOUSE.copyFromgrfxML(e);
				else if (name.equals("INFO"))
					INFO.copyFromgrfxML(e);
				else if (name.equals("KEY"))
					KEY.copyFromgrfxML(e);
				else if (name.equals("BACKGROUND"))
					BACKGROUND.copyFromgrfxML(e);
				else if (name.equals("ROOT"))
					ROOT.copyFromgrfxML(e);
				else if (name.equals("GUI"))
					GUI.copyFromgrfxML(e);
				else
				{
					GrfxMLException.warning(1, new Object[] { name, "grfxML", "" + e.getStartLineNo() });
				}
			}
		}
	}

	public DataNode getBACKGROUND()
	{
		return BACKGROUND;
	}
	
	public DataBase getClone()
	{
		// The clone starts from the constructor, so it has the default id and fresh sections. Each
		// of the ten sections is then replaced by a clone of this base's section, and the engine
		// is shared rather than cloned.
		DataBase clone = new DataBase(engine);
		
		clone.BACKGROUND = BACKGROUND.getClone();
		clone.GUI = GUI.getClone();
		clone.INFO = INFO.getClone();
		clone.KEY = KEY.getClone();
		clone.MOUSE = MOUSE.getClone();
		clone.PROCESS = PROCESS.getClone();
		clone.PROTOTYPES = PROTOTYPES.getClone();
		clone.ROOT = ROOT.getClone();

		clone.DATA = DATA.getClone();
		clone.SETTINGS = SETTINGS.getClone();
		
		return clone;
	}

	public DataBase getClone(String suffix)
	{
		DataBase clone = new DataBase(engine);
		// The clone is named from this base and the suffix before the sections are cloned with the
		// same suffix.
		GrfxMLStoreProcessor.setCloneName(suffix, this, clone);
		
		clone.BACKGROUND = BACKGROUND.getClone(suffix);
		clone.GUI = GUI.getClone(suffix);
		clone.INFO = INFO.getClone(suffix);
		clone.KEY = KEY.getClone(suffix);
		clone.MOUSE = MOUSE.getClone(suffix);
		clone.PROCESS = PROCESS.getClone(suffix);
		clone.PROTOTYPES = PROTOTYPES.getClone(suffix);
		clone.ROOT = ROOT.getClone(suffix);

		clone.DATA = DATA.getClone(suffix);
		clone.SETTINGS = SETTINGS.getClone(suffix);
		
		return clone;
	}

	public DataStore getDATA()
	{
		return DATA;
	}

	public DataNode getGUI()
	{
		return GUI;
	}

	public DataTitle getINFO()
	{
		return INFO;
	}

	public DataKey getKEY()
	{
		return KEY;
	}

	public DataMouse getMOUSE()
	{
		return MOUSE;
	}

	public DataChildren getPROTOTYPES()
	{
		return PROTOTYPES;
	}

	public DataProcess getPROCESS()
	{
		return PROCESS;
	}

	public DataNode getROOT()
	{
		return ROOT;
	}

	public DataSettings getSETTINGS()
	{
		return SETTINGS;
	}

	  public void register(DataLinker linker)
	    {
	        try
	        {
	            // Each section is added to the linker with this base as its owner and then
	            // registers its own members, so the linker gets a section before that section's
	            // contents. A LockException on one add is dropped, and that section's register and
	            // the later sections still run.
	            linker.add(DATA, this);
	        }
	        catch (LockException e)
	        {
	        }
	        DATA.register(linker);

	        try
	        {
	            linker.add(SETTINGS, this);
	        }
	        catch (LockException e)
	        {
	        }
	        SETTINGS.register(linker);

	        try
	        {
	            linker.add(PROCESS, this);
	        }
	        catch (LockException e)
	        {
	        }
	        PROCESS.register(linker);
	        
	        try
	        {
	            linker.add(PROTOTYPES, this);
	        }
	        catch (LockException e)
	        {
	        }
	        PROTOTYPES.register(linker);
	        
	        try
	        {
	            linker.add(MOUSE, this);
	        }
	        catch (LockException e)
	        {
	        }
	        MOUSE.register(linker);
	        
	        try
	        {
	            linker.add(INFO, this);
	        }
	        catch (LockException e)
	        {
	        }
	        INFO.register(linker);
	        
	        try
	        {
	            linker.add(KEY, this);
	        }
	        catch (LockException e)
	        {
	        }
	        KEY.register(linker);
	        
	        try
	        {
	            linker.add(BACKGROUND, this);
	        }
	        catch (LockException e)
	        {
	        }
	        BACKGROUND.register(linker);
	        
	        try
	        {
	            linker.add(ROOT, this);
	        }
	        catch (LockException e)
	        {
	        }
	        ROOT.register(linker);
	        
	        try
	        {
	            linker.add(GUI, this);
	        }
	        catch (LockException e)
	        {
	        }
	        GUI.register(linker);
	        
	    }

	    public void replace(Field oldField, Field newField)
	    {
	        // Delegates with include false, so only this base's own references are swapped.
	        replace(oldField, newField,false);
	    }
	    
	    public void replace(Field oldField, Field newField, boolean include)
	    {
	        // Matches by identity, not equals, and casts newField to the section's type, so a
	        // replacement of the wrong type throws ClassCastException. Every section is checked,
	        // so one object held in several sections is swapped in each.
	        if(DATA == oldField)
	        {
	            DATA = (DataStore)newField;
	        }

	        if(SETTINGS == oldField)
	        {
	            SETTINGS = (DataSettings)newField;
	        }

	        if(PROCESS == oldField)
	        {
	            PROCESS = (DataProcess)newField;
	        }

	        if(PROTOTYPES == oldField)
	        {
	            PROTOTYPES = (DataChildren)newField;
	        }

	        if(MOUSE == oldField)
	        {
	            MOUSE = (DataMouse)newField;
	        }

	        if(INFO == oldField)
	        {
	            INFO = (DataTitle)newField;
	        }

	        if(KEY == oldField)
	        {
	            KEY = (DataKey)newField;
	        }

	        if(BACKGROUND == oldField)
	        {
	            BACKGROUND = (DataNode)newField;
	        }

	        if(ROOT == oldField)
	        {
	            ROOT = (DataNode)newField;
	        }

	        if(GUI == oldField)
	        {
	            GUI = (DataNode)newField;
	        }

	        // With include set, the call goes down into each section after the swaps above, so a
	        // section just replaced receives the call on its new object. Example: if ROOT was
	        // oldField, ROOT is now newField, and newField.replace(oldField, newField, true) runs.
	        if(include)
	        {
	            DATA.replace(oldField, newField, include);
	            
	            SETTINGS.replace(oldField, newField, include);
	            
	            PROCESS.replace(oldField, newField, include);
	            
	            PROTOTYPES.replace(oldField, newField, include);
	            
	            MOUSE.replace(oldField, newField, include);
	            
	            INFO.replace(oldField, newField, include);
	            
	            KEY.replace(oldField, newField, include);
	            
	            BACKGROUND.replace(oldField, newField, include);
	            
	            ROOT.replace(oldField, newField, include);
	            
	            GUI.replace(oldField, newField, include);
	        }
	    }

	    public void resetChanged()
	    {
	        // Clears this field's own flag through NullField before clearing each section's flag.
	        super.resetChanged();
	        
	        SETTINGS.resetChanged();
	        PROCESS.resetChanged();
	        DATA.resetChanged();
	        PROTOTYPES.resetChanged();
	        MOUSE.resetChanged();
	        INFO.resetChanged();
	        KEY.resetChanged();
	        BACKGROUND.resetChanged();
	        ROOT.resetChanged();
	        GUI.resetChanged();
	    }
	    
	protected void setBACKGROUND(DataNode value)
	{
		BACKGROUND = value;
	}

	protected void setDATA(DataStore value)
	{
		DATA = value;
	}

	protected void setGUI(DataNode value)
	{
		GUI = value;
	}

	protected void setINFO(DataTitle value)
	{
		INFO = value;
	}

	protected void setKEY(DataKey value)
	{
		KEY = value;
	}

	protected void setMOUSE(DataMouse value)
	{
		MOUSE = value;
	}

	protected void setPROCESS(DataProcess value)
	{
		PROCESS = value;
	}

	protected void setPROTOTYPES(DataChildren value)
	{
		PROTOTYPES = value;
	}

	protected void setROOT(DataNode value)
	{
		ROOT = value;
	}

	protected void setSETTINGS(DataSettings value)
	{
		SETTINGS = value;
	}

	/**
	 * Serializes this base and its sections as a grfxML element named tag.
	 */
	public String togrfxML(String tag)
	{
		String value = "<" + tag;

		// The id attribute is written only when it is not a system name. Example: togrfxML("BASE")
		// with id main, if main is not a system name, gives <BASE id="main">, then the ten
		// sections in the fixed order below, then </BASE> and a newline.
		if (!NameHelper.isSystemName(getId()))
			value += " id=\"" + getId() + "\"";

		value += ">";

		value += SETTINGS.togrfxML("SETTINGS");

		value += PROCESS.togrfxML("PROCESS");

		value += DATA.togrfxML("DATA");

		value += PROTOTYPES.togrfxML("PROTOTYPES");

		value += MOUSE.togrfxML("MOUSE");

		value += INFO.togrfxML("INFO");

		value += KEY.togrfxML("KEY");

		value += BACKGROUND.togrfxML("BACKGROUND");

		value += ROOT.togrfxML("ROOT");

		value += GUI.togrfxML("GUI");

		value += "</" + tag + ">\n";

		return value;
	}

	public String togrfxML(String tag, TagModifier modifier)
	{
		// The modifier is ignored; the output is the same as togrfxML(tag).
		return togrfxML(tag);
	}

	public String toString()
	{
		// With the default id, both branches use the tag Base: DEBUG gives the full serialised
		// text, and otherwise only <Base/> is returned.
		if (GrfxMLEngine.DEBUG)
			return togrfxML(DEFAULT_ID.substring(1));
		else
			return "<" + DEFAULT_ID.substring(1) + "/>";
	}

	public void translate(DataTranslation translation)
	{
		// Only the three node trees are translated; settings, data and the other sections are left
		// unchanged.
		BACKGROUND.translate(translation);
		ROOT.translate(translation);
		GUI.translate(translation);
	}
}
