/*
 * Lets a Swing component start drags that carry an XML node from an XappPersister, offered as the
 * node itself or as a file written on demand. The constructor registers a gesture recognizer on
 * the component with DGListener. When a drag starts, that listener picks the tree element under
 * the pointer, or else the persister's whole data. It wraps the node with a File built from the
 * name field in a FileSelection. FileSelection writes the node to that file only when a file list,
 * string or plain-text flavor is requested; the XML flavor hands over the node unchanged.
 */
package org.belnofen.stone.soup.xapp.swing.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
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

public class XappSwingDragSource implements XappDragSource
	{
	public class DGListener implements DragGestureListener
		{
		/**
		 * The drag origin is in the component's coordinates, which is what XTree.getElementAt
		 * receives; a null node from either a non-tree source or a miss falls back to the
		 * persister's full data.
		 */
		public void dragGestureRecognized(DragGestureEvent evt)
			{
			File file;
			XmlElement node = null;

			try 
				{
				file = new File(name);
				if (source instanceof XTree)
					{
					XTree oTree = (XTree)source;
					Point oPoint = evt.getDragOrigin();
					node = oTree.getElementAt(oPoint.x, oPoint.y);
					}
				if (node == null) node = source.getData();
				}
			catch (Exception e)
				{
				// Any failure while making the File or finding the node is shown to the user, and
				// no drag is started.
				XappRootApplication.displayException(e);
				return;
				}
			FileSelection selection = new FileSelection(file, node);
			// DefaultMoveDrop only sets the starting cursor; the actions allowed are the ones the
			// recognizer was created with.
			evt.startDrag(DragSource.DefaultMoveDrop, selection);
			}
		}

	public class DSListener implements DragSourceListener
		{
		public void dragDropEnd (DragSourceDropEvent evt)
			{
			}
		
		/**
		 * Switches the cursor to copy-drop while over a drop target and back to no-drop on leaving
		 * it.
		 */
		public void dragEnter (DragSourceDragEvent evt)
			{
			evt.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
			}
		
		public void dragExit (DragSourceEvent evt)
			{
			evt.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
			}

		public void dragOver (DragSourceDragEvent evt)
			{
			}
		
		public void dropActionChanged (DragSourceDragEvent evt)
			{
			}
		}

	/**
	 * Returning the Vector itself serves javaFileListFlavor, since its single File element is the
	 * list a file-list receiver reads.
	 */
	public class FileSelection extends Vector<File> implements Transferable 
		{
		/**
		 * Positions in flavors; isDataFlavorSupported and getTransferData both depend on this
		 * order matching the array below.
		 */
		static final int FILE   = 0;
		static final int STRING = 1;
		static final int PLAIN  = 2;
		static final int XML    = 3;
		
		DataFlavor[] flavors =
			{
			DataFlavor.javaFileListFlavor,
			DataFlavor.stringFlavor,
			DataFlavor.plainTextFlavor,
			xmlFlavor
			};
		
		private XmlElement node;

		public FileSelection (File file, XmlElement node) 
			{
			super();
			addElement(file);
			this.node = node;
			}

		
		public void buildFile ()
			{
			// Rewrites the file with the node's XML every time a file-based flavor is fetched, so
			// the file reflects the node at drop time.
			FileHelper.buildFile(firstElement().getAbsolutePath(), node.toXml(true, false));
			}
		
		public synchronized DataFlavor[] getTransferDataFlavors() 
			{
			return flavors;
			}
		
		public boolean isDataFlavorSupported (DataFlavor flavor)
			{
			return (false 
					|| flavor.equals(flavors[FILE])
					|| flavor.equals(flavors[STRING])
					|| flavor.equals(flavors[PLAIN])
					|| flavor.equals(flavors[XML])
					);
			}
		
		public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException 
			{
			if (flavor.equals(flavors[FILE]))
				{
				buildFile();
				return this;
				}

			if (flavor.equals(flavors[PLAIN])) 
				{
				buildFile();
				// The plain-text flavor gets the file path as a byte stream in the "unicode"
				// charset, after the file has been written.
				return new ByteArrayInputStream(firstElement().getAbsolutePath().getBytes("unicode"));
				}

			if (flavor.equals(flavors[STRING]))
				{
				buildFile();
				return firstElement().getAbsolutePath();
				}

			// No file is written for the XML flavor, so a receiver that asks for it first, as
			// XappSwingDropReceiver does, never touches the disk.
			if (flavor.equals(flavors[XML])) return node;
			throw new UnsupportedFlavorException(flavor);
			}

			
		}


	public final static DataFlavor xmlFlavor = new DataFlavor(XmlElement.class, "XmlElement");
	
	private DragSource	dragSource;
	private DGListener	dgListener = new DGListener();
	private XappPersister	source;
	private String		name;

	
	public XappSwingDragSource (Component dragSource, XappPersister source, String name)
		{
		super();
		this.dragSource = DragSource.getDefaultDragSource();
		// 3 equals DnDConstants.ACTION_COPY_OR_MOVE, so both copy and move gestures start a drag.
		this.dragSource.createDefaultDragGestureRecognizer(dragSource, 3, dgListener);
		this.source = source;
		this.name = name;
		}
	}
