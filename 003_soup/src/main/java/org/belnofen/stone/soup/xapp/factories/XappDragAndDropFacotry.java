/*
 * Builds drag-and-drop endpoints for an XappComponent: a drag source tied to a persister, and a
 * drop receiver that reports to a callback along with a command string. Both builders also take a
 * tag.
 */
package org.belnofen.stone.soup.xapp.factories;

import org.belnofen.stone.soup.xapp.XappPersister;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.dnd.XappDragSource;
import org.belnofen.stone.soup.xapp.dnd.XappDropReceiver;

public interface XappDragAndDropFacotry {

	XappDragSource buildXappDragSource(XappComponent xappComponent, XappPersister persister, String tag);

	XappDropReceiver buildXappDropReceiver(XappComponent xappComponent, XappReceiver scanCallBack, String command, String tag);
}
