/*
 * Adds an XPath search to the Search menu and shows its hits in the application's tree view.
 * showSearch opens the plugin frame, and search reads the query typed into the form, runs it over
 * the XML held by XmlApplication and selects every matching element in the tree component
 * registered as "treeView". The action names given in getActions are the names of the public
 * methods they trigger. getData and setData pass straight through to the inherited form.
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
	public XPathSearchPlugin(String pluginFileName, XmlElement definition)
		{
		super(pluginFileName, definition);
		// Builds the inherited form and frame from the plugin definition; showSearch and search
		// rely on both existing.
		buildForm();
		}

	public void initialise()
		{
		// Nothing yet
		}

	public XmlElement getMenu()
		{
		XmlElement xMenu = XappMenuFactory.getMenuDefinition("Search");
		XappMenuFactory.addMenuItem(xMenu, "XPath Search", "showSearch");
		return xMenu;
		}

	public XmlElement getActions()
		{
		XmlElement xActions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction(this, xActions, "showSearch");
		XappPluginFactory.addAction(this, xActions, "search");
		return xActions;
		}

	public XmlElement getData()
		{
		return form.getData();
		}

	public void setData(XmlElement data)
		{
		form.setData(data);
		}

	public void showSearch()
		{
		frame.show();
		}

	public void search()
		{
		// The query is read again on every call, so it is whatever is in the form's "query" field
		// at that moment.
		XmlElement data = form.getData();
		String query = data.getElementByName("query").getValue();
		XmlElement root = XmlApplication.getXmlData();
		XmlPathSearch search = new XmlPathSearch(root);
		XmlElement result = search.findElements(query);
		XTree tree = (XTree)XappRootApplication.getComponent("treeView");
		// An empty result shows a message quoting the query and leaves the current tree selection
		// alone; otherwise the whole result set goes to selectNodes.
		if (result.getElementCount() == 0)
			XappRootApplication.displayMessage("No matching nodes for search '" + query + "' found");
		else
			tree.selectNodes(result);
		}

	}
