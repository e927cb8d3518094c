/*
 * Implements XRayController as a controller that permits nothing and reacts to nothing: every
 * check-in, check-out and read-only query answers false, and all change notifications for
 * attributes, elements and element wrappers are ignored. Because isReadOnly also answers false, an
 * element handled by it counts as editable even though neither check-in nor check-out is allowed.
 */
package org.belnofen.stone.soup.xray.session;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.xray.XRayController;
import org.belnofen.stone.soup.xray.XRayElement;
import org.belnofen.stone.soup.xray.XRayElementWrapper;

public class XRayControllerIn
    implements XRayController
{
    public boolean canCheckIn( XRayElement element )
    {
        return false;
    }

    public boolean canCheckOut( XRayElement element )
    {
        return false;
    }

    /**
     * Takes no action, so calling it leaves the element exactly as it was, whatever canCheckOut
     * reported.
     */
    public void checkOut( XRayElement element )
    {
    }

    public boolean isReadOnly( XRayElement element )
    {
        return false;
    }

    public void xRayAttributeCreated( XRayElement element, KeyValuePair newAttribute )
    {
    }

    public void xRayAttributeDeleted( XRayElement element, KeyValuePair oldAttribute )
    {
    }

    public void xRayAttributeUpdated( XRayElement element, KeyValuePair attribute )
    {
    }

    public void xRayElementCreated( XRayElement parent, XRayElement newChild )
    {
    }

    public void xRayElementDeleted( XRayElement parent, XRayElement oldChild )
    {
    }

    public void xRayElementUpdated( XRayElement element )
    {
    }

    public void xRayElementWrapperCreated( XRayElement parent, XRayElementWrapper newChild )
    {
    }

    public void xRayElementWrapperDeleted( XRayElement parent, XRayElementWrapper oldChild )
    {
    }
}
