/*
 * Static front for the running applications: a table maps each ThreadGroup to the application
 * registered from it, getRoot resolves the current application from the event source, the thread's
 * group chain or a fallback, and nearly every other method fetches that application and delegates
 * to it or to its frame. Most of those dereference getRoot's result and so need an application to
 * exist; getComponentFactory instead falls back to a lazily built default factory.
 */
package org.belnofen.stone.soup.xapp;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPopupMenu;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.factories.XappComponentFactory;
import org.belnofen.stone.soup.xapp.xpath.XappXPathDB;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;

/**
 * Static access to the current application. Each application is registered under the ThreadGroup
 * of the thread that called setRoot. On the event thread the application is the one whose frame
 * holds the source of the event being dispatched.
 */
public class XappRootApplication
{

	/**
	 * Keyed by ThreadGroup; a second setRoot from the same group replaces the first. Loaders that
	 * start an application in a fresh group give it its own key.
	 */
	private static Hashtable roots = new Hashtable();
	private static XappComponentFactory defaultFactory;

  /**
   * Despite the name this is the current thread's own group; getRoot walks to parents itself.
   */
  private static ThreadGroup getParentThreadGroup()
  {
    return Thread.currentThread().getThreadGroup();
  }

  /**
   * The application whose frame holds the source of the event the event thread is dispatching,
   * the innermost frame winning; null when there is none.
   */
  private static XApplication getEventApplication()
  {
    if (!EventQueue.isDispatchThread())
      return null;
    AWTEvent event = EventQueue.getCurrentEvent();
    if (event==null || !(event.getSource() instanceof Component))
      return null;

    Component component = (Component)event.getSource();
    while (component!=null)
    {
      if (component instanceof XappApplicationFrame)
      {
        XApplication app = getRoot((XappApplicationFrame)component);
        if (app!=null)
          return app;
      }
      // Popup menus are not children of the frame, so the walk continues at their invoker, and a
      // parentless window such as a dialog continues at its owner; a frame no application claims
      // is passed over.
      if (component instanceof JPopupMenu && ((JPopupMenu)component).getInvoker()!=null)
        component = ((JPopupMenu)component).getInvoker();
      else if (component.getParent()==null && component instanceof Window)
        component = ((Window)component).getOwner();
      else
        component = component.getParent();
    }
    return null;
  }

	public static void setRoot(XApplication newMain)
	{
    roots.put(getParentThreadGroup(),newMain);
	}

	/**
	 * The application registered for the current thread's group or the nearest group above it.
	 * On the event thread the application of the event's frame comes first, and a thread outside
	 * every application's group gets the root application. Null when no application exists.
	 */
	public static XApplication getRoot()
	{
    XApplication app = getEventApplication();
    if (app!=null)
      return app;

    // A worker thread in a subgroup of an application's group still finds that application.
    for (ThreadGroup group = getParentThreadGroup(); group!=null; group = group.getParent())
    {
      app = (XApplication)roots.get(group);
      if (app!=null)
        return app;
    }

    // Fallback: the first enumerated application, replaced by each one that reports itself root,
    // so with one root application that one wins; with none the pick follows Hashtable order.
    Enumeration enumeration = roots.elements();
    while (enumeration.hasMoreElements())
    {
      XApplication next = (XApplication)enumeration.nextElement();
      if (app==null || next.isRootApplication())
        app = next;
    }
    return app;
	}

  public static XApplication getRoot(XappApplicationFrame frame)
  {
    Enumeration enumeration = roots.elements();
    while (enumeration.hasMoreElements())
    {
      XApplication app = (XApplication)enumeration.nextElement();
      // Frames are matched by identity.
      if (app.getFrame()==frame)
	    {
        return app;
	    }
    }
    return null;
  }
  
  /**
   * Like most helpers below, throws NullPointerException when no application is registered.
   */
  public static boolean isInitialised()
  {
    return getRoot().isInitialised();
  }

	public static int getMainWidth()
	{
    return getRoot().getFrame().getWidth();
	}

	public static void setMainWidth(int width)
	{
		// Width changes while the frame's current height is kept; the resize goes through the
		// application, not the frame.
		getRoot().setSize(new Dimension(width, getRoot().getFrame().getHeight()));
	}

