package org.belnofen.stone.soup.xapp.plugin.application;

import org.belnofen.stone.soup.xapp.XappBootLoader;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.application.start.StartXappXmlApplication;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Starts an embedded application when initialised and contributes no menu items or actions.
 */
public class EmbededXappXmlApplicationPlugin extends XappPlugin {

  private StartXappXmlApplication application;

  public EmbededXappXmlApplicationPlugin(String pluginFileName, XmlElement pluginDefinition) {
    super(pluginFileName, pluginDefinition);
  }

  public void initialise() {
    try {
      // The file is chosen here and the application started in a thread group of its own, so
      // that it stays a root apart from the application hosting this plugin.
      String file = XmlApplication.chooseDefinitionFile();
      application = (StartXappXmlApplication) XappBootLoader.loadXappApplication(StartXappXmlApplication.class.getName(), file);
    }
    catch (Exception e) {
      XappRootApplication.displayException(e);
    }
  }

  public XmlElement getMenu() {
    return null;
  }

  public XmlElement getActions() {
    return null;
  }
}
