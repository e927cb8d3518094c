/*
 * Lets the user run a path query against the application's XML data and highlights the matching
 * nodes in the tree view. showSearch opens the form built in the constructor, and search reads
 * that form's query field, runs it through XmlPathSearch over XmlApplication's data and passes the
 * result to the component registered as treeView.
 */
package org.belnofen.stone.soup.xapp.plugin.xpath;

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
        // The form is built here because getData, setData and search all read or write it.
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
        // With no match the tree keeps its selection and the query is echoed back, so a query of
        // //item with no hits shows No matching nodes for search '//item' found.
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
