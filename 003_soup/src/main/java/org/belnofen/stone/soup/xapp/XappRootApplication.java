/*
 * Maps each ThreadGroup to its XApplication in one shared static table. setRoot registers an
 * application for the calling thread's group, and almost every other method looks it up again
 * through getRoot and delegates to it, its frame, its configuration or its component store.
 * Callers must therefore run on a thread in the group where setRoot was called. From any other
 * group getRoot returns null and the delegating methods throw NullPointerException. Two lookups
 * instead scan every registered application, one by frame and one by title.
 */
package org.belnofen.stone.soup.xapp;

import java.awt.Dimension;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.factories.XappComponentFactory;
import org.belnofen.stone.soup.xapp.xpath.XappXPathDB;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;

/**
 * Static access to the XApplication registered for the current ThreadGroup.
 * Each Xapp application runs in its own ThreadGroup, so several applications
 * can be used side by side through these static methods.
 */
public class XappRootApplication
{
    /**
     * Threads created without an explicit group join their creator's ThreadGroup, so threads
     * started by a registered application resolve to the same root.
     */
    private static Hashtable roots = new Hashtable();

    private static ThreadGroup getParentThreadGroup()
    {
        return Thread.currentThread().getThreadGroup();
    }

    public static void setRoot( XApplication newMain )
    {
        // A second call from the same group replaces the earlier application; a null application
        // throws NullPointerException.
        roots.put(getParentThreadGroup(),newMain);
    }
    public static XApplication getRoot()
    {
        return (XApplication)roots.get(getParentThreadGroup());
    }
    
    public static XApplication getRoot(XappApplicationFrame frame)
    {
        // Compares frames by reference and returns the first match in Hashtable order, or null
        // when no registered application uses that frame.
        Enumeration keys = roots.elements();
        
        while(keys.hasMoreElements())
        {
            XApplication app = (XApplication) keys.nextElement();
            if(app.getFrame() == frame)
                return app;
        }
        
        return null;
    }

    public static boolean isInitialised()
    {
        return getRoot().isInitialised();
    }
    
    public static int getMainWidth()
    {
        return getRoot().getFrame().getWidth();
    }

    public static void setMainWidth(int xx)
    {
        // Only the width changes: setMainWidth(800) on a 640x480 frame requests 800x480. The
        // resize goes through the application rather than the frame.
        getRoot().setSize(new Dimension(xx,getRoot().getFrame().getHeight()));
    }

    public static int getMainHeight()
    {
        return getRoot().getFrame().getHeight();
    }

    public static void setMainHeight(int yy)
    {
        getRoot().setSize(new Dimension(getRoot().getFrame().getWidth(),yy));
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
    
    public static XappPlugin loadPlugin(File f)
    {
        // Expects the configuration root to contain a controller element, which is passed
        // unchanged to the application's loadPlugin. The menu bar is refreshed only after the
        // plugin has been loaded.
        XmlElement xController = getRoot().getXAppConfig().getRoot().getElementByName("controller");

        XappPlugin plugin = getRoot().loadPlugin(f, xController);

        getRoot().getFrame().getXappMenuBar().refresh();
        
        return plugin;
    }
    
    public static void removePlugin( XappPlugin dbPlugin )
    {
        getRoot().removePlugin( dbPlugin, getRoot().getXAppConfig().getRoot().getElementByName("controller") );
    }
    
    public static XappXPathDB getConfig()
    {
        return getRoot().getXAppConfig();
    }

    public static XappSimpleAPI getAPIForApplication( String title )
    {
        // Unlike getAPI, this searches every thread group. It wraps the first application whose
        // title equals the given one and returns null when none matches.
        Enumeration keys = roots.elements();

        while ( keys.hasMoreElements() )
        {
            XApplication application = (XApplication)keys.nextElement();

            if ( application.getTitle().equals(title) )
                return new XappSimpleAPI( application );

        }

        return null;
    }
    

    public static XappSimpleAPI getAPI()
    {
        // Builds a new wrapper on each call around the current group's application.
        return new XappSimpleAPI(getRoot());
    }
    
    public static XappComponent getComponent( String fieldName )
    {
        return getRoot().getComponentStore().getXappComponent(fieldName);
    }
    
    public static void displayException(Exception e)
    {
        // XappDB sends its null-query errors here, so they appear in the calling group's
        // application.
        getRoot()._displayException(e);
    }

    public static void displayMessage(String message)
    {
        getRoot()._displayMessage(message);
    }

    public static boolean askForConfirmation(String question)
    {
        return getRoot().getFrame().askForConfirmation(question);
    }

    public static String askForValue(String question,String defaultValue)
    {
        // XappDB treats a null answer from this prompt as cancellation and returns null itself.
        return getRoot().getFrame().askForValue(question,defaultValue);
    }

    public static String askForSelection(String title,String question,String[] options,String defaultValue)
    {
        return getRoot().getFrame().askForSelection(title, question, options, defaultValue);
    }

    public static boolean autoSaveIsOn()
    {
        return getRoot().isAutoSaveOn();
    }

    public static void setAutosave(boolean onOrOff)
    {
        getRoot().setAutoSave(onOrOff);
    }

    public static String[] getFormDefinitionNames()
    {
        Vector formNames = new Vector();
        
        XmlElement forms = getRoot().getXAppConfig().findElements("xapp/application/forms/form");
        
        // Names follow the order of the elements that findElements returns for the configured
        // forms.
        for(int cursor=0;cursor<forms.getElementCount();cursor++)
        {
            formNames.addElement(forms.getElementByIndex(cursor).getAttributeValueByName("name"));
        }
        
        return StringArrayHelper.vectorToStringArray(formNames);
    }

    public static XmlElement getFormDefinition(String formName)
    {
        // The form name is placed inside the XPath literal, so orders gives
        // xapp/application/forms/form[@name='orders'].
        return XmlCloner.getClone(getRoot().getXAppConfig().findElement("xapp/application/forms/form[@name='"+formName+"']"));
    }
    
    public static XappComponentFactory getComponentFactory()
    {
        return getRoot().getComponentFactory();
    }
}
