package org.belnofen.stone.soup.xapp.controller.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.swing.components.XSwingTree;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.junit.Test;

/**
 * The tree of an XML application: node labels from the view, and clicks sent to its receiver.
 */
public class XmlTreeViewTest
{
	private static XmlSchemaViewController view(String xml) throws Exception
	{
		return new XmlSchemaViewController(new File("."), XmlLoader.getStandardParser().parseDocument(xml));
	}

	@Test
	public void aLabelWhoseAttributesAreAbsentIsTheNodeName() throws Exception
	{
		XmlSchemaViewController view = view("<view><nodeView name=\"note\" viewName=\"@title\"/></view>");
		assertEquals("first", view.getNameForNode(XmlLoader.getStandardParser().parseDocument("<note title=\"first\"/>")));
		assertEquals("note", view.getNameForNode(XmlLoader.getStandardParser().parseDocument("<note/>")));
	}

	@Test
	public void aRemovedReceiverGetsNoMoreClicks() throws Exception
	{
		final XSwingTree tree = new XSwingTree(XmlLoader.getStandardParser().parseDocument("<notes/>"),
				view("<view><nodeView name=\"notes\" viewName=\"[NAME]\"/></view>"));
		final Vector received = new Vector();
		final XappReceiver receiver = data -> {
			received.addElement(data);
			return -1;
		};
		tree.addReceiver(receiver);
		SwingUtilities.invokeAndWait(() -> {
			Rectangle row = tree.getRowBounds(0);
			MouseEvent click = new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, row.x + 2, row.y + 2, 1, false, MouseEvent.BUTTON1);
			tree.dispatchEvent(click);
			tree.removeReceiver(receiver);
			tree.dispatchEvent(click);
		});
		assertEquals(1, received.size());
		assertEquals("treeAction", ((XmlElement) received.elementAt(0)).getName());
	}

	@Test
	public void aSnapshotOfATreeThatIsNotRepaintedIsTaken() throws Exception
	{
		XSwingTree tree = new XSwingTree(XmlLoader.getStandardParser().parseDocument("<notes/>"),
				view("<view><nodeView name=\"notes\" viewName=\"[NAME]\"/></view>"));
		tree.setSize(120, 40);
		Image shot = tree.getSnapshot();
		assertNotNull(shot);
		assertEquals(120, shot.getWidth(null));
	}
}
