/*
 * Turns drops on a Swing component into XML messages for an XappReceiver. The constructor attaches
 * a DropTarget with this object as its listener. drop() prefers the XML flavor over a file list
 * and builds a "drop" element holding this receiver's name and the drop point. It passes that
 * element on, then sends an "action" element when an action name was given. dispose and
 * setDropTarget deactivate the current DropTarget so its component stops calling back here.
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
	private DropTarget dropTarget;
	private XappReceiver receiver;
	private String name;
	private String action;
	
	public XappSwingDropReceiver (Component dropTarget, XappReceiver receiver, String name, String action)
		{
		this.receiver = receiver;
		this.name = name;
		this.action = action;
		this.dropTarget = new DropTarget(dropTarget, this);
		}
	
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

	public void drop(DropTargetDropEvent dtde)
		{
		DataFlavor oFlavor = null;

		// XML is checked first, so a drag from XappSwingDragSource, which offers both flavors,
		// delivers its node directly instead of a written file.
		if (dtde.getTransferable().isDataFlavorSupported(XappSwingDragSource.xmlFlavor))
			{
			oFlavor = XappSwingDragSource.xmlFlavor;
			}
		else if (dtde.getTransferable().isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			{
			oFlavor = DataFlavor.javaFileListFlavor;
			}

		if (oFlavor == null)
			{
			dtde.rejectDrop();
			return;
			}

		boolean bCompleted = false;
		try
			{
			// AWT requires the drop to be accepted before its transfer data is read.
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			if (oFlavor.equals(XappSwingDragSource.xmlFlavor))
				{
				XmlElement oElement = (XmlElement)dtde.getTransferable().getTransferData(XappSwingDragSource.xmlFlavor);
				// For a drop at 10,20 the result is a drop element with the name, x="10" and
				// y="20", plus a node child wrapping the dragged element.
				XmlElement oData = new XmlElement("drop");
				oData.addAttribute("name", name);
				Point oPoint = dtde.getLocation();
				oData.addAttribute("x", "" + oPoint.x);
				oData.addAttribute("y", "" + oPoint.y);
				XmlElement oNode = oData.addChild("node");
				oNode.addChild(oElement);
				// Completion is signalled before the receiver runs, and bCompleted records it so
				// an exception from the receiver does not then report the drop as failed.
				dtde.dropComplete(true);
				bCompleted = true;
				receiver.receiveXappData(oData);
				if (action != null)
					{
					XmlElement oAction = new XmlElement("action");
					oAction.addChild("drop").addValue(action);
					receiver.receiveXappData(oAction);
					}
				}
			else if (oFlavor.equals(DataFlavor.javaFileListFlavor))
				{
				@SuppressWarnings("rawtypes")
				List oList = (List)dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				XmlElement oData = new XmlElement("drop");
				oData.addAttribute("name", name);
				Point oPoint = dtde.getLocation();
				oData.addAttribute("x", "" + oPoint.x);
				oData.addAttribute("y", "" + oPoint.y);
				for (int i=0; i < oList.size(); i++)
					{
					// Each list entry becomes a file child holding its toString(), which for File
					// entries is the path.
					String sFilename = oList.get(i).toString();
					oData.addChild("file").addValue(sFilename);
					}
				dtde.dropComplete(true);
				bCompleted = true;
				receiver.receiveXappData(oData);
				if (action != null)
					{
					XmlElement oAction = new XmlElement("action");
					oAction.addChild("drop").addValue(action);
					receiver.receiveXappData(oAction);
					}
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			if (!bCompleted) dtde.dropComplete(false);
			}
		}

	public void dropActionChanged(DropTargetDragEvent dtde)
		{
		}

	public Component getDropTarget()
		{
		return dropTarget.getComponent();
		}

	public void setDropTarget(Component component)
		{
		// Deactivating first keeps the previous component from still sending drops to this
		// listener.
		if (dropTarget != null) dropTarget.setActive(false);
		dropTarget = new DropTarget(component, this);
		}
	}
