package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Action that runs a plugin of its node: the plugin's process is called on each step. The plugin
 * is the child tag named by a class name, for example
 * &lt;actionPlugin&gt;&lt;org.belnofen.stone.soup.grfxML.plugin.geometry.Oval&gt;...&lt;/...&gt;&lt;/actionPlugin&gt;.
 */
public class DataActionPlugin extends DataAction implements ITag {
	public static String DEFAULT_ID = "_ActionPlugin";
	DataPlugin plugin = null;
	private GrfxMLEngine engine;

	public DataActionPlugin(GrfxMLEngine engine, DataNode parent) {
		super(parent);
		this.engine = engine;
		try {
			setId(DEFAULT_ID, this);
		} catch (LockException lE) {

		}
	}

	public void buildFromgrfxML(XmlElement element) {

		String id = element.getAttributeValueByName("id");

		if (id != null) {
			try {
				setId(id, this);
			} catch (LockException lE) {

			}
		}

		for (int i = 0; i < element.getElementCount(); i++) {
			XmlElement ele = element.getElementByIndex(i);
			if (ele == null) {
				continue;
			}
			String s = ele.getName();

			if (s.indexOf('.') > -1) {
				try {
					plugin = (DataPlugin) GrfxMLProcessor.buildInstance(ele, engine);
					plugin.parent = parent;
				} catch (ClassNotFoundException | ClassCastException e) {
					GrfxMLException.warning(3, new Object[] { s, ele.getStartLineNo() + "" });
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (!super.buildFromElement(ele)) {
				if (!NameHelper.isSystemName(ele.getName())) {
					GrfxMLException.warning(
							1,
							new Object[] { s, "actionPlugin", ele.getStartLineNo() + "" });
				}
			}
		}
	}

	public void copyFromgrfxML(XmlElement element) {

		for (int i = 0; i < element.getElementCount(); i++) {
			XmlElement ele = element.getElementByIndex(i);
			if (ele == null) {
				continue;
			}
			String s = ele.getName();

			if (s.indexOf('.') > -1 && plugin != null) {
				plugin.copyFromgrfxML(ele);
			} else if (!super.copyFromElement(ele)) {
				GrfxMLException.warning(
						1,
						new Object[] { s, "actionPlugin", ele.getStartLineNo() + "" });
			}
		}
	}

	public DataAction getClone() {
		DataActionPlugin target = new DataActionPlugin(engine, parent);
		getClonedElements(target);

		if (plugin != null) {
			target.plugin = plugin.copyPlugin(null);
		}
		return target;
	}

	public DataAction getClone(String cloneName) {
		DataActionPlugin target = new DataActionPlugin(engine, parent);
		GrfxMLStoreProcessor.setCloneName(cloneName, this, target);
		getClonedElements(cloneName, target);

		if (plugin != null) {
			target.plugin = plugin.copyPlugin(cloneName);
		}
		return target;
	}

	protected void process() {
		if (plugin != null) {
			plugin.process();
		}
	}

	public void register(DataLinker dl) {
		super.register(dl);
		if (plugin != null) {
			try {
				dl.add(plugin, this);
			} catch (LockException lE) {

			}
			plugin.register(dl);
		}
	}

	public void replace(Field oldField, Field newField) {
		replace(oldField, newField, false);
	}

	public void replace(Field oldField, Field newField, boolean cloned) {
		super.replace(oldField, newField);
		if (plugin == oldField) {
			plugin = (DataPlugin) newField;
		}
	}

	public String togrfxML(String tagName) {
		String ret = "<" + tagName;

		if (!NameHelper.isSystemName(getId())) {
			ret += (" id=\"" + getId() + "\"");
		}

		ret += ">";
		ret = ret + super.togrfxML(tagName);
		if (plugin != null) {
			ret = ret + plugin.togrfxML(plugin.getClass().getName());
		}
		ret = ret + "</" + tagName + ">\n";
		return ret;
	}

	public String toString() {
		if (GrfxMLEngine.DEBUG) {
			return(togrfxML(DEFAULT_ID.substring(1)));
		} else {
			return("<" + DEFAULT_ID.substring(1) + "/>");
		}
	}
}
