package org.belnofen.stone.soup.xapp.application.server;

/**
 * A plugin of XappServer that is told each time the server has started one of its HTTP servers,
 * so it can plug its routers into the services built for it.
 */
public interface XappServerListener {

    public void xappServerIsReady(XappServer server);
}
