/*
 * Registers a wiki with the application server. From its settings (name, source, target), it
 * writes into the application XML a file service named after the wiki and an inversion router
 * named after it plus "-controller". It then starts a WikiBuilder that turns source into target.
 * pluginWiki attaches a WikiController to that router, which serves target through a FileServer.
 * builder and controller are shared, so whichever of startWiki and pluginWiki runs second links
 * the builder into the controller.
 */
package org.belnofen.stone.soup.wiki.xapp.plugin;

import java.io.File;

import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.routers.HttpInversionRouter;
import org.belnofen.stone.soup.wiki.builder.WikiBuilder;
import org.belnofen.stone.soup.wiki.builder.WikiBuilderListener;
import org.belnofen.stone.soup.wiki.controller.WikiController;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.application.server.XappServer;
import org.belnofen.stone.soup.xapp.application.server.XappServerListener;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

/**
 * As a server listener it plugs the controller in once the server is ready, and as a builder
 * listener it logs build start and finish.
 */
public class WikiPlugin extends XappPlugin implements XappServerListener, WikiBuilderListener {
    /**
     * Null until startWiki or pluginWiki first succeeds; later runs replace these references.
     */
    private WikiBuilder    builder    = null;
    private WikiController controller = null;
    /**
     * Copy of the name setting used in log messages; set by initialise and startWiki.
     */
    private String         wikiName;

    /**
     * The root check makes the later XappServer casts in pluginWiki and the build callbacks hold.
     * It runs before buildForm, so a non-server application gets no form.
     */
    public WikiPlugin(String alias, XmlElement data) {
        super(alias, data);
        if (!(XappRootApplication.getRoot() instanceof XappServer)) {
            throw new RuntimeException("The Wiki plugin is only available in XappServer applications.");
        }
        buildForm();
    }

    public void initialise() {
        // With no data or an empty name, nothing is registered and no builder starts.
        if (getData() != null && getData().getElementByName("name").getValue().length() != 0) {
            String sourcePath = getData().getElementByName("source").getValue();
            String targetPath = getData().getElementByName("target").getValue();
            String wikiName = getData().getElementByName("name").getValue();
            this.wikiName = wikiName;
            String unauthorisedFilePath = getUnauthorisedFilePath(targetPath);

            // Edits the shared application XML in place. Both services are looked up by name, so
            // each call from update reuses existing entries instead of adding duplicates.
            XmlElement xmlData = XmlApplication.getXmlData();
            XmlPathSearch search = new XmlPathSearch(xmlData);
            // This finds the service named exactly wikiName. If it exists, only root, 404-file and
            // 401-file are updated. For example, target "/srv/docs" gives 404-file "/srv/docs/404.html".
            XmlElement fileService = search
                    .findElement(new StringBuffer().append("xapp-server/services/node()[@name='").append(wikiName)
                            .append("']").toString());

            if (fileService == null) {
                // A new entry gets posting turned off and Main.html as its index page; these two
                // are set only at creation.
                fileService = xmlData.getElementByName("services").addChild("http-file-service");
                fileService.addAttribute("name", wikiName);
                fileService.addAttribute("root", targetPath);
                fileService.addAttribute("canPost", "false");
                fileService.addAttribute("404-file", new StringBuffer().append(targetPath).append("/404.html")
                        .toString());
                fileService.addAttribute("401-file", unauthorisedFilePath);
                fileService.addAttribute("index-page", "Main.html");
            } else {
                fileService.setAttributeValue("root", targetPath);
                fileService.setAttributeValue("404-file", new StringBuffer().append(targetPath).append("/404.html")
                        .toString());
                fileService.setAttributeValue("401-file", unauthorisedFilePath);
            }

            // The router name is wikiName plus "-controller", so "docs" gives "docs-controller".
            // pluginWiki looks it up by that same name, so the two must stay in step.
            XmlElement controllerService = search.findElement(new StringBuffer()
                    .append("xapp-server/services/node()[@name='").append(wikiName).append("-controller']").toString());
            if (controllerService == null) {
                controllerService = xmlData.getElementByName("services").addChild("http-inversion-router");
                controllerService.addAttribute("name", new StringBuffer().append(wikiName).append("-controller")
                        .toString());
                controllerService.addAttribute("root", targetPath);
                controllerService.addAttribute("canPost", "false");
                controllerService.addAttribute("404-file", new StringBuffer().append(targetPath).append("/404.html")
                        .toString());
                controllerService.addAttribute("401-file", unauthorisedFilePath);
                controllerService.addAttribute("index-page", "Main.html");
            } else {
                controllerService.setAttributeValue("root", targetPath);
                controllerService.setAttributeValue("404-file", new StringBuffer().append(targetPath).append("/404.html")
                        .toString());
                controllerService.setAttributeValue("401-file", unauthorisedFilePath);
            }

            // Saving the form then runs updateWikiSettings, which calls update and so initialise
            // again with the edited settings.
            setFormUpdateAction("updateWikiSettings");
            startWiki();
        }
    }

    /**
     * The 401 page of a wiki, for example target "/srv/docs" gives "/srv/docs/401.html".
     */
    private static String getUnauthorisedFilePath(String targetPath) {
        return new StringBuffer().append(targetPath).append("/401.html").toString();
    }

