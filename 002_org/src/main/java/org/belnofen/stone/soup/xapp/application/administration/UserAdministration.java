/*
 * Runs a desktop user-administration application on XmlApplication, defined by XML files read from
 * one base path: the application definition, a schema and a schema view. It can start on its own
 * through main, or through the (String, XappApplicationFrame) constructor with a definition file
 * and frame. As the UserAdministrator, it hands itself to a UserManager built in initialise and
 * exposes its XML data as the user database. Both log callbacks do nothing.
 */
package org.belnofen.stone.soup.xapp.application.administration;

import java.io.File;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.authentication.server.UserAdministrator;
import org.belnofen.stone.soup.authentication.server.UserManager;
import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.xapp.XappApplicationFrame;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.xpath.XappXPathDB;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class UserAdministration
  extends XmlApplication
  implements UserAdministrator
{
  /**
   * Static and overwritten by main's argument or by the second constructor; file names are
   * appended directly, so it must end with a separator.
   */
  private static String APP_DEFINITION_PATH = "jar://org/belnofen/stone/soup/xapp/application/administration/";
  
  public static void main(String[] args)
  {
    if(args.length == 1)
    {
      // Exactly one argument replaces the default path; any other count keeps it.
      APP_DEFINITION_PATH = args[0];
    }
    try
    {
      new UserAdministration();
    }
    catch(Exception e)
    {
      // Startup failures are shown in a dialog with the full stack trace.
      JOptionPane.showMessageDialog(null, ExceptionHelper.getStackTrace(e));
    }
  }

  private UserManager userManager;
  
  public UserAdministration()
    throws Exception
  {
    super(APP_DEFINITION_PATH+"user-administration.xml");
    try
    {
      XappXPathDB schemaDb = new XappXPathDB(APP_DEFINITION_PATH+"user-admin-schema.xml");
      XappXPathDB schemaViewDb = new XappXPathDB(APP_DEFINITION_PATH+"user-admin-schema-view.xml");
      // Schema failures are displayed but not rethrown, so the application still starts and
      // refreshes its view.
      setSchema(new File(APP_DEFINITION_PATH), schemaDb.getSubXPathDB(""),   schemaViewDb.getSubXPathDB(""), false);
    }
    catch(Exception e)
    {
      XappRootApplication.displayException(e);
    }
    refreshView();
  }

  public UserAdministration(String inArg, XappApplicationFrame inFrame)
    throws Exception
  {
    super(inArg, inFrame);
    // "/apps/admin/user-administration.xml" gives "/apps/admin/"; since the field is static, this
    // changes the path for every later use.
    APP_DEFINITION_PATH = new File(inArg).getParentFile().getAbsolutePath()+"/";
    try
    {
      XappXPathDB schemaDb = new XappXPathDB(APP_DEFINITION_PATH+"user-admin-schema.xml");
      XappXPathDB schemaViewDb = new XappXPathDB(APP_DEFINITION_PATH+"user-admin-schema-view.xml");
      setSchema(new File(APP_DEFINITION_PATH), schemaDb.getSubXPathDB(""),   schemaViewDb.getSubXPathDB(""), false);
    }
    catch(Exception e)
    {
      XappRootApplication.displayException(e);
    }
    refreshView();
  }
  
  public void initialise()
  {
    // The manager exists before the superclass initialisation runs.
    userManager = new UserManager(this);
    super.initialise();
  }
  
  public void refreshView()
  {
    ((XTree)XappRootApplication.getComponent("treeView")).refreshView();
  }
  
  public XmlPathSearch getUserDB()
  {
    // Builds a new search wrapper over the current XML data on each call.
    return(new XmlPathSearch(getXmlData()));
  }

  public void log(String inMsg)
  {
  }

  public void log(XmlElement inMsg)
  {
  }
  
  public UserManager getUserManager()
  {
    return(userManager);
  }
  
}
