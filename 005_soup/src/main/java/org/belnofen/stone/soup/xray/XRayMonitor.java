/*
 * Prints a numbered line to standard output for each change reported to this controller, so the
 * order of element, wrapper and attribute changes can be followed in the console. One counter is
 * shared by all the event methods, and it only advances when a line is printed. The check-in,
 * check-out and read-only queries always answer false, and checkOut does nothing.
 */
package org.belnofen.stone.soup.xray;

import org.belnofen.stone.soup.entity.KeyValuePair;

public class XRayMonitor
		implements XRayController
{
	/**
	 * Running count of printed events; the first event printed is numbered 1.
	 */
	private int	transactionCount	= 0;

	public void xRayElementCreated(XRayElement parent, XRayElement newChild)
	{
		transactionCount++;
		System.out.println(transactionCount + " Element Created " + newChild + " for " + parent);
	}

	public void xRayElementUpdated(XRayElement element)
	{
		transactionCount++;
		System.out.println(transactionCount + " Element Updated " + element);
	}

	public void xRayElementDeleted(XRayElement parent, XRayElement oldChild)
	{
		transactionCount++;
		System.out.println(transactionCount + " Element Deleted " + oldChild + " from " + parent);
	}

	public void xRayAttributeCreated(XRayElement element, KeyValuePair newAttribute)
	{
		// Attributes whose key starts with an underscore are skipped before counting, so they
		// leave no gap in the numbering; an empty key makes charAt(0) throw
		// StringIndexOutOfBoundsException.
		if (newAttribute.key.charAt(0) == '_')
			return;
		transactionCount++;
		System.out.println(transactionCount + " KeyValuePair Created " + newAttribute + " for " + element);
	}

	public void xRayAttributeUpdated(XRayElement element, KeyValuePair attribute)
	{
		if (attribute.key.charAt(0) == '_')
			return;
		transactionCount++;
		System.out.println(transactionCount + " KeyValuePair Updated " + attribute + " for " + element);
	}

	public void xRayAttributeDeleted(XRayElement element, KeyValuePair oldKeyValuePair)
	{
		if (oldKeyValuePair.key.charAt(0) == '_')
			return;
		transactionCount++;
		System.out.println(transactionCount + " KeyValuePair Dleted " + oldKeyValuePair + " for " + element);
	}

	public void xRayElementWrapperCreated(XRayElement parent, XRayElementWrapper newChild)
	{
		transactionCount++;
		System.out.println(transactionCount + " Wrapper Element Created " + newChild + " for " + parent);
	}

	public void xRayElementWrapperDeleted(XRayElement parent, XRayElementWrapper oldChild)
	{
		transactionCount++;
		System.out.println(transactionCount + " Wrapper Element Deleted " + oldChild + " for " + parent);

	}

	/**
	 * This monitor never allows check-in or check-out and never marks an element read-only, so it
	 * only observes and blocks nothing.
	 */
	public boolean canCheckIn(XRayElement element)
	{
		return false;
	}

	public boolean canCheckOut(XRayElement element)
	{
		return false;
	}

	public void checkOut(XRayElement element)
	{
	}

	public boolean isReadOnly(XRayElement element)
	{
		return false;
	}
}