    /**
     * Rereads the settings and creates a new builder on each call, replacing any earlier
     * reference.
     */
    private void startWiki() {
        String sourcePath = getData().getElementByName("source").getValue();
        String targetPath = getData().getElementByName("target").getValue();
        String wikiName = getData().getElementByName("name").getValue();
        this.wikiName = wikiName;
        try {
            // Asked for in the constructor, the first build starts at once on the builder's thread
            builder = new WikiBuilder(sourcePath, targetPath, true);
            builder.addListener(this);
            // If pluginWiki already ran, its controller holds the earlier or null builder, so it
            // is handed the new one.
            if (controller != null) {
                controller.setBuilder(builder);
            }
        } catch (Exception e) {
            XappRootApplication.displayMessage(new StringBuffer().append("Wiki ").append(wikiName)
                    .append(" not started. ").append(e.getMessage()).toString());
        }
    }

    /**
     * Command names are built from the alias: "Docs" gives showDocsSettings, rebuildDocs and
     * pluginDocs. getActions maps the same names to methods, so both must change together.
     */
    public XmlElement getMenu() {
        XmlElement menu = XappMenuFactory.getMenuDefinition(getAlias());
        XappMenuFactory.addMenuItem(menu, "Show Settings", new StringBuffer().append("show").append(getAlias())
                .append("Settings").toString());
        XappMenuFactory.addMenuItem(menu, "Rebuild Wiki", new StringBuffer().append("rebuild").append(getAlias())
                .toString());
        XappMenuFactory.addMenuItem(menu, "Plugin Wiki", new StringBuffer().append("plugin").append(getAlias())
                .toString());
        return menu;
    }

    /**
     * Adds updateDocsSettings (for alias "Docs"), which has no menu item.
     */
    public XmlElement getActions() {
        XmlElement actions = XappPluginFactory.getActionsDefinition();
        XappPluginFactory.addAction(this, actions, new StringBuffer().append("show").append(getAlias())
                .append("Settings").toString(), "showWikiSettings");
        XappPluginFactory.addAction(this, actions, new StringBuffer().append("update").append(getAlias())
                .append("Settings").toString(), "updateWikiSettings");
        XappPluginFactory.addAction(this, actions, new StringBuffer().append("rebuild").append(getAlias()).toString(),
                "rebuildWiki");
        XappPluginFactory.addAction(this, actions, new StringBuffer().append("plugin").append(getAlias()).toString(),
                "pluginWiki");
        return actions;
    }

    public XmlElement getData() {
        return form.getData();
    }

    public void setData(XmlElement data) {
        form.setData(data);
    }

    public void showWikiSettings() {
        frame.show();
    }

    public void rebuildWiki() {
        // Does nothing until startWiki has created a builder.
        if (builder != null) {
            builder.build();
        }
    }

    public void updateWikiSettings() {
        update();
    }

    public void update() {
        // After the base update, initialise re-registers the services and starts a fresh builder
        // from the edited data; only then is the settings frame hidden.
        super.update();
        initialise();
        frame.hide();
    }

    public void pluginWiki() {
        pluginWiki((XappServer) XappRootApplication.getRoot());
    }

    public void pluginWiki(XappServer xappServer) {
        String wikiName = getData().getElementByName("name").getValue();
        String targetPath = getData().getElementByName("target").getValue();
        // Finds the router added in initialise by its type and the "-controller" name; if none is
        // found, only a message is shown.
        HttpInversionRouter wikiService = (HttpInversionRouter) xappServer.getService("http-inversion-router",
                new StringBuffer().append(wikiName).append("-controller").toString());
        FileServer wikiFileServer = null;
        if (wikiService != null && wikiService instanceof HttpInversionRouter) {
            HttpInversionRouter httpInversionRouterService = wikiService;
            // The paths mirror the attributes written in initialise: target "/srv/docs" serves
            // that folder, with /srv/docs/404.html and /srv/docs/401.html as error pages.
            wikiFileServer = new FileServer(new File(targetPath), new File(new StringBuffer().append(targetPath)
                    .append("/404.html").toString()), new File(getUnauthorisedFilePath(targetPath)), "Main.html",
                    xappServer.getMimeTypes());
            // builder is still null if startWiki has not run or its constructor failed; startWiki
            // hands it over later. Each call makes a new controller and adds it to the router.
            controller = new WikiController(new StringBuffer().append(wikiName).append("-controller").toString(),
                    wikiFileServer, builder);
            httpInversionRouterService.addInversionClient(controller);
            xappServer.log(new StringBuffer().append("Wiki ").append(this.wikiName).append(" Controller plugged in")
                    .toString());
        } else {
            XappRootApplication.displayMessage(new StringBuffer().append("http-inversion-router not available for ")
                    .append(wikiName).toString());
        }
    }

    /**
     * Runs the same plug-in as the Plugin Wiki menu item, but automatically when the server is
     * ready.
     */
    public void xappServerIsReady(XappServer xappServer) {
        pluginWiki(xappServer);
    }

    public void buildComplete(WikiBuilder builder) {
        // The cast relies on the constructor's check that the root is an XappServer.
        XappServer server = (XappServer) XappRootApplication.getRoot();
        server.log(new StringBuffer().append("Wiki ").append(this.wikiName).append(" Build Complete").toString());
    }

    public void buildStarted(WikiBuilder builder) {
        XappServer server = (XappServer) XappRootApplication.getRoot();
        server.log(new StringBuffer().append("Wiki ").append(this.wikiName).append(" Build Started").toString());
    }
}
