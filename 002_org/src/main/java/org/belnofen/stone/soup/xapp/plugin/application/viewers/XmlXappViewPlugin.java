package org.belnofen.stone.soup.xapp.plugin.application.viewers;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.application.viewers.XmlXappView;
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
			application = new XmlXappView();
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
