/*
 * Holds an AWT drop-target component and handles drop events delivered to it.
 */
package org.belnofen.stone.soup.xapp.dnd;

import java.awt.Component;
import java.awt.dnd.DropTargetDropEvent;

public interface XappDropReceiver {

	Component getDropTarget();

	void setDropTarget(Component dropTarget);

	void drop(DropTargetDropEvent dropEvent);
}
