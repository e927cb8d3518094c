/*
 * Turns a Swing component into a drag source whose payload is XML. The constructor registers a
 * gesture recognizer with the default DragSource. On a gesture, DGListener takes the element under
 * the drag origin from an XTree, or else the persister's whole data, pairs it with a File built
 * from the stored name in a FileSelection, and starts the drag. The file is written only when a
 * drop target asks for a file, string or plain-text flavor. The XML flavor returns the element
 * itself.
 */
package org.belnofen.stone.soup.xapp.swing.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.io.File;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.XappPersister;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.dnd.XappDragSource;
import org.belnofen.stone.soup.xml.XmlElement;

/*
 * The FileSelection is the payload for transferring data through the drag operation.
 * It stores the File named by the drag source and the dragged XmlElement, and offers
 * them as a file list, a String, an InputStream on that String, or the XmlElement itself.
 */

public class XappSwingDragSource implements XappDragSource
{
	/**
	 * Shared with XappSwingDropReceiver, which checks for this flavor first.
	 */
	public static final DataFlavor xmlFlavor = new DataFlavor(XmlElement.class, "XmlElement");

	/**
	 * Extends Vector and holds the file at index 0, so the file-list flavor can return the
	 * selection itself as the List.
	 */
	public class FileSelection extends Vector implements Transferable
	{
		private XmlElement node;
		
		// indices of the DataFlavors we support
		static final int FILE = 0;
		/**
		 * FILE also serves as the Vector index of the stored file.
		 */
		static final int STRING = 1;
		static final int PLAIN = 2;
		static final int XML = 3;

		DataFlavor[] flavors =
		{
			DataFlavor.javaFileListFlavor,
			DataFlavor.stringFlavor,
			DataFlavor.plainTextFlavor,
			xmlFlavor
		};

		public FileSelection(File file, XmlElement node)
		{
			addElement(file);
			
			this.node = node;
		}

		public void buildFile()
		{
			// Writes the XML to the file's absolute path. Each file, string or plain-text request
			// rewrites it.
			FileHelper.buildFile(((File)elementAt(FILE)).getAbsolutePath(), node.toXml(true, false));
		}
		
		public synchronized DataFlavor[] getTransferDataFlavors()
		{
			return flavors;
		}

		/**
		 * True only for the four flavors listed in flavors.
		 */
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			boolean b = false;

			b |= flavor.equals(flavors[FILE]);
			b |= flavor.equals(flavors[STRING]);
			b |= flavor.equals(flavors[PLAIN]);
			b |= flavor.equals(flavors[XML]);

			return b;
		}

		public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			// The file is written first, so a receiver reading the list finds the XML already on
			// disk.
			if (flavor.equals(flavors[FILE]))
			{
				buildFile();
				
				return this;
			}

			// plainTextFlavor is served as an InputStream over the path, not over the XML.
			if (flavor.equals(flavors[PLAIN]))
			{
				buildFile();

				return new ByteArrayInputStream(((File)elementAt(FILE)).getAbsolutePath().getBytes("unicode"));
			}

			if (flavor.equals(flavors[STRING]))
			{
				buildFile();

				return ((File)elementAt(FILE)).getAbsolutePath();
			}

			if (flavor.equals(flavors[XML]))
			{
				return node;
			}

			throw new UnsupportedFlavorException(flavor);
		}
	}

	// the DragSource itself
	private DragSource dragSource;
	/**
	 * name becomes the file name of the payload, and source supplies the XML.
	 */
	private DGListener dgListener = new DGListener();
	private String name;
	private XappPersister source;

	// a little class implementing a DragSourceListener 
	public class DSListener implements DragSourceListener
	{
		public void dragDropEnd(DragSourceDropEvent dsde)
		{
		}

		public void dragEnter(DragSourceDragEvent dsde)
		{
			// Shows the copy cursor over a target and the no-drop cursor after leaving it.
			dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
		}

		public void dragExit(DragSourceEvent dse)
		{
			dse.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
		}

		public void dragOver(DragSourceDragEvent dsde)
		{
		}

		public void dropActionChanged(DragSourceDragEvent dsde)
		{
		}
	}

	// a little class implementing a DragGestureListener 
	public class DGListener implements DragGestureListener
	{
		/**
		 * Any exception while gathering data is shown and the drag is not started.
		 */
		public void dragGestureRecognized(DragGestureEvent dge)
		{
			File temp = null;
			XmlElement data = null;

			try
			{
				temp = new File(name);
				
				if (source instanceof XTree)
				{
					XTree xTree = (XTree)source;
					
					Point fromPoint = dge.getDragOrigin();
					
					data = xTree.getElementAt(fromPoint.x, fromPoint.y);
				} 
				// Covers a non-tree source and a tree position with no element: both fall back to
				// the source's full data.
				if (data == null) 
				{
					data = source.getData();
				}
			} 
			catch (Exception e)
			{
				XappRootApplication.displayException(e);
				
				return;
			}

			FileSelection selectionData = new FileSelection(temp, data);
			// The drag starts with the move cursor, though the recognizer was set up for copy or
			// move.
			dge.startDrag(DragSource.DefaultMoveDrop, selectionData);
		}
	}

	/**
	 * source is the component that detects the gesture, and sender supplies the dragged data.
	 */
	public XappSwingDragSource(Component source, XappPersister sender, String name)
	{
		dragSource = DragSource.getDefaultDragSource();
		dragSource.createDefaultDragGestureRecognizer(source, DnDConstants.ACTION_COPY_OR_MOVE, dgListener);

		this.source = sender;
		this.name = name;
	}
}
