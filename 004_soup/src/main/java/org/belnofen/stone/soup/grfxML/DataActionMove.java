package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Linear move action. Each process step sets position between startPosition and endPosition in
 * proportion to currentStep over steps.
 */
public class DataActionMove extends DataAction implements ITag {
	public static String DEFAULT_ID = "_ActionMove";
	DataPoint startPosition = new DataPoint(TagModifier.POINT_TYPE_POINT);
	DataPoint position = new DataPoint(TagModifier.POINT_TYPE_POINT);
	DataPoint endPosition = new DataPoint(TagModifier.POINT_TYPE_POINT);

	public DataActionMove(DataNode parent) {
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

			if (s.equals("startPosition")) {
				startPosition = new DataPoint(TagModifier.POINT_TYPE_POINT);
				startPosition.buildFromgrfxML(ele, TagModifier.POINT_TYPE_POINT);
			} else if (s.equals("position")) {
				position = new DataPoint(TagModifier.POINT_TYPE_POINT);
				position.buildFromgrfxML(ele, TagModifier.POINT_TYPE_POINT);
			} else if (s.equals("endPosition")) {
				endPosition = new DataPoint(TagModifier.POINT_TYPE_POINT);
				endPosition.buildFromgrfxML(ele, TagModifier.POINT_TYPE_POINT);
			}

			else {

				if (!super.buildFromElement(ele))
					if (!NameHelper.isSystemName(ele.getName())) {
						GrfxMLException.warning(
								1,
								new Object[] { s, "actionMove", ele.getStartLineNo() + "" });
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

			if (s.equals("startPosition")) {
				startPosition.copyFromgrfxML(ele, TagModifier.POINT_TYPE_POINT);
			} else if (s.equals("position")) {
				position.copyFromgrfxML(ele, TagModifier.POINT_TYPE_POINT);
			} else if (s.equals("endPosition")) {
				endPosition.copyFromgrfxML(ele, TagModifier.POINT_TYPE_POINT);
			}

			else {
				if (!super.copyFromElement(ele))
					GrfxMLException.warning(
							1,
							new Object[] { s, "actionMove", ele.getStartLineNo() + "" });
			}

		}
	}

	public DataAction getClone() {
		DataActionMove targetMove = new DataActionMove(parent);
		getClonedElements(targetMove);

		targetMove.startPosition = startPosition.getClone();
		targetMove.position = position.getClone();
		targetMove.endPosition = endPosition.getClone();

		return targetMove;
	}

	public org.belnofen.stone.soup.grfxML.DataAction getClone(String cloneName) {
		DataActionMove targetMove = new DataActionMove(parent);
		GrfxMLStoreProcessor.setCloneName(cloneName, this, targetMove);
		getClonedElements(cloneName, targetMove);

		targetMove.startPosition = startPosition.getClone(cloneName);
		targetMove.position = position.getClone(cloneName);
		targetMove.endPosition = endPosition.getClone(cloneName);

		return targetMove;
	}

	/**
	 * Integer interpolation of x and y, multiplying before dividing. A steps value of 0 throws
	 * ArithmeticException, which is not caught here.
	 */
	protected void process() {
		try {
			int x = startPosition.getValueX();
			int y = startPosition.getValueY();
			x += (endPosition.getValueX() - x) * currentStep.getValue() / steps.getValue();
			y += (endPosition.getValueY() - y) * currentStep.getValue() / steps.getValue();
			position.setValueX(x, this);
			position.setValueY(y, this);
		} catch (LockException lE) {

		}
	}

	public void register(DataLinker dl) {
		super.register(dl);
		try {
			dl.add(startPosition, this);
		} catch (LockException lE) {

		}
		try {
			dl.add(position, this);
		} catch (LockException lE) {

		}
		try {
			dl.add(endPosition, this);
		} catch (LockException lE) {

		}
	}

	public void replace(Field oldField, Field newField) {
		replace(oldField, newField, false);
	}

	public void replace(Field oldField, Field newField, boolean cloned) {

		super.replace(oldField, newField);
		if (startPosition == oldField) {
			startPosition = (DataPoint) newField;
		}
		if (position == oldField) {
			position = (DataPoint) newField;
		}
		if (endPosition == oldField) {
			endPosition = (DataPoint) newField;
		}
	}

	public void resetChanged() {

		super.resetChanged();

		startPosition.resetChanged();
		position.resetChanged();
		endPosition.resetChanged();
	}

	public String togrfxML(String tagName) {
		String ret = "<" + tagName;

		if (!NameHelper.isSystemName(getId())) {
			ret += (" id=\"" + getId() + "\"");
		}

		ret += ">";
		ret = ret + super.togrfxML(tagName);

		ret = ret + startPosition.togrfxML("startPosition");
		ret = ret + position.togrfxML("position");
		ret = ret + endPosition.togrfxML("endPosition");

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
