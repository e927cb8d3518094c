/*
 * Runs a path query typed into a form against the application's XML data and selects the matching
 * nodes in the tree view. The constructor builds the form. showSearch, reached from the Search
 * menu, opens it, and search reads its query field, searches XmlApplication's data with
 * XmlPathSearch and passes the result to the component registered as treeView.
 */
package org.belnofen.stone.soup.xapp.plugins;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class XPathSearchPlugin extends XappPlugin
{
    public XPathSearchPlugin (String pluginFileName, XmlElement pluginDefinition)
    {
        super (pluginFileName,pluginDefinition);
        // The form has to exist before any other method runs, since getData, setData and search
        // all use it.
        buildForm ();
    }

    public void initialise ()
    {}

    public XmlElement getMenu ()
    {
        XmlElement menu = XappMenuFactory.getMenuDefinition ("Search");
        XappMenuFactory.addMenuItem (menu,"XPath Search","showSearch");
        return (menu);
    }

    public XmlElement getActions ()
    {
        XmlElement actions = XappPluginFactory.getActionsDefinition ();
        XappPluginFactory.addAction (this,actions,"showSearch");
        XappPluginFactory.addAction (this,actions,"search");
        return (actions);
    }

    public XmlElement getData ()
    {
        return (form.getData ());
    }

    public void setData (XmlElement data)
    {
        form.setData (data);
    }

    public void showSearch ()
    {
        frame.show ();
    }

    public void search ()
    {
        XmlElement formData = form.getData ();
        String query = formData.getElementByName ("query").getValue ();
        XmlElement xmlData = XmlApplication.getXmlData ();

        XmlPathSearch  searchRoot = new XmlPathSearch (xmlData);
        XmlElement searchResults = searchRoot.findElements (query);
        XTree tree = (XTree) XappRootApplication.getComponent ("treeView");
        // An empty result leaves the tree's selection as it is and repeats the query, so a query
        // of //item with no hits shows No matching nodes for search '//item' found.
        if (searchResults.getElementCount () == 0)
        {
            XappRootApplication.displayMessage ("No matching nodes for search '" + query + "' found");
        }
        else
        {
            tree.selectNodes (searchResults);
        }
    }
}
