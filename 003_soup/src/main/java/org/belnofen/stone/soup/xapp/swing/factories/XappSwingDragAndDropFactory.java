/*
 * Supplies the Swing versions of drag sources and drop receivers, casting each XappComponent to an
 * AWT Component and handing it to the matching class.
 */
package org.belnofen.stone.soup.xapp.swing.factories;

import java.awt.Component;

import org.belnofen.stone.soup.xapp.XappPersister;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.dnd.XappDragSource;
import org.belnofen.stone.soup.xapp.dnd.XappDropReceiver;
import org.belnofen.stone.soup.xapp.factories.XappDragAndDropFacotry;
import org.belnofen.stone.soup.xapp.swing.dnd.XappSwingDragSource;
import org.belnofen.stone.soup.xapp.swing.dnd.XappSwingDropReceiver;

public class XappSwingDragAndDropFactory implements XappDragAndDropFacotry {

	public XappDragSource buildXappDragSource(XappComponent source, XappPersister sender, String name) {
		// The cast throws ClassCastException unless the component is also an AWT Component.
		return new XappSwingDragSource((Component)source, sender, name);
	}

	public XappDropReceiver buildXappDropReceiver(XappComponent target, XappReceiver receiver, String name, String action) {
		return new XappSwingDropReceiver((Component)target, receiver, name, action);
	}
}
