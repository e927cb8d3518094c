/*
 * Edits a colour/style scheme in a form built from the plugin definition's "form" element, and
 * applies the result as the root frame's theme or saves it to a file. The data field keeps the
 * latest scheme so it survives each rebuild of the form. showSchemeForm rebuilds the form and its
 * window, then registers them for drag and drop under "xScheme.xml". A dropped file is loaded as
 * the new data.
 */
package org.belnofen.stone.soup.xapp.plugin.developer.tools;

import java.io.File;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.dnd.XappDragSource;
import org.belnofen.stone.soup.xapp.dnd.XappDropReceiver;
import org.belnofen.stone.soup.xapp.factories.XappComponentFactory;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xapp.filebrowser.XappFileBrowser;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class XSchemePlugin extends XappPlugin {

  /**
   * Reapplied by initialise and showSchemeForm whenever the form is rebuilt.
   */
  private XmlElement data;

  public XSchemePlugin(String pluginFileName, XmlElement definition) {
    super(pluginFileName, definition);
    // Builds a form right away, so getData and setData work before the window is ever shown; data
    // is still null at this point.
    initialise();
  }

  public void initialise() {
    // Each build gets its own clone of the definition's form element.
    XmlElement xForm = XmlCloner.getClone(getDefinition().getElementByName("form"));
    // Uses a new, empty component store for this form.
    form = XappRootApplication.getComponentFactory().buildForm(xForm, new XappComponentStore());
    if (data != null) {
      form.setData(data);
    }
  }

  public XmlElement getData() {
    return form.getData();
  }

  public void setData(XmlElement data) {
    this.data = data;
    if (form != null) {
      form.setData(data);
    }
  }

  public XmlElement getMenu() {
    XmlElement xMenu = XappMenuFactory.getMenuDefinition("Templates");
    XappMenuFactory.addMenuItem(xMenu, "Show Scheme Template", "showSchemeForm");
    return xMenu;
  }

  public XmlElement getActions() {
    XmlElement xActions = XappPluginFactory.getActionsDefinition();
    XappPluginFactory.addAction(this, xActions, "showSchemeForm");
    XappPluginFactory.addAction(this, xActions, "createScheme");
    XappPluginFactory.addAction(this, xActions, "saveScheme");
    return xActions;
  }

  public long receiveXappData(XmlElement data) {
    // Only a drop whose first child is a "file" element is handled here; that element's value is
    // passed to XmlLoader.load. Every other message goes to the superclass.
    if (data.getName().equals("drop") && data.getElementByIndex(0).getName().equals("file")) {
      setData(XmlLoader.load(data.getElementByIndex(0).getValue()));
      return -1L;
    }
    else {
      return super.receiveXappData(data);
    }
  }

  public void showSchemeForm() {
    // The old window is hidden first. The code after buildForm uses form and frame, so it relies
    // on buildForm setting both.
    if (frame != null) {
      frame.hide();
    }
    XmlElement xForm = XmlCloner.getClone(getDefinition().getElementByName("form"));
    buildForm(xForm);
    if (data != null) {
      form.setData(data);
    }
    frame.show();
    XappComponentFactory componentFactory = XappRootApplication.getComponentFactory();
    XappComponentStore componentStore = XappRootApplication.getComponentStore();

    // Each rebuild registers the drag source and drop target for the new form under the same
    // "xScheme.xml" key.
    XappDragSource dragSource = componentFactory.getDragAndDropFactory().buildXappDragSource(form, this, "xScheme.xml");
    componentStore.addDragSource("xScheme.xml", dragSource);
    XappDropReceiver dropReceiver = componentFactory.getDragAndDropFactory().buildXappDropReceiver(form, this, "xScheme.xml", null);
    componentStore.addDropTarget("xScheme.xml", dropReceiver);
  }

  public void createScheme() {
    // The clone, renamed to xScheme, becomes the root frame's theme without changing the form's
    // own data.
    XmlElement scheme = XmlCloner.getClone(getData());
    scheme.setName("xScheme");
    XappRootApplication.getRoot().getFrame().setTheme(scheme);
    if (form != null) {
      // The form's data is captured before showSchemeForm rebuilds the form, so the user's entries
      // come back in the new one.
      data = form.getData();
    }
    showSchemeForm();
  }

  public void saveScheme() {
    XmlElement scheme = XmlCloner.getClone(getData());
    scheme.setName("xScheme");
    XappFileBrowser browser = XappRootApplication.getComponentFactory().buildFileBrowser(" xScheme", "xScheme", "xScheme");
    // Suggests "untitled.xScheme" as the file name. A null result writes nothing.
    String file = browser.getSaveAsFile(new File("untitled.xScheme").getName());
    if (file != null) {
      FileHelper.buildFile(file, scheme.toXml());
    }
  }
}
