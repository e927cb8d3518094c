/*
 * Adds an "Edit Xml" item to the Tools menu that opens an XmlEditor, built from its own definition
 * file, on the host's XML data. The menu item and the action registered in getActions share the
 * name "openXmlEditor". The no-argument openXmlEditor loads the editor through the boot loader and
 * opens a schema before handing over the data. The overload taking arguments builds the editor
 * directly and takes a schema file and a data path from the caller.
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

  /**
   * XmlEditor's own definition, shipped beside the XmlEditor class.
   */
  private static final String XML_EDITOR_DEFINITION = "jar://org/belnofen/stone/soup/xapp/application/xml/editor/xml-editor.xapp";

  public XmlEditorPlugin(String pluginFileName, XmlElement pluginDefinition) {
    super(pluginFileName, pluginDefinition);
  }

  /**
   * Does nothing, since the editor is only built when the action runs.
   */
  public void initialise() {
  }

  public XmlElement getMenu() {
    XmlElement xMenu = XappMenuFactory.getMenuDefinition("Tools");
    XappMenuFactory.addMenuItem(xMenu, "Edit Xml", "openXmlEditor");
    return xMenu;
  }

  public XmlElement getActions() {
    XmlElement xActions = XappPluginFactory.getActionsDefinition();
    XappPluginFactory.addAction(this, xActions, "openXmlEditor");
    return xActions;
  }

  public void openXmlEditor() throws Exception {
    XmlEditor application = (XmlEditor) XappBootLoader.loadXappApplication(XmlEditor.class.getName(), XML_EDITOR_DEFINITION);
    application.setRootApplication(false);
    // Waits until the transaction started by the openSchema action completes, so the data is only
    // set once that action has finished.
    application.waitForTransaction(0, new XappSimpleAPI(application).doAction("openSchema"));
    XmlElement target = XmlApplication.getXmlData();
    application.setXmlData(target);
  }

  public void openXmlEditor(String[] args) throws Exception {
    XmlEditor application = new XmlEditor(XML_EDITOR_DEFINITION, false);
    application.setRootApplication(false);
    // With no arguments the editor opens with neither schema nor data; with {"a.xsd"} it opens
    // that schema only.
    if (args.length >= 1) {
      application.openSchema(args[0], false);
    }
    if (args.length >= 2) {
      // The second argument is a path searched through the root API, and only the first matching
      // element is edited.
      XmlElement target = XappRootApplication.getAPI().findElements(args[1]).getElementByIndex(0);
      application.setXmlData(target);
    }
  }
}
