/*
 * Makes a component a drop target that turns drops into XML messages for an XappReceiver. A drop
 * is read as XmlElement data if possible, or else as a file list. The result is a drop element
 * carrying the receiver's name, the drop point, and either the dropped node or one file entry per
 * file. The drop is completed before the message is sent, followed by an optional action message.
 * dispose and setDropTarget switch off the current DropTarget.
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

public class XappSwingDropReceiver implements DropTargetListener, XappDropReceiver
{
	private XappReceiver receiver;
	private String name;
	/**
	 * When not null, this text is sent after each accepted drop, as the value of a drop child
	 * inside an action element.
	 */
	private String action;
	private DropTarget dropTarget;

	public XappSwingDropReceiver(Component target, XappReceiver receiver, String name, String action)
	{
		this.receiver = receiver;
		this.name = name;
		this.action = action;
		
		dropTarget = new DropTarget(target, this);
	}

	/**
	 * Switches off the target so no further drops arrive, then drops the references.
	 */
	public void dispose()
	{
		dropTarget.setActive(false);
		dropTarget = null;
		receiver = null;
		name = null;
	}
	
	public void dragEnter(DropTargetDragEvent dtde)
	{
	}

	public void dragExit(DropTargetEvent dte)
	{
	}

	public void dragOver(DropTargetDragEvent dtde)
	{
	}

	/**
	 * The XML flavor comes first: a drag from XappSwingDragSource offers both, and asking for XML
	 * hands over the element without writing the file.
	 */
	public void drop(DropTargetDropEvent dtde)
	{
		DataFlavor flavor = null;
		
		if (dtde.getTransferable().isDataFlavorSupported(XappSwingDragSource.xmlFlavor))
		{
			flavor = XappSwingDragSource.xmlFlavor;
		}
		else if (dtde.getTransferable().isDataFlavorSupported(DataFlavor.javaFileListFlavor))
		{
			flavor = DataFlavor.javaFileListFlavor;
		}
		
		// With neither flavor, the drop is rejected.
		if (flavor == null)
		{
			dtde.rejectDrop();
			return;
		}
		
		boolean completed = false;
		try
		{
			// Accepted as a copy, whatever action the source proposed.
			dtde.acceptDrop(DnDConstants.ACTION_COPY);

			if (flavor.equals(XappSwingDragSource.xmlFlavor))
			{
				// Retrieve the transfer data and set drop to completed
				
				XmlElement node = (XmlElement)dtde.getTransferable().getTransferData(XappSwingDragSource.xmlFlavor);
				
				XmlElement xList = new XmlElement("drop");
				xList.addAttribute("name", name);
				
				Point position = dtde.getLocation();
				
				// The drop point is in the target component's coordinates.
				xList.addAttribute("x", "" + position.x);
				xList.addAttribute("y", "" + position.y);

				xList.addChild("node").addChild(node);
				
				// Completion is signalled before the receiver runs, and completed stops the catch
				// block from reporting failure after that point.
				dtde.dropComplete(true);
				completed = true;

				receiver.receiveXappData(xList);
				
				if (action != null)
				{
					XmlElement xAction = new XmlElement("action");
					xAction.addChild("drop").addValue(action);
					receiver.receiveXappData(xAction);
				}
			}
			else if (flavor.equals(DataFlavor.javaFileListFlavor))
			{
				// Retrieve the transfer data and set drop to completed
				
				List list = (List)dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				
				XmlElement xList = new XmlElement("drop");
				xList.addAttribute("name", name);
				
				Point position = dtde.getLocation();
				
				xList.addAttribute("x", "" + position.x);
				xList.addAttribute("y", "" + position.y);

				for(int loop=0; loop<list.size(); loop++)
				{
					// toString of each list entry supplies the file's path.
					String fileName = list.get(loop).toString();
					
					xList.addChild("file").addValue(fileName);
				}
				
				dtde.dropComplete(true);
				completed = true;

				receiver.receiveXappData(xList);
				
				if (action != null)
				{
					XmlElement xAction = new XmlElement("action");
					xAction.addChild("drop").addValue(action);
					receiver.receiveXappData(xAction);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Failure is reported to the drag source only if the drop was not yet completed.
			if (!completed)
			{
				dtde.dropComplete(false);
			}
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}

	/**
	 * Returns the component the target is attached to, not the DropTarget.
	 */
	public Component getDropTarget()
	{
		return dropTarget.getComponent();
	}
	
	/**
	 * The receiver, name and action stay the same; only the component that takes drops changes.
	 */
	public void setDropTarget(Component target)
	{
		if (dropTarget != null)
		{
			dropTarget.setActive(false);
		}
		dropTarget = new DropTarget(target, this);
	}
}
