/*
 * Receives drag-and-drop onto one AWT component and passes the dropped files to an UploadApplet.
 * Only a file-list drop is accepted, as a copy. Each dropped entry becomes a path string, and the
 * whole array goes to receiveFileList. The drop is reported complete before that hand-off.
 */
package org.belnofen.stone.soup.wiki.upload.applet;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

public class AppletDropReceiver implements DropTargetListener
	{
	private UploadApplet receiver = null;
	private DropTarget dropTarget = null;
	
	public AppletDropReceiver(Component droppable, UploadApplet receiver)
		{
		this.receiver = receiver;
		// The DropTarget constructor attaches itself to the component and registers this listener,
		// so nothing else is needed to start receiving drops.
		dropTarget = new DropTarget(droppable, this);
		}
	
	/**
	 * Deactivating stops further callbacks, and the references are cleared so the applet and
	 * component can be released.
	 */
	public void dispose()
		{
		dropTarget.setActive(false);
		dropTarget = null;
		receiver = null;
		}
	
	/**
	 * The drag callbacks do nothing, so the accept or reject decision is made only in drop.
	 */
	public void dragEnter(DropTargetDragEvent dtde)
		{
		}

	public void dragExit(DropTargetEvent dte)
		{
		}

	public void dragOver(DropTargetDragEvent dtde)
		{
		}

	public void drop (DropTargetDropEvent dtde) 
		{
		DataFlavor fileDataFlavor = null;
		// Only file lists are handled; any other drop is rejected before acceptDrop is called.
		if (dtde.getTransferable().isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			fileDataFlavor = DataFlavor.javaFileListFlavor;

		if (fileDataFlavor == null)
			{
			dtde.rejectDrop();
			return;
			}

		// Set once dropComplete(true) has been sent, so an exception from receiveFileList does not
		// make the catch report the same drop a second time as failed.
		boolean completed = false;
		try 
			{
			// Ok, get the dropped object and try to figure out what it is
			dtde.acceptDrop(DnDConstants.ACTION_COPY);            
			Transferable tr = dtde.getTransferable();
			if (fileDataFlavor.equals(DataFlavor.javaFileListFlavor)) 
				{
				java.util.List list = (java.util.List) tr.getTransferData(DataFlavor.javaFileListFlavor);
				String filenames[] = new String[list.size()];
				for (int i = 0; i < list.size(); i++) 
					{
					Object obj = list.get(i);
					// For this flavor the list holds java.io.File objects, whose toString gives
					// the path.
					String filename = obj.toString();
					filenames[i] = filename;
					}
				dtde.dropComplete(true);
				completed = true;
				receiver.receiveFileList(filenames);
				return;
				}
			} 
		catch (Exception e) 
			{
			// the drop is reported as failed if it was not yet completed
			e.printStackTrace();
			if (!completed)
				dtde.dropComplete(false);
			}
		}

	public void dropActionChanged(DropTargetDragEvent dtde)
		{
		}

	public Component getDropTarget()
		{
		return dropTarget.getComponent();
		}

	public void setDropTarget(Component drop)
		{
		dropTarget = new DropTarget(drop, this);
		}
	}
