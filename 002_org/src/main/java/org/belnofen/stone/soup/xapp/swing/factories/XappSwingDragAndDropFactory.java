/*
 * Swing version of the drag-and-drop factory. Each method casts the given XappComponent to an AWT
 * Component, which throws ClassCastException for anything else, and wraps it in the matching Swing
 * drag source or drop receiver.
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

public class XappSwingDragAndDropFactory implements XappDragAndDropFacotry
	{
	public XappDragSource buildXappDragSource(XappComponent dragSource, XappPersister source, String name)
		{
		return new XappSwingDragSource((Component)dragSource, source, name);
		}

		
	public XappDropReceiver buildXappDropReceiver(XappComponent dropTarget, XappReceiver receiver, String name, String action)
		{
		return new XappSwingDropReceiver((Component)dropTarget, receiver, name, action);
		}
	}
