package org.belnofen.stone.soup.xapp.plugin.application.viewers;

import org.belnofen.stone.soup.xapp.XappBootLoader;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.application.viewers.XmlXappView;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Creates the viewer when initialised. It contributes no menu and no actions.
 */
public class XmlXappViewPlugin extends XappPlugin {

	private XmlXappView application;

	public XmlXappViewPlugin(String name, XmlElement config) {
		super(name, config);
	}

	public void initialise() {
		try {
			// The file is chosen here and the application started in a thread group of its own, so
			// that it stays a root apart from the application hosting this plugin.
			String file = XmlApplication.chooseDefinitionFile();
			application = (XmlXappView) XappBootLoader.loadXappApplication(XmlXappView.class.getName(), file);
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
