/*
 * Keeps a group of boolean states consistent under a selection rule each time process() runs.
 * setRule, called first in process(), turns the rule text into _ruleCode. Under RADIO and
 * EXCLUSIVE, a newly chosen state becomes the only one on; under INCLUSIVE, a newly chosen state
 * switches all the others on. EXCLUSIVE detects choices against oldGroup, a snapshot of the values
 * that process() keeps. RADIO and INCLUSIVE read each state's changed flag instead, so they depend
 * on when resetChanged is called.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataActionSet extends DataAction implements ITag {
	public static String DEFAULT_ID = "_ActionSet";
	/**
	 * rule starts as EXCLUSIVE, matching the initial _ruleCode of 1; oldGroup is null until
	 * process() takes its first snapshot.
	 */
	DataString rule = new DataString("EXCLUSIVE");
	DataStates group = new DataStates();
	DataStates oldGroup = null;
	// 0 = RADIO, 1 = EXCLUSIVE, 2 = INCLUSIVE
	private int _ruleCode = 1;

	public DataActionSet(DataNode parent) {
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

			// A new group discards the snapshot, so the next process() rebuilds it from the new
			// states.
			if (s.equals("group")) {
				group = new DataStates();
				oldGroup = null;
				group.buildFromgrfxML(ele);
			} else if (s.equals("rule")) {
				// The rule is applied at once through setRule, which acts only if the new string
				// reports a change.
				rule = new DataString();
				rule.buildFromgrfxML(ele);
				setRule();
			}

			else {
				if (!super.buildFromElement(ele))
					if (!NameHelper.isSystemName(ele.getName())) {
						GrfxMLException.warning(
								1,
								new Object[] { s, "actionSet", ele.getStartLineNo() + "" });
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

			if (s.equals("group")) {
				// The group object is kept here, so the snapshot survives unless the group size
				// changes.
				group.copyFromgrfxML(ele);
			} else if (s.equals("rule")) {
				rule.copyFromgrfxML(ele);
				setRule();
			} else {

				if (!super.copyFromElement(ele))
					GrfxMLException.warning(
							1,
							new Object[] { s, "actionSet", ele.getStartLineNo() + "" });
			}

		}
	}

	public DataAction getClone() {
		DataActionSet targetSet = new DataActionSet(parent);
		getClonedElements(targetSet);

		// The clone gets no copy of oldGroup or _ruleCode. It starts with a null snapshot and code
		// 1 until setRule picks up a changed rule.
		targetSet.group = group.getClone();
		targetSet.rule = rule.getClone();

		return targetSet;
	}

	public org.belnofen.stone.soup.grfxML.DataAction getClone(String cloneName) {
		DataActionSet targetSet = new DataActionSet(parent);
		GrfxMLStoreProcessor.setCloneName(cloneName, this, targetSet);
		getClonedElements(cloneName, targetSet);

		targetSet.group = group.getClone(cloneName);
		targetSet.rule = rule.getClone(cloneName);

		return targetSet;
	}

	protected void process() {
		setRule();
		// The snapshot is taken on the first call, after the group is replaced, and whenever
		// the group size differs from it. EXCLUSIVE indexes it by group position.
		if (oldGroup == null || oldGroup.size() != group.size()) {
			try {
				oldGroup = new DataStates();
				for (int i = 0; i < group.size(); i++) {
					oldGroup.add(new DataState(group.get(i).getValue()), this);
				}
			} catch (LockException lE) {

			}
		}
		int newSelection = -1;
		DataState newState = null;
		DataState oldState = null;

		switch (_ruleCode) {
			case 0 : { // RADIO

				newSelection = -1;
				newState = null;
				// Scans the changed states in order. A state switched off is switched back on and
				// the scan goes on; the first changed state that is on becomes the selection.
				// Example: with [on, off, off], switching index 2 on selects it and the others go
				// off, giving [off, off, on]. Switching index 0 off instead turns it back on and
				// returns.
				for (int i = 0; i < group.size(); i++) {
					newState = group.get(i);
					if (newState.hasChanged()) {
						if (!newState.getValue()) {
							try {
								newState.setValue(true, this);
							} catch (LockException lE) {

							}
						} else {
							newSelection = i;
							break;
						}
					}
				}

				// No changed state is on, so the group is left as the scan set it.
				if (newSelection == -1) {
					return;
				}

				try {
					for (int i = 0; i < group.size(); i++) {
						if (i != newSelection) {
							group.get(i).setValue(false, this);
						}
					}
				} catch (LockException lE) {

				}
			}
				break;

			case 1 : { // EXCLUSIVE

				newSelection = -1;
				newState = null;
				oldState = null;
				// Finds the first state that is on now but off in the snapshot; the size check
				// above keeps oldGroup.get(i) in range. Example: with snapshot [on, off] and group
				// [on, on], index 0 is skipped because the snapshot has it on. Index 1 is then
				// selected and marked on in the snapshot, and index 0 goes off in both, leaving
				// [off, on]. Switching a state off selects nothing.
				for (int i = 0; i < group.size(); i++) {

					newState = group.get(i);
					oldState = oldGroup.get(i);

					if (oldState.getValue() || !newState.getValue()) {
						continue;
					}
					try {
						oldState.setValue(true, this);
					} catch (LockException lE) {

					}
					newSelection = i;
					break;
				}

				if (newSelection == -1) {
					return;
				}

				try {
					for (int i = 0; i < group.size(); i++) {
						if (i != newSelection) {
							group.get(i).setValue(false, this);
							// Clearing the snapshot as well keeps it in step with the group for
							// the next pass.
							oldGroup.get(i).setValue(false, this);
						}
					}
				} catch (LockException lE) {

				}
			}
				break;

			case 2 : { // INCLUSIVE

				newSelection = -1;
				newState = null;

				// The first changed state that is on switches every other state on; a state
				// switched off changes nothing else.
				for (int i = 0; i < group.size(); i++) {
					newState = group.get(i);
					if (newState.hasChanged()) {

						if (newState.getValue()) {
							newSelection = i;
							break;
						}
					}
				}

				if (newSelection == -1) {
					return;
				}

				try {
					for (int i = 0; i < group.size(); i++) {
						if (i != newSelection) {
							group.get(i).setValue(true, this);
						}
					}
				} catch (LockException lE) {

				}
			}
				break;
		}
	}

	public void register(DataLinker dl) {
		super.register(dl);
		try {
			// Both adds share one try, so a lock on rule also skips adding group; group.register
			// runs either way.
			dl.add(rule, this);
			dl.add(group, this);
		} catch (LockException lE) {

		}

		group.register(dl);

	}

	public void replace(Field oldField, Field newField) {
		replace(oldField, newField, false);
	}

	/**
	 * Fields are matched by reference, and replacing group drops the snapshot. When cloned is set,
	 * the call is also passed on to the group's own replace.
	 */
	public void replace(Field oldField, Field newField, boolean cloned) {

		super.replace(oldField, newField);
		if (group == oldField) {
			group = (DataStates) newField;
			oldGroup = null;
		}
		if (rule == oldField) {
			rule = (DataString) newField;
		}

		if (cloned) {
			group.replace(oldField, newField, cloned);
		}
	}

	public void resetChanged() {
		super.resetChanged();
		group.resetChanged();
		rule.resetChanged();
	}

	private void setRule() {
		// A changed rule is the only case that is re-read. Matching is case-sensitive, and a
		// string other than the three known names leaves the previous code in place.
		if (rule.hasChanged()) {
			String s = rule.getValue();

			if (s.equals("EXCLUSIVE")) {
				_ruleCode = 1;
			} else if (s.equals("RADIO")) {
				_ruleCode = 0;
			} else if (s.equals("INCLUSIVE")) {
				_ruleCode = 2;
			}
		}
	}

	public String togrfxML(String tagName) {
		String ret = "<" + tagName;

		if (!NameHelper.isSystemName(getId())) {
			ret += (" id=\"" + getId() + "\"");
		}

		ret += ">";
		ret = ret + super.togrfxML(tagName);

		ret = ret + group.togrfxML("group");
		ret = ret + rule.togrfxML("rule");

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
