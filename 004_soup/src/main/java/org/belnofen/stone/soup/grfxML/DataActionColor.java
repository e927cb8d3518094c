package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Linear colour action. Each process step sets color between startColor and endColor, each of
 * red, green, blue and alpha in proportion to currentStep over steps.
 */
public class DataActionColor extends DataAction implements ITag {
	public static String DEFAULT_ID = "_ActionColor";
	DataColor startColor = new DataColor();
	DataColor color = new DataColor();
	DataColor endColor = new DataColor();

	public DataActionColor(DataNode parent) {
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

			if (s.equals("startColor")) {
				startColor = new DataColor();
				startColor.buildFromgrfxML(ele);
			} else if (s.equals("color")) {
				color = new DataColor();
				color.buildFromgrfxML(ele);
			} else if (s.equals("endColor")) {
				endColor = new DataColor();
				endColor.buildFromgrfxML(ele);
			}

			else {

				if (!super.buildFromElement(ele))
					if (!NameHelper.isSystemName(ele.getName())) {
						GrfxMLException.warning(
								1,
								new Object[] { s, "actionColor", ele.getStartLineNo() + "" });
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

			if (s.equals("startColor")) {
				startColor.copyFromgrfxML(ele);
			} else if (s.equals("color")) {
				color.copyFromgrfxML(ele);
			} else if (s.equals("endColor")) {
				endColor.copyFromgrfxML(ele);
			}

			else {
				if (!super.copyFromElement(ele))
					GrfxMLException.warning(
							1,
							new Object[] { s, "actionColor", ele.getStartLineNo() + "" });
			}

		}
	}

	public DataAction getClone() {
		DataActionColor targetColor = new DataActionColor(parent);
		getClonedElements(targetColor);

		targetColor.startColor = startColor.getClone();
		targetColor.color = color.getClone();
		targetColor.endColor = endColor.getClone();

		return targetColor;
	}

	public org.belnofen.stone.soup.grfxML.DataAction getClone(String cloneName) {
		DataActionColor targetColor = new DataActionColor(parent);
		GrfxMLStoreProcessor.setCloneName(cloneName, this, targetColor);
		getClonedElements(cloneName, targetColor);

		targetColor.startColor = startColor.getClone(cloneName);
		targetColor.color = color.getClone(cloneName);
		targetColor.endColor = endColor.getClone(cloneName);

		return targetColor;
	}

	/**
	 * Integer interpolation of each channel, multiplying before dividing. A steps value of 0
	 * throws ArithmeticException, which is not caught here.
	 */
	protected void process() {
		try {
			int step = currentStep.getValue();
			int count = steps.getValue();
			color.setValueX(startColor.getValueX() + (endColor.getValueX() - startColor.getValueX()) * step / count, this);
			color.setValueY(startColor.getValueY() + (endColor.getValueY() - startColor.getValueY()) * step / count, this);
			color.setValueZ(startColor.getValueZ() + (endColor.getValueZ() - startColor.getValueZ()) * step / count, this);
			color.setValueT(startColor.getValueT() + (endColor.getValueT() - startColor.getValueT()) * step / count, this);
		} catch (LockException lE) {

		}
	}

	public void register(DataLinker dl) {
		super.register(dl);
		try {
			dl.add(startColor, this);
		} catch (LockException lE) {

		}
		try {
			dl.add(color, this);
		} catch (LockException lE) {

		}
		try {
			dl.add(endColor, this);
		} catch (LockException lE) {

		}
	}

	public void replace(Field oldField, Field newField) {
		replace(oldField, newField, false);
	}

	public void replace(Field oldField, Field newField, boolean cloned) {

		super.replace(oldField, newField);
		if (startColor == oldField) {
			startColor = (DataColor) newField;
		}
		if (color == oldField) {
			color = (DataColor) newField;
		}
		if (endColor == oldField) {
			endColor = (DataColor) newField;
		}
	}

	public void resetChanged() {

		super.resetChanged();

		startColor.resetChanged();
		color.resetChanged();
		endColor.resetChanged();
	}

	public String togrfxML(String tagName) {
		String ret = "<" + tagName;

		if (!NameHelper.isSystemName(getId())) {
			ret += (" id=\"" + getId() + "\"");
		}

		ret += ">";
		ret = ret + super.togrfxML(tagName);

		ret = ret + startColor.togrfxML("startColor");
		ret = ret + color.togrfxML("color");
		ret = ret + endColor.togrfxML("endColor");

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
