/*
 * Logs every change event from XRayElement to standard output, giving each event a running number.
 * Element and wrapper events are always counted. Attribute events whose key starts with '_' are
 * dropped without being counted. The check-in and check-out queries and isReadOnly answer false
 * for any element, and checkOut does nothing.
 */
package org.belnofen.stone.soup.xray;

import org.belnofen.stone.soup.entity.KeyValuePair;

/**
 * @see org.belnofen.stone.soup.xray.XRayController
 */
public class XRayMonitor implements XRayController {

	/**
	 * One counter shared by all event kinds, so the printed numbers give one order across element,
	 * wrapper and attribute events.
	 */
	private int transactionCount = 0;

	// ***
	// *** xRayElementCreated
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xray.XRayController#xRayElementCreated(XRayElement, XRayElement)
	 */
	public void xRayElementCreated(XRayElement container, XRayElement element) {
		// The counter is increased before printing, so the first event logged shows 1.
		transactionCount++;
		System.out.println(transactionCount + " Element Created " + element + " for " + container);
	}

	// ***
	// *** xRayElementUpdated
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xray.XRayController#xRayElementUpdated(XRayElement)
	 */
	public void xRayElementUpdated(XRayElement element) {
		transactionCount++;
		System.out.println(transactionCount + " Element Updated " + element);
	}

	// ***
	// *** xRayElementDeleted
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xray.XRayController#xRayElementDeleted(XRayElement, XRayElement)
	 */
	public void xRayElementDeleted(XRayElement container, XRayElement element) {
		transactionCount++;
		System.out.println(transactionCount + " Element Deleted " + element + " from " + container);
	}

	// ***
	// *** xRayAttributeCreated
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xray.XRayController#xRayAttributeCreated(XRayElement, KeyValuePair)
	 */
	public void xRayAttributeCreated(XRayElement element, KeyValuePair attribute) {
		// Keys starting with '_' return before the counter changes, so a skipped attribute leaves
		// no gap in the numbering. An empty key throws here.
		if (attribute.key.charAt(0) == '_') {
			return;
		}
		transactionCount++;
		System.out.println(transactionCount + " KeyValuePair Created " + attribute + " for " + element);
	}

	// ***
	// *** xRayAttributeUpdated
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xray.XRayController#xRayAttributeUpdated(XRayElement, KeyValuePair)
	 */
	public void xRayAttributeUpdated(XRayElement element, KeyValuePair attribute) {
		// Same rule as for created attributes: an update to a '_' key is neither counted nor
		// printed.
		if (attribute.key.charAt(0) == '_') {
			return;
		}
		transactionCount++;
		System.out.println(transactionCount + " KeyValuePair Updated " + attribute + " for " + element);
	}

	// ***
	// *** xRayAttributeDeleted
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xray.XRayController#xRayAttributeDeleted(XRayElement, KeyValuePair)
	 */
	public void xRayAttributeDeleted(XRayElement element, KeyValuePair attribute) {
		// Same rule again: a deleted '_' attribute is neither counted nor printed.
		if (attribute.key.charAt(0) == '_') {
			return;
		}
		transactionCount++;
		System.out.println(transactionCount + " KeyValuePair Dleted " + attribute + " for " + element);
	}

	/**
	 * @see org.belnofen.stone.soup.xray.XRayController#canCheckIn(XRayElement)
	 */
	public boolean canCheckIn(XRayElement element) {
		// With false for every element, no element counts as ready for check-in under this
		// controller.
		return false;
	}

	/**
	 * @see org.belnofen.stone.soup.xray.XRayController#canCheckOut(XRayElement)
	 */
	public boolean canCheckOut(XRayElement element) {
		return false;
	}

	/**
	 * @see org.belnofen.stone.soup.xray.XRayController#checkOut(XRayElement)
	 */
	public void checkOut(XRayElement element) {
	}

	/**
	 * @see org.belnofen.stone.soup.xray.XRayController#isReadOnly(XRayElement)
	 */
	public boolean isReadOnly(XRayElement element) {
		// Never reports an element as read only, whatever flag the element itself holds.
		return false;
	}

	/**
	 * @see org.belnofen.stone.soup.xray.XRayController#xRayElementWrapperCreated(XRayElement, XRayElementWrapper)
	 */
	public void xRayElementWrapperCreated(
		XRayElement container,
		XRayElementWrapper element) {
		// Wrapper events take numbers from the same counter, so they fall in sequence with plain
		// element events.
		transactionCount++;
		System.out.println(transactionCount + " Wrapper Element Created " + element + " for " + container);
	}

	/**
	 * @see org.belnofen.stone.soup.xray.XRayController#xRayElementWrapperDeleted(XRayElement, XRayElementWrapper)
	 */
	public void xRayElementWrapperDeleted(
		XRayElement container,
		XRayElementWrapper element) {
		transactionCount++;
		System.out.println(transactionCount + " Wrapper Element Deleted " + element + " for " + container);
	}

}
