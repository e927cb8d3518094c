package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.NullField;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A node of the drawing tree: its translation in its parent, the shape it draws, an optional
 * behaviour (selecting, dragging and so on), the actions it runs, its anchors and its child nodes.
 * <p>
 * A node tag with a prototype attribute, &lt;node id="b1" prototype="button"&gt;, stands for a
 * clone of the node of that id in PROTOTYPES; its own child tags then change the clone. The engine
 * builds those clones once the page is read (see GrfxMLEngine.buildPrototypes).
 */
public class DataNode extends NullField implements ITag
{
	public static String	DEFAULT_ID	= "_Node";

	private GrfxMLEngine	engine;
	private DataNode		parent;

	public DataTranslation	translation	= new DataTranslation();
	public DataShape		shape		= new DataShape();
	public DataBehaviour	behaviour	= null;
	public DataProcess		process;
	public DataAnchors		anchors		= new DataAnchors();
	DataChildren			children;

	/**
	 * The prototype this node is to be built from, and the tag whose children change it; null
	 * once built, or for a node that is no prototype copy.
	 */
	String					_prototype	= null;
	XmlElement				_prototypeElement = null;

	public DataNode(GrfxMLEngine engine, DataNode parent)
	{
		this.engine = engine;
		this.parent = parent;
		process = new DataProcess(engine, this);
		children = new DataChildren(engine, this);
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	public DataNode(GrfxMLEngine engine)
	{
		this(engine, null);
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
		String prototype = element.getAttributeValueByName("prototype");
		if (prototype != null)
		{
			_prototype = prototype;
			_prototypeElement = element;
		}

		for (int i = 0; i < element.getElementCount(); i++)
		{
			XmlElement e = element.getElementByIndex(i);
			if (e == null)
			{
				continue;
			}
			String name = e.getName();
			if (name.equals("translation"))
			{
				translation = new DataTranslation();
				translation.buildFromgrfxML(e);
			}
			else if (name.equals("shape"))
			{
				shape = new DataShape();
				shape.buildFromgrfxML(e);
			}
			else if (name.equals("behaviour"))
			{
				behaviour = new DataBehaviour();
				behaviour.buildFromgrfxML(e);
			}
			else if (name.equals("process"))
			{
				process = new DataProcess(engine, this);
				process.buildFromgrfxML(e);
			}
			else if (name.equals("anchors"))
			{
				anchors = new DataAnchors();
				anchors.buildFromgrfxML(e);
			}
			else if (name.equals("children"))
			{
				children = new DataChildren(engine, this);
				children.buildFromgrfxML(e);
			}
			else if (!NameHelper.isSystemName(name))
			{
				GrfxMLException.warning(1, new Object[] { name, "node", "" + e.getStartLineNo() });
			}
		}
	}

	/**
	 * Writes the tag's values into the parts held. A behaviour tag gives the node a behaviour if it
	 * has none.
	 */
	public void copyFromgrfxML(XmlElement element)
	{
		for (int i = 0; i < element.getElementCount(); i++)
		{
			XmlElement e = element.getElementByIndex(i);
			if (e == null)
			{
				continue;
			}
			String name = e.getName();
			if (name.equals("translation"))
			{
				translation.copyFromgrfxML(e);
			}
			else if (name.equals("shape"))
			{
				shape.copyFromgrfxML(e);
			}
			else if (name.equals("behaviour"))
			{
				if (behaviour == null)
				{
					behaviour = new DataBehaviour();
					behaviour.buildFromgrfxML(e);
				}
				else
				{
					behaviour.copyFromgrfxML(e);
				}
			}
			else if (name.equals("process"))
			{
				process.copyFromgrfxML(e);
			}
			else if (name.equals("anchors"))
			{
				anchors.copyFromgrfxML(e);
			}
			else if (name.equals("children"))
			{
				children.copyFromgrfxML(e);
			}
			else
			{
				GrfxMLException.warning(1, new Object[] { name, "node", "" + e.getStartLineNo() });
			}
		}
	}

	public DataBehaviour getBehaviour()
	{
		return behaviour;
	}

	public DataChildren getChildren()
	{
		return children;
	}

	/**
	 * The clone has the same parent and a copy of every part, children included.
	 */
	public DataNode getClone()
	{
		DataNode clone = new DataNode(engine, parent);

		clone.translation = translation.getClone();
		clone.shape = shape.getClone();
		if (behaviour != null)
		{
			clone.behaviour = behaviour.getClone();
		}
		clone.process = process.getClone();
		clone.process.setParent(clone);
		clone.anchors = anchors.getClone();
		clone.children = children.getClone();
		clone.children.setParent(clone);

		return clone;
	}

	public DataNode getClone(String baseName)
	{
		DataNode clone = new DataNode(engine, parent);
		GrfxMLStoreProcessor.setCloneName(baseName, this, clone);

		clone.translation = translation.getClone(baseName);
		clone.shape = shape.getClone(baseName);
		if (behaviour != null)
		{
			clone.behaviour = behaviour.getClone(baseName);
		}
		clone.process = process.getClone(baseName);
		clone.process.setParent(clone);
		clone.anchors = anchors.getClone(baseName);
		clone.children = children.getClone(baseName);
		clone.children.setParent(clone);

		return clone;
	}

	public DataAnchors getAnchors()
	{
		return anchors;
	}

	public DataNode getParent()
	{
		return parent;
	}

	public DataProcess getProcess()
	{
		return process;
	}

	public DataShape getShape()
	{
		return shape;
	}

	public DataTranslation getTranslation()
	{
		return translation;
	}

	/**
	 * The depth of the node in its tree: 0 for a top node, one more for each parent. Deeper nodes
	 * lie over their parents.
	 */
	public int getZOrder()
	{
		if (parent == null)
		{
			return 0;
		}
		return parent.getZOrder() + 1;
	}

	public void register(DataLinker linker)
	{
		try
		{
			linker.add(translation, this);
		}
		catch (LockException e)
		{
		}
		translation.register(linker);
		try
		{
			linker.add(shape, this);
		}
		catch (LockException e)
		{
		}
		shape.register(linker);
		if (behaviour != null)
		{
			try
			{
				linker.add(behaviour, this);
			}
			catch (LockException e)
			{
			}
			behaviour.register(linker);
		}
		try
		{
			linker.add(process, this);
		}
		catch (LockException e)
		{
		}
		process.register(linker);
		try
		{
			linker.add(anchors, this);
		}
		catch (LockException e)
		{
		}
		anchors.register(linker);
		try
		{
			linker.add(children, this);
		}
		catch (LockException e)
		{
		}
		children.register(linker);
	}

	public void replace(Field oldField, Field newField)
	{
		replace(oldField, newField, false);
	}

	/**
	 * Parts are matched by identity. With deep set the replacement also goes on into every part.
	 */
	public void replace(Field oldField, Field newField, boolean deep)
	{
		if (translation == oldField)
		{
			translation = (DataTranslation) newField;
		}
		if (shape == oldField)
		{
			shape = (DataShape) newField;
		}
		if (behaviour == oldField && behaviour != null)
		{
			behaviour = (DataBehaviour) newField;
		}
		if (process == oldField)
		{
			process = (DataProcess) newField;
		}
		if (anchors == oldField)
		{
			anchors = (DataAnchors) newField;
		}
		if (children == oldField)
		{
			children = (DataChildren) newField;
		}
		if (parent == oldField)
		{
			parent = (DataNode) newField;
		}
		if (deep)
		{
			translation.replace(oldField, newField, deep);
			shape.replace(oldField, newField, deep);
			if (behaviour != null)
			{
				behaviour.replace(oldField, newField, deep);
			}
			process.replace(oldField, newField, deep);
			anchors.replace(oldField, newField, deep);
			children.replace(oldField, newField, deep);
		}
	}

	public void resetChanged()
	{
		super.resetChanged();
		translation.resetChanged();
		shape.resetChanged();
		if (behaviour != null)
		{
			behaviour.resetChanged();
		}
		process.resetChanged();
		anchors.resetChanged();
		children.resetChanged();
	}

	void setParent(DataNode parent)
	{
		this.parent = parent;
	}

	public String togrfxML(String tag)
	{
		String text = "<" + tag;

		if (!NameHelper.isSystemName(getId()))
		{
			text += " id=\"" + getId() + "\"";
		}
		text += ">";
		text += translation.togrfxML("translation");
		text += shape.togrfxML("shape");
		if (behaviour != null)
		{
			text += behaviour.togrfxML("behaviour");
		}
		text += process.togrfxML("process");
		text += anchors.togrfxML("anchors");
		text += children.togrfxML("children");
		text += "</" + tag + ">\n";

		return text;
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
	 * Works out the view values of the node, its shape and its children below the parent's
	 * translation.
	 */
	public void translate(DataTranslation parentTranslation)
	{
		translation.translate(parentTranslation);
		shape.translate(translation);
		children.translate(translation);
	}
}
