package org.belnofen.stone.soup.xapp.plugin.server;

import org.belnofen.stone.soup.server.beanserver.BeanClient;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappControlClient extends XappPlugin {

    /**
     * One instance serves the plugin's lifetime: connect starts it and getApplicationTitle queries
     * it, so the query goes through whatever connection connect opened.
     */
    private BeanClient client = new BeanClient();

    public XappControlClient(String pluginFileName, XmlElement definition) {
        super(pluginFileName, definition);
    }

    @Override
    public void initialise() {
    }

    public XmlElement getMenu() {
        XmlElement xMenu = XappMenuFactory.getMenuDefinition("Client");
        // The action string "connect" must match the one registered in getActions and the method
        // of that name below, so rename all three together.
        XappMenuFactory.addMenuItem(xMenu, "Connect", "connect");
        return xMenu;
    }

    public XmlElement getActions() {
        XmlElement xActions = XappPluginFactory.getActionsDefinition();
        XappPluginFactory.addAction(this, xActions, "connect");
        return xActions;
    }

    /**
     * Uses the same address that XappControlServer listens on, and the port its definition
     * names. A failure is shown to the user, not thrown.
     */
    public void connect() {
        try {
            // A port value such as "80x" fails in parseInt before start is called, and that
            // NumberFormatException lands in the same catch as a failed start.
            client.start("127.0.0.1", Integer.parseInt(getDefinition().getElementByName("port").getValue()));
        } catch (Exception e) {
            XappRootApplication.displayException(e);
        }
    }

    public String getApplicationTitle() {
        // The reply is cast to String, so a reply of any other type fails here with
        // ClassCastException rather than at the caller.
        return (String) client.getBean("org.belnofen.stone.soup.xapp.XappSimpleAPI","getApplicationTitle");
    }


}
