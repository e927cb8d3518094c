/*
 * Builds an X-ray tree from an XML element tree, with each X-ray node reporting to the given
 * controller. wrap makes the node for one element and then visits a copy of its children, and
 * _wrap and wrap call each other to convert nested plain elements depth first. The report flag is
 * passed to every removeChild and addChild call.
 */
package org.belnofen.stone.soup.xray;

import java.util.Vector;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.wrapper.XmlElementWrapper;

public class XRayWrapper
{
	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private XRayWrapper()
	{
	}

	public static XRayElement wrap(XmlElement element, XRayController controller, boolean report)
	{
		XRayElement rayElement = new XRayElement(element, controller);
		// The loop indexes this local copy, so the removes and adds below never change the list it
		// reads.
		Vector children = new Vector();
		children.addAll(element.getElements());
		for (int loop = 0; loop < children.size(); loop++)
		{
			Object child = children.elementAt(loop);
			// Already-wrapped X-ray children are checked before the XmlElement branch, so they are
			// never passed to _wrap; they are removed and added back unchanged.
			if (child instanceof XRayElement)
			{
				rayElement.removeChild((XRayElement) child, report);
				rayElement.addChild((XRayElement) child, report);
			}
			else if (child instanceof XRayElementWrapper)
			{
				rayElement.removeChild((XRayElementWrapper) child, report);
				rayElement.addChild((XRayElementWrapper) child, report);
			}
			else if (child instanceof XmlElement)
			{
				_wrap(rayElement, (XmlElement) child, controller, report);
			}
			else
			{
				// Any other child is kept as a data item by removing it and adding it again.
				rayElement.removeData(child);
				rayElement.addDataItem(child);
			}
		}

		return (rayElement);
	}

	private static void _wrap(XRayElement parent, XmlElement child, XRayController controller, boolean report)
	{
		// The raw child is removed first, and its X-ray replacement is then added to the same
		// parent.
		parent.removeChild(child, report);

		// An XmlElementWrapper gets an XRayElementWrapper; any other element is converted by wrap,
		// including its own children.
		if (child instanceof XmlElementWrapper)
		{
			XRayElementWrapper xRayElementWrapper = wrapWrapper((XmlElementWrapper) child, controller, report);
			parent.addChild(xRayElementWrapper, report);
		}
		else
		{
			XRayElement xRayElement = wrap(child, controller, report);
			parent.addChild(xRayElement, report);
		}
	}

	public static XRayElementWrapper wrapWrapper(XmlElementWrapper element, XRayController controller, boolean report)
	{
		// Unlike wrap, this does not visit the wrapper's children, and the report flag is not used
		// here.
		XRayElementWrapper rayElementWrapper = new XRayElementWrapper(element, controller);

		return (rayElementWrapper);
	}
}
