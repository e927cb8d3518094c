/*
 * Contract for tree nodes that carry an id, report to an XRayController, and announce element and
 * attribute creates, updates and deletes, with element overloads for both plain and wrapper
 * children.
 */
package org.belnofen.stone.soup.xray;

import org.belnofen.stone.soup.entity.KeyValuePair;

public interface XRay
	{
	public String getXRayId();
	public void setXRayId(String id);
	
	public void setXRayController(XRayController controller);
	
	public void notifyOfXRayCreateElement(XRayElement child);
	public void notifyOfXRayCreateElement(XRayElementWrapper child);
	public void notifyOfXRayUpdateElement();
	public void notifyOfXRayDeleteElement(XRayElement child);
	public void notifyOfXRayDeleteElement(XRayElementWrapper child);
	
	public void notifyOfXRayCreateAttribute(KeyValuePair attribute);
	public void notifyOfXRayUpdateAttribute(KeyValuePair attribute);
	public void notifyOfXRayDeleteAttribute(KeyValuePair attribute);
	}
