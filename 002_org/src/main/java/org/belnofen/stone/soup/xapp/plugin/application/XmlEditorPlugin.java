/*
 * Adds an XML editor to the Tools menu. getMenu adds an "Edit Xml" item and getActions binds the
 * "openXmlEditor" action to this plugin, so choosing the item reaches openXmlEditor(). Both forms
 * of openXmlEditor build the editor from the same bundled definition, mark it as not the root
 * application, and then give it a schema and XML data.
 */
package org.belnofen.stone.soup.xapp.plugin.application;

import org.belnofen.stone.soup.xapp.XappBootLoader;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.XappSimpleAPI;
import org.belnofen.stone.soup.xapp.application.xml.editor.XmlEditor;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class XmlEditorPlugin extends XappPlugin {

	public XmlEditorPlugin(String name, XmlElement config) {
		super(name, config);
	}

	public void initialise() {
	}

	public XmlElement getMenu() {
		XmlElement menu = XappMenuFactory.getMenuDefinition("Tools");
		XappMenuFactory.addMenuItem(menu, "Edit Xml", "openXmlEditor");
		return menu;
	}

	public XmlElement getActions() {
		XmlElement actions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction(this, actions, "openXmlEditor");
		return actions;
	}

	public void openXmlEditor() throws Exception {
		// Loads the editor through the boot loader and waits on the transaction of its openSchema
		// action before handing it the current XML application data.
		XmlEditor editor = (XmlEditor) XappBootLoader.loadXappApplication(XmlEditor.class.getName(),
		        "jar://org/belnofen/stone/soup/xapp/application/xml/editor/xml-editor.xapp");
		editor.setRootApplication(false);
		editor.waitForTransaction(0L, new XappSimpleAPI(editor).doAction("openSchema"));
		editor.setXmlData(XmlApplication.getXmlData());
	}

	/**
	 * args[0] names the schema and args[1] a path looked up in the root application. Further
	 * arguments are ignored, and with none, neither a schema nor data is set.
	 */
	public void openXmlEditor(String[] args) throws Exception {
		XmlEditor editor = new XmlEditor("jar://org/belnofen/stone/soup/xapp/application/xml/editor/xml-editor.xapp", false);
		editor.setRootApplication(false);
		if (args.length >= 1)
			editor.openSchema(args[0], false);
		if (args.length >= 2) {
			// Only the first element that matches the path becomes the edited data.
			XmlElement node = XappRootApplication.getAPI().findElements(args[1]).getElementByIndex(0);
			editor.setXmlData(node);
		}
	}

}