	public static int getMainHeight()
	{
		return getRoot().getFrame().getHeight();
	}

	public static void setMainHeight(int height)
	{
    getRoot().setSize(new Dimension(getRoot().getFrame().getWidth(), height));

	}

	public static XappComponentStore getComponentStore()
	{
		return getRoot().getComponentStore();
	}

	public static XappReceiver getReceiver()
	{
		return getRoot();
	}

	public static XappPluginStore getPluginStore()
	{
		return getRoot().getPluginStore();
	}

	public static XappPlugin loadPlugin(File pluginFile)
	{
		// The controller element of the application's configuration is handed to the application's
		// plugin loader, and the menu bar is refreshed after loading.
		XmlElement xController = getRoot().getXAppConfig().getRoot().getElementByName("controller");
		XappPlugin plugin =  getRoot().loadPlugin(pluginFile,xController);
    getRoot().getFrame().getXappMenuBar().refresh();
    return plugin;
	}

	public static void removePlugin(XappPlugin plugin)
	{
		getRoot().removePlugin(plugin, getRoot().getXAppConfig().getRoot().getElementByName("controller"));
	}

	public static XappXPathDB getConfig()
	{
		return getRoot().getXAppConfig();
	}

	public static XappSimpleAPI getAPIForApplication(String applicationTitle)
	{
    Enumeration enumeration = roots.elements();
    while (enumeration.hasMoreElements())
    {
      XApplication application = (XApplication)enumeration.nextElement();
      // The first application in enumeration order with an equal title wins; null when none
      // matches.
      if (application.getTitle().equals(applicationTitle))
      {
        return new XappSimpleAPI(application);
      }
    }
    return null;
	}

	public static XappSimpleAPI getAPI()
	{
		// A new wrapper around the current application on each call.
		return new XappSimpleAPI(getRoot());
	}

	public static XappComponent getComponent(String componentName)
	{
		return getRoot().getComponentStore().getXappComponent(componentName);
	}

  public static void displayException(Exception e)
  {
    getRoot()._displayException(e);
  }

  public static void displayMessage(String message)
  {
    getRoot()._displayMessage(message);
  }

	public static boolean askForConfirmation(String query)
	{
		return getRoot().getFrame().askForConfirmation(query);
	}

	public static String askForValue(String query,String value)
	{
		return getRoot().getFrame().askForValue(query,value);
	}
  
  public static String askForSelection(String query, String title, 
        String[] options, String value)
  {
    return getRoot().getFrame().askForSelection(query,title,options,value);
  }

	public static boolean autoSaveIsOn()
	{
    return getRoot().isAutoSaveOn();
	}

	public static void setAutosave(boolean state)
	{
    getRoot().setAutoSave(state);
	}

	public static String[] getFormDefinitionNames()
	{
		Vector names = new Vector();
		// findElements gathers the form elements; each one's name attribute is collected, so two
		// forms named a and b give {a, b}.
		XmlElement result = getRoot().getXAppConfig().findElements("xapp/application/forms/form");
		for (int loop=0;loop<result.getElementCount();loop++)
		{
			names.addElement(result.getElementByIndex(loop).getAttributeValueByName("name"));
		}
		return StringArrayHelper.vectorToStringArray(names);
	}

	public static XmlElement getFormDefinition(String formName)
	{
		// A clone is returned, so callers can change it without touching the configuration.
		return XmlCloner.getClone(getRoot().getXAppConfig().findElement("xapp/application/forms/form[@name='"+formName+"']"));
	}

	/**
	 * Before any application exists (for example to choose its definition file) this is the
	 * default Swing factory.
	 */
	public static XappComponentFactory getComponentFactory()
	{
		XApplication root = getRoot();
		// An application's own factory takes precedence.
		if (root!=null && root.getComponentFactory()!=null)
			return root.getComponentFactory();
		// The class lock makes sure the default factory is created once even when threads race
		// here.
		synchronized (XappRootApplication.class)
		{
			try
			{
				if (defaultFactory==null)
					defaultFactory = (XappComponentFactory)Class.forName(XApplication.DEFAULT_RENDERER).getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		return defaultFactory;
	}

}
