/*
 * Plugs a wiki into an XappServer application: it keeps its settings in the plugin form, writes
 * matching file-service and inversion-router entries into the application's XML configuration, and
 * runs a WikiBuilder from the source folder to the target folder. Once the server is ready,
 * pluginWiki attaches a WikiController, serving the built target folder, to the router named after
 * the wiki with a "-controller" suffix. The builder and controller are shared fields, so a later
 * startWiki hands its new builder to an existing controller. Menu items and actions put the plugin
 * alias in their names so they map back to the methods here.
 */
package org.belnofen.stone.soup.wiki.xapp.plugin;

import java.io.File;
import java.io.IOException;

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

public class WikiPlugin extends XappPlugin implements XappServerListener, WikiBuilderListener
  {
  private WikiBuilder builder;
  private WikiController controller;
  private String wikiName;

  /*
   * build xml service definition in xapp-server and start wiki
   * 
   * add wiki controller to the xapp-server when ready
   */
  public WikiPlugin(
    String pluginFileName,
    XmlElement definition)
    {
    super(pluginFileName, definition);

    // Other root applications are refused, since later code casts the root to XappServer for
    // logging and for plugging in the controller.
    if (!(XappRootApplication.getRoot() instanceof XappServer))
      throw new RuntimeException("The Wiki plugin is only available in XappServer applications.");

    buildForm();
    }

  @Override
  public void initialise()
    {
    // Without saved data or a wiki name there is nothing to configure, so the service entries and
    // builder are left untouched.
    if (getData() == null || getData().getElementByName("name").getValue().length() == 0)
      return;

    String source = getData().getElementByName("source").getValue();
    String target = getData().getElementByName("target").getValue();
    String name = getData().getElementByName("name").getValue();
    wikiName = name;

    // check for the existence of the xapp-server service first
    XmlElement doc = XmlApplication.getXmlData();
    XmlPathSearch search = new XmlPathSearch(doc);
    // Looking the service up by name first means repeated calls update the existing entry's root
    // and error pages instead of adding a second service.
    XmlElement service = search.findElement("xapp-server/services/node()[@name='" + name + "']");
    if (service == null)
      {
      service = doc.getElementByName("services").addChild("http-file-service");
      service.addAttribute("name", name);
      service.addAttribute("root", target);
      service.addAttribute("canPost", "false");
      service.addAttribute("404-file", target + "/404/page.html");
      service.addAttribute("401-file", target + "/401/page.html");
      service.addAttribute("index-page", "Main.html");
      }
    else
      {
      service.setAttributeValue("root", target);
      service.setAttributeValue("404-file", target + "/404/page.html");
      service.setAttributeValue("401-file", target + "/401/page.html");
      }

    // check for the existence of the xapp-server service controller first
    XmlElement serviceController = search.findElement("xapp-server/services/node()[@name='" + name + "-controller']");
    // The router entry uses the wiki name with a "-controller" suffix, the name pluginWiki later
    // looks up to attach the WikiController.
    if (serviceController == null)
      {
      serviceController = doc.getElementByName("services").addChild("http-inversion-router");
      serviceController.addAttribute("name", name + "-controller");
      serviceController.addAttribute("root", target);
      serviceController.addAttribute("canPost", "false");
      serviceController.addAttribute("404-file", target + "/404/page.html");
      serviceController.addAttribute("401-file", target + "/401/page.html");
      serviceController.addAttribute("index-page", "Main.html");
      }
    else
      {
      serviceController.setAttributeValue("root", target);
      serviceController.setAttributeValue("404-file", target + "/404/page.html");
      serviceController.setAttributeValue("401-file", target + "/401/page.html");
      }

    // Saving the settings form now calls updateWikiSettings, which runs update with the edited
    // values.
    setFormUpdateAction("updateWikiSettings");

    startWiki();

    }

  private void startWiki()
    {
    String source = getData().getElementByName("source").getValue();
    String target = getData().getElementByName("target").getValue();
    String name = getData().getElementByName("name").getValue();
    wikiName = name;

    try
      {
      // Each call makes a new WikiBuilder; marking it for rebuild requests a build, and this
      // plugin, as its listener, logs when the build starts and completes.
      builder = new WikiBuilder(source, target, wikiName, false);
      builder.addListener(this);
      builder.markForRebuild();
      // If pluginWiki already ran, the controller still holds the previous builder, so it is given
      // the new one here.
      if (controller != null)
        controller.setBuilder(builder);
      }
    catch (Exception e)
      {
      // If the builder cannot be created, the user sees a message and the builder field keeps its
      // previous value.
      XappRootApplication.displayMessage("Wiki " + name + " not started. " + e.getMessage());
      }
    }

  /**
   * Builds the Open Forum menu with this wiki's menu items.
   */
  @Override
  public XmlElement getMenu()
    {
    XmlElement xMenu = XappMenuFactory.getMenuDefinition("Open Forum");
    // Action names embed the alias; for alias "Docs", "showDocsSettings" is the name getActions
    // maps to showWikiSettings.
    XmlElement xWiki = XappMenuFactory.getMenuDefinition(getAlias());
    xMenu.addChild(xWiki);

    XappMenuFactory.addMenuItem(xWiki, "Show Settings", "show" + getAlias() + "Settings");
    XappMenuFactory.addMenuItem(xWiki, "Rebuild Wiki", "rebuild" + getAlias());
    XappMenuFactory.addMenuItem(xWiki, "Plugin Wiki", "plugin" + getAlias());

    return xMenu;
    }

  /**
   * Maps this wiki's action names to plugin methods.
   */
  @Override
  public XmlElement getActions()
    {
    XmlElement xActions = XappPluginFactory.getActionsDefinition();

    XappPluginFactory.addAction(this, xActions, "show" + getAlias() + "Settings", "showWikiSettings");
    XappPluginFactory.addAction(this, xActions, "update" + getAlias() + "Settings", "updateWikiSettings");
    XappPluginFactory.addAction(this, xActions, "rebuild" + getAlias(), "rebuildWiki");
    XappPluginFactory.addAction(this, xActions, "plugin" + getAlias(), "pluginWiki");

    return xActions;
    }

  public XmlElement getData()
    {
    return form.getData();
    }

  public void setData(
    XmlElement data)
    {
    form.setData(data);
    }

  public void showWikiSettings()
    {
    frame.show();
    }

  public void rebuildWiki()
    {
    // Nothing happens until startWiki has created a builder.
    if (builder != null)
      builder.markForRebuild();
    }

  public void updateWikiSettings()
    {
    update();
    }

  /**
   * update data and start wiki running
   */
  @Override
  public void update()
    {
    super.update();

    initialise();

    startWiki();

    frame.hide();
    }

  public void pluginWiki() throws IOException
    {
    pluginWiki((XappServer) XappRootApplication.getRoot());
    }

  public void pluginWiki(
    XappServer server) throws IOException
    {
    // if the http server is running, plug controller in to it
    String name = getData().getElementByName("name").getValue();
    String target = getData().getElementByName("target").getValue();

    // The router is the service registered under the wiki name plus "-controller", as written by
    // initialise; if the server has none, only a message is shown.
    Object routerObject = (HttpInversionRouter) server.getService("http-inversion-router", name + "-controller");
    HttpInversionRouter router = null;
    if (routerObject != null && routerObject instanceof HttpInversionRouter)
      {
      router = (HttpInversionRouter) routerObject;
      // The file server serves the built target folder, with the error pages initialise configured
      // and Main/page.html as the default page.
      FileServer fileServer = new FileServer(new File(target), new File(target + "/404/page.html"), new File(target + "/401/page.html"),
          "Main/page.html", server.getMimeTypes());

      // Kept in a field so that startWiki can pass it later builders.
      controller = new WikiController(name + "-controller", fileServer, builder);
      router.addInversionClient(controller);

      server.log("Wiki " + wikiName + " Controller plugged in");
      }
    else
      XappRootApplication.displayMessage("http-inversion-router not available for " + name);
    }

  @Override
  public void xappServerIsReady(
    XappServer server)
    {
    try
      {
      pluginWiki(server);
      }
    catch (IOException ioe)
      {
      XappRootApplication.displayException(ioe);
      }
    }

  @Override
  public void buildComplete(
    WikiBuilder builder)
    {
    // The cast relies on the root check made in the constructor.
    XappServer server = (XappServer) XappRootApplication.getRoot();
    server.log("Wiki " + wikiName + " Build Complete");
    }

  @Override
  public void buildStarted(
    WikiBuilder builder)
    {
    XappServer server = (XappServer) XappRootApplication.getRoot();
    server.log("Wiki " + wikiName + " Build Started");
    }

  }
