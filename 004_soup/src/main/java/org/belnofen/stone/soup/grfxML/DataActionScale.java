/*
 * Moves a scale factor between a start value and an end value over the steps of an action:
 * process() recomputes factor from startFactor, endFactor and the inherited currentStep and steps.
 * buildFromgrfxML makes new DataScale fields from child elements, and copyFromgrfxML updates the
 * existing ones. register adds all three fields to a DataLinker, and togrfxML writes them after
 * the base markup.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataActionScale extends DataAction implements ITag {
	public static String DEFAULT_ID = "_ActionScale";
	/**
	 * The defaults scale from 1.0 up to 2.0; factor is the output of process().
	 */
	DataScale startFactor = new DataScale(1.0);
	DataScale factor = new DataScale(1.0);
	DataScale endFactor = new DataScale(2.0);

	public DataActionScale(DataNode parent) {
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

			// A new DataScale with the same default as the field initializer is built before
			// parsing, which drops the object held before.
			if (s.equals("startFactor")) {
				startFactor = new DataScale(1.0);
				startFactor.buildFromgrfxML(ele);
			} else if (s.equals("factor")) {
				factor = new DataScale(1.0);
				factor.buildFromgrfxML(ele);
			} else if (s.equals("endFactor")) {
				endFactor = new DataScale(2.0);
				endFactor.buildFromgrfxML(ele);
			} else {

				// Unknown children fall to the base class; system names are exempt from the
				// warning.
				if (!super.buildFromElement(ele))
					if (!NameHelper.isSystemName(ele.getName())) {
						GrfxMLException.warning(
								1,
								new Object[] { s, "actionScale", ele.getStartLineNo() + "" });
					}

			}
		}
	}

	/**
	 * Writes into the current field objects rather than replacing them. Every child the base
	 * rejects draws a warning, with no exception for system names.
	 */
	public void copyFromgrfxML(XmlElement element) {

		for (int i = 0; i < element.getElementCount(); i++) {

			XmlElement ele = element.getElementByIndex(i);
			if (ele == null) {
				continue;
			}

			String s = ele.getName();

			if (s.equals("startFactor")) {
				startFactor.copyFromgrfxML(ele);
			} else if (s.equals("factor")) {
				factor.copyFromgrfxML(ele);
			} else if (s.equals("endFactor")) {
				endFactor.copyFromgrfxML(ele);
			} else {

				if (!super.copyFromElement(ele))
					GrfxMLException.warning(
							1,
							new Object[] { s, "actionScale", ele.getStartLineNo() + "" });
			}
		}

	}

	public DataAction getClone() {
		DataActionScale targetScale = new DataActionScale(parent);
		getClonedElements(targetScale);

		targetScale.startFactor = startFactor.getClone();
		targetScale.factor = factor.getClone();
		targetScale.endFactor = endFactor.getClone();

		return targetScale;
	}

	/**
	 * The clone name is recorded before the inherited elements and each factor are cloned under
	 * it.
	 */
	public DataAction getClone(String cloneName) {
		DataActionScale targetScale = new DataActionScale(parent);
		GrfxMLStoreProcessor.setCloneName(cloneName, this, targetScale);
		getClonedElements(cloneName, targetScale);

		targetScale.startFactor = startFactor.getClone(cloneName);
		targetScale.factor = factor.getClone(cloneName);
		targetScale.endFactor = endFactor.getClone(cloneName);

		return targetScale;
	}

	public DataScale getEndFactor() {
		return endFactor;
	}

	public DataScale getFactor() {
		return factor;
	}

	public DataScale getStartFactor() {
		return startFactor;
	}

	protected void process() {
		try {
			// Interpolated in double precision and narrowed to float only when stored. With start
			// 1.0, end 2.0 and step 3 of 4: 1.0*3 = 3.0, 3.0/4 = 0.75, plus 1.0 gives 1.75.
			// Because this is floating-point division, a steps value of 0 gives an infinite or NaN
			// result rather than an exception.
			double start = startFactor.getValue();
			double end = endFactor.getValue();
			double equation = (end - start);
			double newValue = equation * currentStep.getValue();
			newValue = newValue / steps.getValue();
			newValue += start;
			factor.setValue((float) newValue, this);
		} catch (LockException lE) {

		}
	}

	public void register(DataLinker dl) {
		super.register(dl);
		// Separate try blocks keep one locked field from blocking the registration of the others.
		try {
			dl.add(startFactor, this);
		} catch (LockException lE) {

		}
		try {
			dl.add(factor, this);
		} catch (LockException lE) {

		}
		try {
			dl.add(endFactor, this);
		} catch (LockException lE) {

		}
	}

	public void replace(Field oldField, Field newField) {
		replace(oldField, newField, false);
	}

	/**
	 * Matching is by reference. newField must be a DataScale when it replaces one of these fields,
	 * or the cast throws. The cloned flag is ignored.
	 */
	public void replace(Field oldField, Field newField, boolean cloned) {
		super.replace(oldField, newField);
		if (startFactor == oldField) {
			startFactor = (DataScale) newField;
		}
		if (factor == oldField) {
			factor = (DataScale) newField;
		}
		if (endFactor == oldField) {
			endFactor = (DataScale) newField;
		}
	}

	public void resetChanged() {
		super.resetChanged();
		startFactor.resetChanged();
		factor.resetChanged();
		endFactor.resetChanged();
	}

	protected void setEndFactor(DataScale factor) {
		this.endFactor = factor;
	}

	protected void setFactor(DataScale factor) {
		this.factor = factor;
	}

	protected void setStartFactor(DataScale factor) {
		this.startFactor = factor;
	}

	public String togrfxML(String tagName) {
		String ret = "<" + tagName;

		if (!NameHelper.isSystemName(getId())) {
			ret += (" id=\"" + getId() + "\"");
		}

		ret += ">";
		ret = ret + super.togrfxML(tagName);

		// Each factor is written with a DataScale equal to its own initial value: 1.0, 1.0 and
		// 2.0.
		ret = ret + startFactor.togrfxML(new DataScale(1.0), "startFactor");
		ret = ret + factor.togrfxML(new DataScale(1.0), "factor");
		ret = ret + endFactor.togrfxML(new DataScale(2.0), "endFactor");

		ret = ret + "</" + tagName + ">\n";
		return ret;
	}

	public String toString() {
		if (GrfxMLEngine.DEBUG) {
			// The short form is a self-closing tag named from DEFAULT_ID without its first
			// character.
			return(togrfxML(DEFAULT_ID.substring(1)));
		} else {
			return("<" + DEFAULT_ID.substring(1) + "/>");
		}
	}
}
