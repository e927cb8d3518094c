/*
 * Builds the editing form for an input node: a heading, type and name entry rows, extra rows
 * chosen by the input type, and then the node itself as an example. Each call also refreshes the
 * shared table preview through XappTableFormAdapter.buildView using the whole root definition.
 */
package org.belnofen.stone.soup.xapp.application.xapp.builder;

import org.belnofen.stone.soup.xapp.controller.xml.XFormProducer;
import org.belnofen.stone.soup.xapp.controller.xml.XmlFormFactory;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Form Adapter for the XappInput Component
 */
public class XappInputFormAdapter
	implements XFormProducer
	{
	/**
	 * Both fields hold the values from the most recent buildFormFor call, so the private row
	 * builders can reach them without parameters.
	 */
	private XmlElement node;
	private XmlFormFactory factory;
	
	public XmlElement buildFormFor(XmlFormFactory factory, XmlElement root, XmlElement node)
		{
		this.node = node;
		this.factory = factory;
		XmlElement form = new XmlElement("form");
		form.addChild("tr").addChild("td").addValue("Input Element");
		form.addChild(factory.buildAttributeEntryRow(node.getName(), "type", node.getAttributeValueByName("type")));
		form.addChild(factory.buildAttributeEntryRow(node.getName(), "name", node.getAttributeValueByName("name")));
		// A missing type is treated as text, so a node without a type still gets the value, format
		// and size rows.
		String type = node.getAttributeValueByName("type");
		if (type == null)
			type = "text";
		// Any other type, for example "checkbox", gets no extra rows, only the type and name rows
		// and the example.
		if (type.equals("text") || type.equals("password"))
			buildFormForTextInput(form);
		else if(type.equals("slider"))
			buildFormForSliderInput(form);
		else if(type.equals("button"))
			buildFormForButton(form);
		form.addChild("tr").addChild("td").addValue("Example:");
		XmlElement cell = form.addChild("tr").addChild("td");
		cell.addAttribute("colspan", "2");
		// The node is placed inside a nested table cell that spans two columns, so the example
		// shows below the entry rows.
		cell.addChild("table").addChild("tr").addChild("td").addChild(node);
		// The preview is rebuilt from the root, not the node, so it shows the full definition with
		// the current edits.
		XappTableFormAdapter.buildView(root);
		return form;
		}
		
	private void buildFormForTextInput(XmlElement form)
		{
		form.addChild(factory.buildAttributeEntryRow(node.getName(), "value", node.getAttributeValueByName("value")));
		form.addChild(factory.buildAttributeEntryRow(node.getName(), "format", node.getAttributeValueByName("format")));
		form.addChild(factory.buildAttributeEntryRow(node.getName(), "size", node.getAttributeValueByName("size")));
		}

	private void buildFormForSliderInput(XmlElement form)
		{
		form.addChild(factory.buildAttributeEntryRow(node.getName(), "value", node.getAttributeValueByName("value")));
		form.addChild(factory.buildAttributeEntryRow(node.getName(), "min", node.getAttributeValueByName("min")));
		form.addChild(factory.buildAttributeEntryRow(node.getName(), "max", node.getAttributeValueByName("max")));
		}
		
	private void buildFormForButton(XmlElement form)
		{
		form.addChild(factory.buildAttributeEntryRow(node.getName(), "value", node.getAttributeValueByName("value")));
		form.addChild(factory.buildAttributeEntryRow(node.getName(), "size", node.getAttributeValueByName("size")));
		}
	}
