package org.belnofen.stone.soup.xray;

import java.util.Vector;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.wrapper.XmlElementWrapper;

/**
 * A factory for creating XRay documents and elements
 */
public class XRayWrapper {

	// ------------------------------------------------------------------------
	// Constructor method
	// ------------------------------------------------------------------------

	// ***
	// *** Private constructor method
	// ***
	/**
	 * Prevents instantiation
	 */
	private XRayWrapper() {
		super();
	}

	// ------------------------------------------------------------------------
	// Public static methods
	// ------------------------------------------------------------------------

	// ***
	// *** wrap
	// ***
	/**
	 * Wraps the XmlElement with the XRayElement
	 * 
	 * @param element The XmlElement
	 * @param controller The XRay controller
	 * @param notify Whether the controller is notified of re-added children
	 * @return The XRayElement
	 */
	public static XRayElement wrap(
		XmlElement element,
		XRayController controller,
		boolean notify) {
		XRayElement result = new XRayElement(element, controller);
		Vector ev = new Vector();
		// The children are copied because result wraps element, so the loop removes and re-adds
		// entries in the very list being read.
		ev.addAll(element.getElements());
		for (int i = 0; i < ev.size(); i++) {
			Object tmp = ev.elementAt(i);
			if (tmp instanceof XRayElement) {
				// Each child is removed and appended at the end, so the order survives the full
				// pass. For example, [a,b,c] becomes [b,c,a], then [c,a,b], then [a,b,c].
				result.removeChild((XRayElement)tmp, notify);
				result.addChild((XRayElement)tmp, notify);
			}
			else if (tmp instanceof XRayElementWrapper) {
				result.removeChild((XRayElementWrapper)tmp, notify);
				result.addChild((XRayElementWrapper)tmp, notify);
			}
			else if (tmp instanceof XmlElement) {
				_wrap(result, (XmlElement)tmp, controller, notify);
			}
			else {
				result.removeData(tmp);
				// Assume other objects are not traversable
				result.addDataItem(tmp);
			}
		}
		return result;
	}

	/**
	 * This recurses through wrap, one level per level of the tree.
	 */
	private static void _wrap(XRayElement parent, XmlElement element, XRayController controller, boolean notify) {
		parent.removeChild(element, notify);
		if (element instanceof XmlElementWrapper) {
			parent.addChild(wrapWrapper((XmlElementWrapper)element, controller, notify), notify);
		}
		else {
			parent.addChild(wrap(element, controller, notify), notify);
		}
	}

	// ***
	// *** wrapWrapper
	// ***
	/**
	 * Wraps the XmlElementWrapper with the XRayElementWrapper
	 * 
	 * @param wrapper The XmlElementWrapper
	 * @param controller The XRay controller
	 * @return The XRayElementWrapper
	 */
	public static XRayElementWrapper wrapWrapper(
		XmlElementWrapper wrapper,
		XRayController controller, boolean notify) {
		// Only the wrapper itself is wrapped. Its contents are not walked, and notify has no
		// effect on the result.
		XRayElementWrapper result = new XRayElementWrapper(wrapper, controller);
		return result;
	}

}
