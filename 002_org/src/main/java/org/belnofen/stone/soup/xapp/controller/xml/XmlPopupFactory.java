/*
 * Builds the context menu for a node in the XML editor and carries out the command chosen from it.
 * createPopup describes the popup as XML: cut, copy, paste and remove items, submenus for adding
 * attributes, removing attributes and adding children, and move items for ordered parents. Each
 * entry is enabled or disabled by asking the schema controller. processAction parses the command
 * string back and applies it through the schema or the clipboard. It then sets the controller's
 * context and opens the form for the resulting node. Clipboard content travels as XML text and is
 * parsed back with the standard parser.
 */
package org.belnofen.stone.soup.xapp.controller.xml;

import org.belnofen.stone.soup.clipboard.ClipboardHelper;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.containers.XappPopup;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlHelper;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class XmlPopupFactory {
	private XmlSchemaController schema = null;
	private XmlApplicationController controller = null;
	
	public XmlPopupFactory(XmlApplicationController controller,XmlSchemaController schema) {
		super();
		this.controller = controller;
		this.schema = schema;
	}
	/**
	 * 
set property actions
===============
standard
	cut
	copy
	paste
	remove
	move up / down
addSub (with list of subTypes)
add property (with list of optional properties)

	 * @param node
	 * @param currentChild
	 */
	public XappPopup createPopup(XmlElement node,XmlElement currentChild) {
		XmlElement popupCode = new XmlElement("popup");
		popupCode.addAttribute("name", "xmlPopup");
		// cut
		XmlElement item;
		item = popupCode.addChild("item");
		item.addAttribute("name", "Cut");
		item.addAttribute("command", "cut");
		// copy
		item = popupCode.addChild("item");
		item.addAttribute("name", "Copy");
		item.addAttribute("command", "copy");
		// paste
		item = popupCode.addChild("item");
		item.addAttribute("name", "Paste");
		item.addAttribute("command", "paste");
		// Paste is disabled when the clipboard text does not parse as XML or the schema refuses it
		// as a child at this position.
		XmlElement clipboardContent = getClipboardXml();
		if (clipboardContent == null || !schema.canAddChild(node,currentChild,clipboardContent)) {
			item.addAttribute("enabled", "false");
		}
		// remove
		item = popupCode.addChild("item");
		item.addAttribute("name", "Remove");
		item.addAttribute("command", "remove");
		if(!schema.canBeRemoved(node,currentChild)) {
			item.addAttribute("enabled", "false");
		}
		// addAttribute (with list of optional properties)
		XmlElement parent;
		item = parent = popupCode.addChild("menu");
		parent.addAttribute("name", "Add Attribute");
		// Each child of the returned element describes one attribute through its "name". The
		// command "addAttribute " plus that name is cut apart again at offset 13 in processAction.
		XmlElement attributes = schema.getPossibleAttributes(node, currentChild);
		for(int i=0;i<attributes.getElementCount();i++) {
			item = parent.addChild("item");
			item.addAttribute("name", attributes.getElementByIndex(i).getAttributeValueByName("name"));
			item.addAttribute("command", "addAttribute " + attributes.getElementByIndex(i).getAttributeValueByName("name"));
		}
		if(attributes.getElementCount() == 0) {
			parent.addAttribute("enabled", "false");
		}
		item = parent = popupCode.addChild("menu");
		parent.addAttribute("name", "Remove Attribute");
		boolean enabled = false;
		// Only attributes the schema lets go of are listed. The submenu is disabled when none
		// qualify.
		for(int i=0;i<currentChild.getAttributeCount();i++) {
			if(schema.canBeRemoved(node,currentChild,currentChild.getAttributeNameByIndex(i))) {
				enabled = true;
				item = parent.addChild("item");
				item.addAttribute("name", currentChild.getAttributeNameByIndex(i));
				item.addAttribute("command", "removeAttribute " + currentChild.getAttributeNameByIndex(i));
			}
		}
		if(!enabled) {
			parent.addAttribute("enabled", "false");
		}
		// addNode (with list of subTypes)
		item = parent = popupCode.addChild("menu");
		parent.addAttribute("name", "Add Child");
		// Child types are listed the same way, with the 8-character prefix "addNode ".
		XmlElement children = schema.getPossibleChildren(node, currentChild);
		for(int i=0;i<children.getElementCount();i++) {
			item = parent.addChild("item");
			item.addAttribute("name", children.getElementByIndex(i).getAttributeValueByName("name"));
			item.addAttribute("command", "addNode " + children.getElementByIndex(i).getAttributeValueByName("name"));
		}
		if(children.getElementCount() == 0) {
			parent.addAttribute("enabled", "false");
		}
		// move up / down
		if(schema.isParentOrdered(node,currentChild)) {
			item = popupCode.addChild("item");
			item.addAttribute("name", "Move Up");
			item.addAttribute("command", "moveUp");
			if(!schema.canMoveUp(node, currentChild)) {
				item.addAttribute("enabled", "false");
			}
			item = popupCode.addChild("item");
			item.addAttribute("name", "Move Down");
			item.addAttribute("command", "moveDown");
			if(!schema.canMoveDown(node,currentChild)) {
				item.addAttribute("enabled", "false");
			}
		}
		return XappRootApplication.getComponentFactory().buildXappPopup(popupCode);
	}

	/**
	 * Commands with an argument are matched by prefix, and the argument is the text after the
	 * prefix and one space. For example, "addAttribute color" gives substring(13) = "color",
	 * "removeAttribute " is 16 characters and "addNode " is 8. Commands without an argument are
	 * compared exactly.
	 */
	public void processAction(XmlElement parent,XmlElement currentChild,XmlElement action) {
		if(action.getValue().indexOf("addAttribute") == 0) {
			// addAttribute typeName 
			String attributeName = action.getValue().substring(13);
			schema.addAttribute(parent,currentChild,attributeName);
		} else if(action.getValue().indexOf("removeAttribute") == 0) {
			// remove Attribute typeName 
			String attributeName = action.getValue().substring(16);
			currentChild.removeAttribute(attributeName);
		} else if(action.getValue().indexOf("addNode") == 0) {
			// add Node typeName 
			String nodeName = action.getValue().substring(8);
			// The node returned by the schema replaces currentChild, so the context and form move
			// to it.
			currentChild = schema.addChild(parent,currentChild,nodeName);
		} else if(action.getValue().equals("moveUp")) {
			// move Up NodeName
			schema.moveUp(parent,currentChild);
		} else if(action.getValue().equals("moveDown")) {
			// move Down NodeName
			schema.moveDown(parent,currentChild);
		} else if(action.getValue().equals("remove")) {
			// remove node
			XmlElement tmp = XmlHelper.getParent(parent,currentChild);
			schema.remove(parent,currentChild);
			currentChild = tmp;
		} else if(action.getValue().equals("cut")) {
			// cut node
			XmlElement tmp = XmlHelper.getParent(parent,currentChild);
			// The XML text is copied before removal, so the clipboard holds the node as it was.
			ClipboardHelper.toClipboard(currentChild.toXml());
			schema.remove(parent,currentChild);
			currentChild = tmp;
		} else if(action.getValue().equals("copy")) {
			// copy node
			ClipboardHelper.toClipboard(currentChild.toXml());
		} else if(action.getValue().equals("paste")) {
			// paste node from clipboard
			XmlElement data = getClipboardXml();
			// An unparsable clipboard ends the action without changing the context or opening a
			// form.
			if(data == null) { return; }
			currentChild = schema.addChild(parent,currentChild,data);
		}
		// The context is set before the form opens, and every handled command reaches this point.
		controller.setContext(currentChild);
		XmlApplication.openForm(parent,currentChild);
	}
	/**
	 * Returns null for any exception, such as clipboard text that is not well-formed XML.
	 */
	private XmlElement getClipboardXml() {
		XmlElement data = null;
		try {
			data = XmlLoader.getStandardParser().parseElement(ClipboardHelper.fromClipboard());
		} catch (Exception e) {
			return null;
		}
		return data;
	}

}
