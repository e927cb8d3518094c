/*
 * A controller that takes no action: it ignores every element, wrapper and attribute change, and
 * each query returns false. An X-ray node given this controller may still call it, but no state is
 * kept and nothing is printed.
 */
package org.belnofen.stone.soup.xray.session;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.xray.XRayController;
import org.belnofen.stone.soup.xray.XRayElement;
import org.belnofen.stone.soup.xray.XRayElementWrapper;

public class XRayControllerIn
		implements XRayController
{
	/**
	 * Returning false from both check queries and from isReadOnly means this controller never
	 * permits check-in or check-out and never marks an element read-only.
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

	/**
	 * All the change notifications below have empty bodies, so any change reported here is
	 * dropped.
	 */
	public void xRayAttributeCreated(XRayElement element, KeyValuePair newAttribute)
	{
	}

	public void xRayAttributeDeleted(XRayElement element, KeyValuePair oldAttribute)
	{
	}

	public void xRayAttributeUpdated(XRayElement element, KeyValuePair attribute)
	{
	}

	public void xRayElementCreated(XRayElement parent, XRayElement newChild)
	{
	}

	public void xRayElementDeleted(XRayElement parent, XRayElement oldChild)
	{
	}

	public void xRayElementUpdated(XRayElement element)
	{
	}

	public void xRayElementWrapperCreated(XRayElement parent, XRayElementWrapper newChild)
	{
	}

	public void xRayElementWrapperDeleted(XRayElement parent, XRayElementWrapper oldChild)
	{
	}

}
