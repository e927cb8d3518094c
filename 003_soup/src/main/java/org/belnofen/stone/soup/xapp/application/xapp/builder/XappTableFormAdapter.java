/*
 * Builds the attribute form for a table node and keeps a preview of a table definition in one
 * shared frame. buildView, which the other builder adapters also call, creates the frame on first
 * use and reuses it later. Each call replaces the frame's form with one built from a clone of the
 * given element, carries over the previous form's data, and attaches a receiver that shows
 * received data as XML in a source console.
 */
package org.belnofen.stone.soup.xapp.application.xapp.builder;

import org.belnofen.stone.soup.swing.SourceConsole;
import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.containers.XappFrame;
import org.belnofen.stone.soup.xapp.controller.xml.XFormProducer;
import org.belnofen.stone.soup.xapp.controller.xml.XmlFormFactory;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;

/**
 * Form Adapter for the Xapp Table Component
 */
public class XappTableFormAdapter
	implements XFormProducer
	{
	/**
	 * Shared by every caller of buildView, so all previews appear in a single frame.
	 */
	private static XappFrame frame;
	
	private static class TestXappReceiver
		implements XappReceiver
		{
		/**
		 * Opens a new console holding the received data as XML text and always returns 0.
		 */
		public long receiveXappData(XmlElement data)
			{
			SourceConsole console = new SourceConsole(data.toXml());
			console.setTitle("Recieved Xapp Data");
			return 0;
			}
		}
	private static TestXappReceiver testReceiver = new TestXappReceiver();
	
	public XmlElement buildFormFor(XmlFormFactory factory, XmlElement root, XmlElement node)
		{
		XmlElement form = new XmlElement("form");
		form.addChild("tr").addChild("td").addValue("Table");
		form.addChild(factory.buildAttributeEntryRow(node.getName(), "name", node.getAttributeValueByName("name")));
		form.addChild(factory.buildAttributeEntryRow(node.getName(), "cellPadding", node.getAttributeValueByName("cellPadding")));
		form.addChild(factory.buildAttributeEntryRow(node.getName(), "rowPadding", node.getAttributeValueByName("rowPadding")));
		buildView(node);
		return form;
		}

	public static XForm buildView(XmlElement table)
		{
		XForm oldForm = null;
		if (frame == null)
			{
			frame = XappRootApplication.getComponentFactory().buildFrame();
			frame.setTitle("Table");
			}
		else
			{
			// The frame's current component is cast to XForm, which assumes only buildView has
			// filled the frame.
			oldForm = (XForm)frame.getComponent();
			}
		// The form is built from the clone, not from the element passed in.
		table = XmlCloner.getClone(table);
		XForm form = XappRootApplication.getComponentFactory().buildForm(table, new XappComponentStore());
		// Copying the old form's data keeps values already entered in the preview when the
		// definition is rebuilt.
		if (oldForm != null)
			form.setData(oldForm.getData());
		frame.add(form);
		frame.show();
		// Every new preview form gets the one shared test receiver.
		form.addReceiver(testReceiver);
		return form;
		}
	}
