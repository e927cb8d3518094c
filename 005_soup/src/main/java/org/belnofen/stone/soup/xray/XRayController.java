/*
 * Receives change events from XRay nodes. Each element or attribute callback passes the parent
 * node and the changed child or attribute, except xRayElementUpdated, which passes only the
 * changed element. The remaining methods answer check-in, check-out and read-only queries for an
 * element, plus a checkOut request.
 */
package org.belnofen.stone.soup.xray;

import org.belnofen.stone.soup.entity.KeyValuePair;

public interface XRayController
	{
	public void xRayElementCreated(XRayElement parent, XRayElement child);
	public void xRayElementUpdated(XRayElement element);
	public void xRayElementDeleted(XRayElement parent, XRayElement child);

	public void xRayElementWrapperCreated(XRayElement parent, XRayElementWrapper child);
	public void xRayElementWrapperDeleted(XRayElement parent, XRayElementWrapper child);

	public void xRayAttributeCreated(XRayElement parent, KeyValuePair attribute);
	public void xRayAttributeUpdated(XRayElement parent, KeyValuePair attribute);
	public void xRayAttributeDeleted(XRayElement parent, KeyValuePair attribute);

	public boolean canCheckIn(XRayElement element);
	public boolean canCheckOut(XRayElement element);
	public boolean isReadOnly(XRayElement element);
	
	public void checkOut(XRayElement element);
	}
