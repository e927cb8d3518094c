/*
 * Shows and applies application-wide settings: window size, autosave, the file browser's directory
 * list, a working directory and, for XML applications, a schema file. The constructor picks the
 * form according to the kind of root application. Whenever the form is shown or its data is read,
 * the update methods first copy the live values from the root application and the file browser
 * into it. applySettings works the other way, pushing the form's values back into the application,
 * and initialise also runs it at start-up.
 */
package org.belnofen.stone.soup.xapp.plugins;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class XApplicationSettings extends XappPlugin
{
    public XApplicationSettings (String pluginFileName,XmlElement pluginDefinition)
    {
        super (pluginFileName,pluginDefinition);

        // pick the settings form that matches the kind of root application
        XmlPathSearch search = new XmlPathSearch (getDefinition ());
        XmlElement xForm = null;
        if (XappRootApplication.getRoot () instanceof XmlApplication)
        {
            xForm = search.findElement ("plugin/form[@name='Xml Application Settings Form']");
        }
        else
        {
            xForm = search.findElement ("plugin/form[@name='Application Settings Form']");
        }

        buildForm (xForm);
    }

    public void initialise ()
    {
        applySettings ();
    }

    public XmlElement getMenu ()
    {
        XmlElement menu = XappMenuFactory.getMenuDefinition ("Settings");
        XappMenuFactory.addMenuItem (menu,"Application Settings","showSettings");
        return (menu);
    }

    public XmlElement getActions ()
    {
        XmlElement actions = XappPluginFactory.getActionsDefinition ();
        XappPluginFactory.addAction (this,actions,"showSettings");
        XappPluginFactory.addAction (this,actions,"applySettings");
        return (actions);
    }

    public XmlElement getData ()
    {
        // Current values are written into the form first, so returned data reflects the present
        // window size and directories rather than what was last typed.
        updateFileBrowser ();
        updateWindowSize ();
        updateSchema ();

        return (form.getData ());
    }

    public void setData (XmlElement data)
    {
        form.setData (data);
    }

    private void updateFileBrowser ()
    {
        // directories are shown as one "key<TAB>path" line each
        StringBuffer data = new StringBuffer ();
        XmlElement xDirectories = XappRootApplication.getComponentFactory ().buildFileBrowser (null,null,null).getData (); 
        for (int loop = 0; loop < xDirectories.getElementCount (); loop++)
        {
            XmlElement item = xDirectories.getElementByIndex (loop);
            data.append (item.getAttributeValueByName ("key"));
            data.append ('\t');
            data.append (item.getValue ());
            data.append ('\n');
        }

        XmlElement fileBrowser = new XmlElement ("fileBrowser");
        fileBrowser.addValue (data.toString ());
        XmlElement xData = new XmlElement ("data");
        xData.addChild (fileBrowser);

        // Each update method passes the form a data element that holds only its own fields.
        form.setData (xData);
    }   

    private void updateWindowSize ()
    {
        XmlElement width = new XmlElement ("width");
        width.addValue ("" + XappRootApplication.getMainWidth ());
        XmlElement height = new XmlElement ("height");
        height.addValue ("" + XappRootApplication.getMainHeight ());
        XmlElement xData = new XmlElement ("data");
        xData.addChild (width);
        xData.addChild (height);

        form.setData (xData);
    }

    private void updateSchema ()
    {
        // Only an XmlApplication root has a schema file to show; for other roots the form's schema
        // field is not written.
        if (XappRootApplication.getRoot () instanceof XmlApplication)
        {
            String schemaFile = ((XmlApplication) XappRootApplication.getRoot ()).getSchemaFile ();
            XmlElement xData = new XmlElement ("data");
            xData.addChild ("schema").addValue (schemaFile);

            form.setData (xData);
        }
    }

    public void showSettings ()
    {
        updateSchema ();
        updateFileBrowser ();
        updateWindowSize ();
        frame.show ();
    }

    public void applySettings ()
    {
        XmlElement data = form.getData ();

        // Width and height must be whole numbers; any other text makes parseInt throw
        // NumberFormatException before any setting is applied.
        int width = Integer.parseInt (data.getElementByName ("width").getValue ());
        int height = Integer.parseInt (data.getElementByName ("height").getValue ());
        // Boolean.valueOf gives true only for the text true in any letter case, so an empty or
        // misspelt value turns autosave off.
        boolean autosave = Boolean.valueOf (data.getElementByName ("autosave").getValue ());
        String directories = data.getElementByName ("fileBrowser").getValue ();

        XappRootApplication.setAutosave (autosave);
        XappRootApplication.setMainWidth (width);
        XappRootApplication.setMainHeight (height);

        // The text is split back into lines and each line at its tab, reversing updateFileBrowser:
        // docs, a tab and /home/docs becomes an item with key docs and value /home/docs.
        String [] entries = StringArrayHelper.parseFields (directories,'\n');
        XmlElement xDirectories = new XmlElement ("xDirectories");
        for (int loop = 0; loop < entries.length; loop++)
        {
           String [] args = StringArrayHelper.parseFields (entries [loop],'\t');
           XmlElement item = xDirectories.addChild ("item");
           item.addAttribute ("key",args [0]);
           item.addValue (args [1]);
        }
        XappRootApplication.getComponentFactory ().buildFileBrowser (null,null,null).setData (xDirectories);

        XmlElement root = data.getElementByName ("root");
        // An empty root field keeps the current user.dir.
        if (root != null && root.getValue ().length () > 0)
        {
            System.setProperty ("user.dir",root.getValue ());
        }

        if (XappRootApplication.getRoot () instanceof XmlApplication)
        {
            String schema = data.getElementByName ("schema").getValue ();
            // A schema is opened only for an XmlApplication root, and only when the field is not
            // empty.
            if (schema.length () > 0)
            {
                ((XmlApplication) XappRootApplication.getRoot ()).openSchema (schema,false);
            }
        }

        frame.hide ();
    }
}
