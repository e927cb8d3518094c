/*
 * Drives an angle from a start value toward an end value in steps: process() recomputes angle from
 * startAngle, endAngle and the inherited currentStep and steps. buildFromgrfxML builds new angle
 * fields from child elements, while copyFromgrfxML writes into the existing ones. togrfxML writes
 * the fields back out after the inherited markup. register hands all three fields to a DataLinker,
 * and replace swaps one of them by reference.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataActionRotate extends DataAction implements ITag {
	public static String DEFAULT_ID = "_ActionRotate";
	/**
	 * startAngle and endAngle bound the sweep, and angle holds the result that process() writes;
	 * the defaults give a full turn from 0 to 360.
	 */
	DataSize startAngle = new DataSize(TagModifier.SIZE_TYPE_ANGLE, 0);
	DataSize angle = new DataSize(TagModifier.SIZE_TYPE_ANGLE, 0);
	DataSize endAngle = new DataSize(TagModifier.SIZE_TYPE_ANGLE, 360);

	public DataActionRotate(DataNode parent) {
		super(parent);
		try {
			// This default id stays unless buildFromgrfxML finds an id attribute.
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

			// Each known child replaces its field with a new object, so a field added to a
			// DataLinker earlier is no longer the one this action holds.
			if (s.equals("startAngle")) {
				startAngle = new DataSize(TagModifier.SIZE_TYPE_ANGLE, 0);
				startAngle.buildFromgrfxML(ele, TagModifier.SIZE_TYPE_ANGLE);
			} else if (s.equals("angle")) {
				angle = new DataSize(TagModifier.SIZE_TYPE_ANGLE, 0);
				angle.buildFromgrfxML(ele, TagModifier.SIZE_TYPE_ANGLE);
			} else if (s.equals("endAngle")) {
				endAngle = new DataSize(TagModifier.SIZE_TYPE_ANGLE, 360);
				endAngle.buildFromgrfxML(ele, TagModifier.SIZE_TYPE_ANGLE);
			}

			else {

				// Other children go to the base class. A warning naming the child, the tag and the
				// start line is raised only when the base rejects the child and its name is not a
				// system name.
				if (!super.buildFromElement(ele))
					if (!NameHelper.isSystemName(ele.getName())) {
						GrfxMLException.warning(
								1,
								new Object[] { s, "actionRotate", ele.getStartLineNo() + "" });
					}
			}
		}
	}

	/**
	 * Writes into the existing field objects instead of making new ones. Unlike buildFromgrfxML,
	 * it ignores the id attribute and warns on every child the base rejects, system names
	 * included.
	 */
	public void copyFromgrfxML(XmlElement element) {

		for (int i = 0; i < element.getElementCount(); i++) {
			XmlElement ele = element.getElementByIndex(i);
			if (ele == null) {
				continue;
			}
			String s = ele.getName();

			if (s.equals("startAngle")) {
				startAngle.copyFromgrfxML(ele, TagModifier.SIZE_TYPE_ANGLE);
			} else if (s.equals("angle")) {
				angle.copyFromgrfxML(ele, TagModifier.SIZE_TYPE_ANGLE);
			} else if (s.equals("endAngle")) {
				endAngle.copyFromgrfxML(ele, TagModifier.SIZE_TYPE_ANGLE);
			}

			else {
				if (!super.copyFromElement(ele))
					GrfxMLException.warning(
							1,
							new Object[] { s, "actionRotate", ele.getStartLineNo() + "" });
			}

		}
	}

	public DataSize getAngle() {
		return angle;
	}

	public DataAction getClone() {
		DataActionRotate targetRotate = new DataActionRotate(parent);
		getClonedElements(targetRotate);

		targetRotate.startAngle = startAngle.getClone();
		targetRotate.angle = angle.getClone();
		targetRotate.endAngle = endAngle.getClone();

		return targetRotate;
	}

	/**
	 * The clone name is registered before the inherited elements and each angle field are cloned
	 * under it.
	 */
	public org.belnofen.stone.soup.grfxML.DataAction getClone(String cloneName) {
		DataActionRotate targetRotate = new DataActionRotate(parent);
		GrfxMLStoreProcessor.setCloneName(cloneName, this, targetRotate);
		getClonedElements(cloneName, targetRotate);

		targetRotate.startAngle = startAngle.getClone(cloneName);
		targetRotate.angle = angle.getClone(cloneName);
		targetRotate.endAngle = endAngle.getClone(cloneName);

		return targetRotate;
	}

	public DataSize getEndAngle() {
		return endAngle;
	}

	public DataSize getStartAngle() {
		return startAngle;
	}

	protected void process() {
		try {
			// Linear interpolation in integer math, multiplying before dividing so that only the
			// final division truncates. With start 0, end 360 and step 5 of 10: 360*5 = 1800,
			// 1800/10 = 180, plus 0 gives 180. With end 100 and step 1 of 3 it gives 33. steps
			// must be nonzero, because int division by zero throws ArithmeticException, which is
			// not caught here.
			int start = startAngle.getValue();
			int end = endAngle.getValue();
			int equation = (end - start);
			int newValue = equation * currentStep.getValue();
			newValue = newValue / steps.getValue();
			newValue += start;
			angle.setValue(newValue, this);
		} catch (LockException lE) {

		}
	}

	public void register(DataLinker dl) {
		super.register(dl);
		try {
			// Each add has its own try, so a lock on one field does not stop the other two from
			// being added.
			dl.add(startAngle, this);
		} catch (LockException lE) {

		}
		try {
			dl.add(angle, this);
		} catch (LockException lE) {

		}
		try {
			dl.add(endAngle, this);
		} catch (LockException lE) {

		}
	}

	public void replace(Field oldField, Field newField) {
		replace(oldField, newField, false);
	}

	/**
	 * Fields are matched by reference and the replacement is cast to DataSize, so newField must be
	 * a DataSize when it replaces one of these. The cloned flag is not used here.
	 */
	public void replace(Field oldField, Field newField, boolean cloned) {

		super.replace(oldField, newField);
		if (startAngle == oldField) {
			startAngle = (DataSize) newField;
		}
		if (angle == oldField) {
			angle = (DataSize) newField;
		}
		if (endAngle == oldField) {
			endAngle = (DataSize) newField;
		}
	}

	public void resetChanged() {

		super.resetChanged();

		startAngle.resetChanged();
		angle.resetChanged();
		endAngle.resetChanged();
	}

	protected void setAngle(DataSize angle) {
		this.angle = angle;
	}

	protected void setEndAngle(DataSize angle) {
		this.endAngle = angle;
	}

	protected void setStartAngle(DataSize angle) {
		this.startAngle = angle;
	}

	public String togrfxML(String tagName) {
		String ret = "<" + tagName;

		if (!NameHelper.isSystemName(getId())) {
			ret += (" id=\"" + getId() + "\"");
		}

		ret += ">";
		ret = ret + super.togrfxML(tagName);

		ret = ret + startAngle.togrfxML("startAngle");
		ret = ret + angle.togrfxML("angle");
		// endAngle is passed a DataSize of 360, which is its own initial value; the other two
		// fields get no such argument.
		ret = ret + endAngle.togrfxML(new DataSize(360), "endAngle");

		ret = ret + "</" + tagName + ">\n";
		return ret;
	}

	public String toString() {
		if (GrfxMLEngine.DEBUG) {
			// DEFAULT_ID without its first character names the tag; the full markup is produced
			// only in DEBUG mode.
			return(togrfxML(DEFAULT_ID.substring(1)));
		} else {
			return("<" + DEFAULT_ID.substring(1) + "/>");
		}
	}
}
