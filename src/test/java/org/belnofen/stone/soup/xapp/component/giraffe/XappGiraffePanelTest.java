package org.belnofen.stone.soup.xapp.component.giraffe;

import static org.belnofen.stone.soup.xapp.XappTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.application.start.StartXappApplication;
import org.belnofen.stone.soup.xapp.containers.tabs.XappTabs;
import org.belnofen.stone.soup.xapp.plugin.tabs.XappTabsPlugin;
import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.belnofen.stone.soup.xml.XmlElement;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A grfxML document dropped on a tab of a running Xapp application, shown in an XappGiraffePanel.
 */
public class XappGiraffePanelTest
{
	private static PluginTestSupport		support	= new PluginTestSupport();
	private static JTabbedPane				tabs;
	private static XappGiraffePanel			panel;

	/**
	 * One application for the class: host.xml with the tabs plugin.
	 */
	@BeforeClass
	public static void drop() throws Exception
	{
		support.keep();
		panel = dropped();
	}

	@AfterClass
	public static void restore() throws Exception
	{
		support.restore();
	}

	private static Component dropTarget(Component component)
	{
		if (component.getDropTarget() != null)
		{
			return component;
		}
		if (component instanceof java.awt.Container)
		{
			for (Component child : ((java.awt.Container) component).getComponents())
			{
				Component found = dropTarget(child);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Starts an application with the tabs plugin, has the plugin add the tab "Drawing" and drops
	 * show.grfxml on it.
	 */
	private static XappGiraffePanel dropped() throws Exception
	{
		File page = new File(XappGiraffePanelTest.class.getResource("/org/belnofen/stone/soup/grfxML/ui/show.grfxml").toURI());
		File host = new File(XappGiraffePanelTest.class.getResource("host.xml").toURI());
		StartXappApplication application = new StartXappApplication(host.getPath());
		JFrame frame = (JFrame) application.getFrame();
		XappTabsPlugin plugin = (XappTabsPlugin) application.getPluginStore().getPlugin("Tabs");
		SwingUtilities.invokeAndWait(() -> plugin.addTab(new String[] { "addTab", "Drawing" }));
		tabs = find(frame.getContentPane(), JTabbedPane.class, null);
		waitFor(() -> tabs.indexOfTab("Drawing") >= 0);

		Component target = dropTarget(tabs.getComponentAt(tabs.indexOfTab("Drawing")));
		DropTargetDropEvent event = new DropTargetDropEvent(target.getDropTarget().getDropTargetContext(), new Point(5, 5),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY)
		{
			public Transferable getTransferable()
			{
				return new Transferable()
				{
					public DataFlavor[] getTransferDataFlavors()
					{
						return new DataFlavor[] { DataFlavor.javaFileListFlavor };
					}

					public boolean isDataFlavorSupported(DataFlavor flavor)
					{
						return DataFlavor.javaFileListFlavor.equals(flavor);
					}

					public Object getTransferData(DataFlavor flavor)
					{
						return Collections.singletonList(page);
					}
				};
			}

			public void acceptDrop(int action)
			{
			}

			public void dropComplete(boolean success)
			{
			}
		};
		SwingUtilities.invokeAndWait(() -> target.getDropTarget().drop(event));

		XappGiraffePanel panel = showing(XappGiraffePanel.class);
		// shown once the blue box is drawn
		waitFor(() -> {
			BufferedImage shot = (BufferedImage) panel.getSnapshot();
			return shot != null && shot.getRGB(170, 120) != panel.getBackground().getRGB();
		});
		return panel;
	}

	@Test
	public void aDroppedDocumentIsShownInTheTab() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Drawing")));
		BufferedImage shot = (BufferedImage) panel.getSnapshot();
		int blank = panel.getBackground().getRGB();
		// the blue box and the green anchor are drawn; the rest is blank
		assertNotEquals(blank, shot.getRGB(170, 120));
		assertNotEquals(blank, shot.getRGB(260, 30));
		assertEquals(blank, shot.getRGB(120, 190));
	}

	@Test
	public void aPanelBuiltFromTheDataOfAnotherHasItsValues() throws Exception
	{
		XmlElement saved = panel.getData();
		assertEquals("150", saved.getElementByName("boxAt.x").getValue());
		saved.getElementByName("boxAt.x").setValue("20");

		XappTabs xappTabs = (XappTabs) XappRootApplication.getComponent("tabs");
		XappGiraffePanel copy = (XappGiraffePanel) XappRootApplication.getComponentFactory().buildXappComponent(
				xappTabs.getTab("Copy"), saved, "tabs", XappRootApplication.getComponentStore());
		XmlElement copied = copy.getData();
		assertEquals(saved.getAttributeValueByName("file"), copied.getAttributeValueByName("file"));
		assertEquals("20", copied.getElementByName("boxAt.x").getValue());
		assertEquals("100", copied.getElementByName("boxAt.y").getValue());
	}
}
