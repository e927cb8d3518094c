/*
 * Makes a component a drop target that turns dropped data into XML messages for an XappReceiver.
 * Drag enter, over and exit do nothing, so only drop decides what is accepted. drop prefers the
 * XML flavor over a file list. It builds a "drop" element that carries the configured name and the
 * drop point, plus either the dropped element under a "node" child or one "file" child per dropped
 * entry. If an action is configured, a second "action" message follows.
 */
package org.belnofen.stone.soup.xapp.swing.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.List;

import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.dnd.XappDropReceiver;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappSwingDropReceiver implements DropTargetListener, XappDropReceiver {

	private XappReceiver receiver;
	private DropTarget dropTarget;
	private String name, action;

	public XappSwingDropReceiver(Component target, XappReceiver receiver, String name, String action) {
		this.receiver = receiver;
		this.name = name;
		this.action = action;
		// Building the DropTarget registers this listener with the component.
		this.dropTarget = new DropTarget(target, this);
	}

	public void dispose() {
		dropTarget.setActive(false);
		dropTarget = null;
		receiver = null;
		name = null;
	}

	public void dragEnter(DropTargetDragEvent dtde) {
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
	}

	@SuppressWarnings("unchecked")
	public void drop(DropTargetDropEvent dtde) {
		DataFlavor supportedFlavor = null;
		if (dtde.getTransferable().isDataFlavorSupported(XappSwingDragSource.xmlFlavor)) {
			supportedFlavor = XappSwingDragSource.xmlFlavor;
		}
		else if (dtde.getTransferable().isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			supportedFlavor = DataFlavor.javaFileListFlavor;
		}
		
		// Drops offering neither flavor are rejected.
		if (supportedFlavor == null) {
			dtde.rejectDrop();
			return;
		}
		
		boolean completed = false;
		try {
			// The drop is always accepted as a copy, whatever action the user chose.
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
		
			if (supportedFlavor.equals(XappSwingDragSource.xmlFlavor)) {
				XmlElement node = (XmlElement)dtde.getTransferable().getTransferData(XappSwingDragSource.xmlFlavor);
				XmlElement xList = new XmlElement("drop");
				xList.addAttribute("name", name);
				Point position = dtde.getLocation();
				// Coordinates are relative to the target component and are stored as text
				// attributes.
				xList.addAttribute("x", "" + position.x);
				xList.addAttribute("y", "" + position.y);
				xList.addChild("node").addChild(node);
				// Completion is reported before the receiver is called, so the drag source sees
				// success even if the receiver throws; completed stops the catch from reporting a
				// second time.
				dtde.dropComplete(true);
				completed = true;
				receiver.receiveXappData(xList);
				// The action message always comes after the drop message, and only when an action
				// was given.
				if (action != null) {
					XmlElement xAction = new XmlElement("action");
					xAction.addChild("drop").addValue(action);
					receiver.receiveXappData(xAction);
				}
			}
			else if (supportedFlavor.equals(DataFlavor.javaFileListFlavor)) {
				List list = (List)dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				XmlElement xList = new XmlElement("drop");
				xList.addAttribute("name", name);
				Point position = dtde.getLocation();
				xList.addAttribute("x", "" + position.x);
				xList.addAttribute("y", "" + position.y);
				for (int loop = 0; loop < list.size(); loop ++) {
					// For File entries, toString yields the file's path.
					String fileName = list.get(loop).toString();
					xList.addChild("file").addValue(fileName);
				}
				dtde.dropComplete(true);
				completed = true;
				receiver.receiveXappData(xList);
				if (action != null) {
					XmlElement xAction = new XmlElement("action");
					xAction.addChild("drop").addValue(action);
					receiver.receiveXappData(xAction);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// A failure before completion, for example while reading the data, reports the drop as
			// failed.
			if (!completed) {
				dtde.dropComplete(false);
			}
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public Component getDropTarget() {
		return dropTarget.getComponent();
	}

	/**
	 * The old target is switched off rather than reused, and a new one is attached to the given
	 * component.
	 */
	public void setDropTarget(Component target) {
		if (dropTarget != null) {
			dropTarget.setActive(false);
		}
		dropTarget = new DropTarget(target, this);
	}
}
