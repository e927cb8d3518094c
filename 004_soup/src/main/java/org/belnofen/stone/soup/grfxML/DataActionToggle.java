/*
 * Flips a single boolean state whenever process() runs with the inherited start or end flag set.
 * The state comes from a state child element: buildFromgrfxML makes a new DataState for it,
 * copyFromgrfxML updates the existing one, and togrfxML writes it after the base markup. register
 * hands the state to a DataLinker, and replace swaps it by reference.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataActionToggle extends DataAction implements ITag {
	public static String DEFAULT_ID = "_ActionToggle";
	/**
	 * The state starts false.
	 */
	DataState state = new DataState(false);

	public DataActionToggle(DataNode parent) {
		super(parent);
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

			// A new DataState replaces the old one, so a state registered earlier with a
			// DataLinker is no longer held here.
			if (s.equals("state")) {
				state = new DataState(false);
				state.buildFromgrfxML(ele);
			}

			else {

				// Children the base class rejects are warned about unless the name is a system
				// name.
				if (!super.buildFromElement(ele))
					if (!NameHelper.isSystemName(ele.getName())) {
						GrfxMLException.warning(
								1,
								new Object[] { s, "actionToggle", ele.getStartLineNo() + "" });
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

			if (s.equals("state")) {
				// Updates the existing state in place; every rejected child draws a warning.
				state.copyFromgrfxML(ele);
			}

			else {
				if (!super.copyFromElement(ele))
					GrfxMLException.warning(
							1,
							new Object[] { s, "actionToggle", ele.getStartLineNo() + "" });
			}

		}
	}

	public DataAction getClone() {
		DataActionToggle targetToggle = new DataActionToggle(parent);
		getClonedElements(targetToggle);

		targetToggle.state = state.getClone();

		return targetToggle;
	}

	public org.belnofen.stone.soup.grfxML.DataAction getClone(String cloneName) {

		DataActionToggle targetToggle = new DataActionToggle(parent);
		GrfxMLStoreProcessor.setCloneName(cloneName, this, targetToggle);
		getClonedElements(cloneName, targetToggle);

		targetToggle.state = state.getClone(cloneName);

		return targetToggle;
	}

	public DataState getState() {
		return state;
	}

	protected void process() {
		try {
			// start and end are inherited flags. If either is true, one call flips the state once:
			// with both true it still flips only once, so false becomes true.
			if (start.getValue() || end.getValue()) {
				state.setValue(!state.getValue(), this);
			}
		} catch (LockException lE) {

		}
	}

	public void register(DataLinker dl) {
		super.register(dl);
		try {
			dl.add(state, this);
		} catch (LockException lE) {

		}
	}

	public void replace(Field oldField, Field newField) {
		replace(oldField, newField, false);
	}

	/**
	 * Matched by reference. newField must be a DataState for the cast to succeed, and cloned is
	 * not used.
	 */
	public void replace(Field oldField, Field newField, boolean cloned) {

		super.replace(oldField, newField);
		if (state == oldField) {
			state = (DataState) newField;
		}
	}

	public void resetChanged() {
		super.resetChanged();
		state.resetChanged();
	}

	protected void setState(DataState state) {
		this.state = state;
	}

	public String togrfxML(String tagName) {
		String ret = "<" + tagName;

		if (!NameHelper.isSystemName(getId())) {
			ret += (" id=\"" + getId() + "\"");
		}

		ret += ">";
		ret = ret + super.togrfxML(tagName);

		ret = ret + state.togrfxML("state");

		ret = ret + "</" + tagName + ">\n";
		return ret;
	}

	public String toString() {
		if (GrfxMLEngine.DEBUG) {
			// In DEBUG mode the full markup is returned under the tag named from DEFAULT_ID
			// without its first character.
			return(togrfxML(DEFAULT_ID.substring(1)));
		} else {
			return("<" + DEFAULT_ID.substring(1) + "/>");
		}
	}
}
