/*
 * Makes a Swing component a drag source whose payload is one XML element, offered as a file list,
 * a path string, a path byte stream or the element itself. The constructor hooks DGListener to the
 * default gesture recognizer on the component. When a drag gesture is seen, the listener picks the
 * element and starts the drag with a FileSelection that pairs it with a File named by name. Every
 * file-based flavor first writes the element's XML to that file and then hands over the path,
 * while the XML flavor returns the element without touching disk.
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

public class XappSwingDragSource implements XappDragSource {

	private DragSource dragSource;
	private String name;
	private XappPersister source;
	private DGListener dgListener = new DGListener();

	/**
	 * The drop receiver checks for this flavor before the file list flavor, so drops between these
	 * components get the element directly.
	 */
	public static final DataFlavor xmlFlavor = new DataFlavor(XmlElement.class, "XmlElement");

	public XappSwingDragSource(Component source, XappPersister sender, String name) {
		dragSource = DragSource.getDefaultDragSource();
		// The dgListener field is set in its declaration, which runs before this body, so the
		// recognizer never receives null.
		dragSource.createDefaultDragGestureRecognizer(source, DnDConstants.ACTION_COPY_OR_MOVE, dgListener);
		this.source = sender;
		this.name = name;
	}

	/**
	 * Extends Vector so the object itself can be returned as the file list value; it always holds
	 * one File, at index 0.
	 */
	public class FileSelection extends Vector implements Transferable {
		private XmlElement node;

		/**
		 * Positions in flavors; they must stay in the same order as the array below.
		 */
		static final int FILE 	= 0;
		static final int STRING	= 1;
		static final int PLAIN	= 2;
		static final int XML 	= 3;
		DataFlavor flavors[] = {
			DataFlavor.javaFileListFlavor,
			DataFlavor.stringFlavor,
			DataFlavor.plainTextFlavor,
			xmlFlavor
		};

		public FileSelection(File file, XmlElement node) {
			addElement(file);
			this.node = node;
		}

		/**
		 * Writes the element's XML to the file's absolute path, so whoever reads the path sees the
		 * current content.
		 */
		public void buildFile() {
			FileHelper.buildFile(((File) elementAt(0)).getAbsolutePath(), node.toXml(true, false));
		}

		public synchronized DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			boolean	supported = false;
			supported |= flavor.equals(flavors[FILE]);
			supported |= flavor.equals(flavors[STRING]);
			supported |= flavor.equals(flavors[PLAIN]);
			supported |= flavor.equals(flavors[XML]);
			return supported;
		}

		/**
		 * Each path-based flavor rewrites the file on every call.
		 */
		public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (flavor.equals(flavors[FILE])) {
				buildFile();
				return this;
			} 
			else if (flavor.equals(flavors[PLAIN])) {
				buildFile();
				// The path is encoded with the charset named "unicode", which Java treats as an
				// alias of UTF-16.
				return new ByteArrayInputStream (((File) elementAt(0)).getAbsolutePath().getBytes("unicode"));
			}
			else if (flavor.equals(flavors[STRING])) {
				buildFile();
				return ((File) elementAt(0)).getAbsolutePath();
			}
			else if (flavor.equals(flavors[XML])) {
				return node;
			} 
			else throw new UnsupportedFlavorException(flavor);
		}
	}

	public class DSListener implements DragSourceListener {
		public void dragDropEnd(DragSourceDropEvent dsde) {
			return;
		}
		public void dragEnter(DragSourceDragEvent dsde) {
			dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
		}
		public void dragExit(DragSourceEvent dse) {
			dse.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
		}
		public void dragOver(DragSourceDragEvent dsde) {
			return;
		}
		public void dropActionChanged(DragSourceDragEvent dsde) {
			return;
		}
	}

	public class DGListener implements DragGestureListener {

		public void dragGestureRecognized(DragGestureEvent dge) {
			File temp = null; XmlElement data = null;
			try {
				// A relative name resolves against the working directory.
				temp = new File(name);
				if (source instanceof XTree) {
					XTree xTree = (XTree)source;
					Point fromPoint = dge.getDragOrigin();
					// For a tree, the element under the point where the drag began is used; if
					// there is none there, the persister's whole data is used instead.
					data = xTree.getElementAt(fromPoint.x, fromPoint.y);
				} 
				if (data == null) { 
					data = source.getData(); 
				}
			}
			catch (Exception e) {
				XappRootApplication.displayException(e);
				return;
			}

			FileSelection selectionData = new FileSelection(temp, data);
			dge.startDrag(DragSource.DefaultMoveDrop, selectionData);
		}
	}
}
