package org.belnofen.stone.soup.xapp.plugin.server;

import org.belnofen.stone.soup.server.beanserver.BeanServer;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappControlServer extends XappPlugin {

    /**
     * Null until initialise runs, and replaced by a new instance, registration included, if
     * initialise runs again.
     */
    private BeanServer server;

    public XappControlServer(String pluginFileName, XmlElement definition) {
        super(pluginFileName, definition);
    }

    @Override
    public void initialise() {
        server = new BeanServer();
        server.registerFactoryInstance(XappRootApplication.getAPI());
    }

    public XmlElement getMenu() {
        XmlElement xMenu = XappMenuFactory.getMenuDefinition("Server");
        // Each item's action string matches a name registered in getActions and a method of this
        // class.
        XappMenuFactory.addMenuItem(xMenu, "Start", "startServer");
        XappMenuFactory.addMenuItem(xMenu, "Stop", "stopServer");
        return xMenu;
    }

    public XmlElement getActions() {
        XmlElement xActions = XappPluginFactory.getActionsDefinition();
        XappPluginFactory.addAction(this, xActions, "startServer");
        XappPluginFactory.addAction(this, xActions, "stopServer");
        return xActions;
    }

    public void startServer() throws Exception {
        // Unlike the client's connect, failures here propagate to the caller, including a
        // NumberFormatException from a non-numeric port value.
        server.start("Xapp Bean Server", "127.0.0.1", Integer.parseInt(getDefinition().getElementByName("port").getValue()), 100, 100);
    }

    public void stopServer() {
        server.stop();
    }
}
