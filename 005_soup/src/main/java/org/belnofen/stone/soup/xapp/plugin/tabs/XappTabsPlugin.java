/*
 * Adds and removes tabs in the XappTabs component named by the definition's "tabs" attribute, and
 * fills a tab from files passed to receiveXappData. Action names are the "title" attribute with
 * spaces replaced by underscores plus a suffix, and getMenu builds the same names, so the two must
 * stay in step; "My Tabs" gives "My_Tabs.addTab". addTab puts a placeholder form in the new tab
 * and records its title in newName. receiveXappData later builds a component from a file into that
 * tab. The String[] overloads take the tab title from args[1].
 */
package org.belnofen.stone.soup.xapp.plugin.tabs;

import org.belnofen.stone.soup.stringhelper.FileNameHelper;
import org.belnofen.stone.soup.stringhelper.StringInputStream;
import org.belnofen.stone.soup.xapp.XappApplicationFrame;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.XappSender;
import org.belnofen.stone.soup.xapp.XappSubAppBootLoader;
import org.belnofen.stone.soup.xapp.component.giraffe.XappGiraffePanel;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadsheet;
import org.belnofen.stone.soup.xapp.containers.tabs.XappTabs;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xapp.factories.XappSpreadsheetFactory;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class XappTabsPlugin extends XappPlugin implements
		XappReceiver
{
	/**
	 * Title of the most recent tab made by either addTab overload; receiveXappData places every
	 * built component in this tab.
	 */
	private String newName;

	public XappTabsPlugin(String fileName,XmlElement definition)
	{
		super(fileName,definition);
	}

	public void initialise()
	{
	}

	public XmlElement getActions()
	{
		XmlElement xActions = XappPluginFactory.getActionsDefinition();

		String title = getDefinition().getAttributeValueByName("title");
		
		// These names must match the ones getMenu passes to addMenuItem, or the menu items will
		// not reach these methods.
		XappPluginFactory.addAction(this, xActions, title.replace(' ','_')+".addTab","addTab");
		XappPluginFactory.addAction(this, xActions, title.replace(' ','_')+".removeTab","removeTab");
		XappPluginFactory.addAction(this, xActions, title.replace(' ','_')+".addSpreadsheet","addSpreadsheet");

		return xActions;
	}

	public XmlElement getMenu()
	{
		XmlElement xMenu = XappMenuFactory.getMenuDefinition(getDefinition().getAttributeValueByName("title"));
		String title = getDefinition().getAttributeValueByName("title");
		
		XappMenuFactory.addMenuItem(xMenu, "Add Tab", title.replace(' ','_')+".addTab");
		XappMenuFactory.addMenuItem(xMenu, "Remove Tab", title.replace(' ','_')+".removeTab");
		XappMenuFactory.addMenuItem(xMenu, "Add New Spreadsheet", title.replace(' ','_')+".addSpreadsheet");
		return xMenu;
	}

	public void addTab()
	{
		XappTabs tabs = (XappTabs)XappRootApplication.getComponent(this.getDefinition().getAttributeValueByName("tabs"));
		
		newName = XappRootApplication.askForValue("Title of new Tab", "");
		
		// A one-cell table form serves as the placeholder content of an empty tab.
		StringInputStream sis = new StringInputStream("<table name='undefined'><tr><td>Empty</td></tr></table>");
		
		XmlElement xTable = XmlLoader.load(sis);
		
		XForm form = XappRootApplication.getComponentFactory().buildForm(xTable);

		// Registers this plugin with the new form under the tab's title, before the tab is added.
		XappRootApplication.getComponentFactory().getDragAndDropFactory().buildXappDropReceiver(form, this, newName,null);
		tabs.add(newName, form);

		// The new tab is looked up by title to get its index, then selected.
		tabs.selectTab(tabs.getTab(newName).getIndex());
	}
	
	public void addTab(String[] args)
	{
		XappTabs tabs = (XappTabs)XappRootApplication.getComponent(this.getDefinition().getAttributeValueByName("tabs"));
		
		// args[0] is not used; an array shorter than two entries throws
		// ArrayIndexOutOfBoundsException.
		newName = args[1];
		
		StringInputStream sis = new StringInputStream("<table name='undefined'><tr><td>Empty</td></tr></table>");
		
		
		XmlElement xTable = XmlLoader.load(sis);
		
		XForm form = XappRootApplication.getComponentFactory().buildForm(xTable);

		XappRootApplication.getComponentFactory().getDragAndDropFactory().buildXappDropReceiver(form, this, newName,null);
		
		tabs.add(newName, form);
	
		tabs.selectTab(tabs.getTab(newName).getIndex());
	}

	public void removeTab()
	{
		XappTabs tabs = (XappTabs)XappRootApplication.getComponent(this.getDefinition().getAttributeValueByName("tabs"));

		// Removes whichever tab is selected, not necessarily the one last added.
		tabs.removeTab(tabs.getSelectedTab());
		
	}
	
	public void removeTab(String[] args)
	{
		XappTabs tabs = (XappTabs)XappRootApplication.getComponent(this.getDefinition().getAttributeValueByName("tabs"));

		// Looks the tab up by its title in args[1].
		tabs.removeTab(tabs.getTab(args[1]).getIndex());
		
	}


	public void addSpreadsheet()
	{
		XappTabs tabs = (XappTabs)XappRootApplication.getComponent(this.getDefinition().getAttributeValueByName("tabs"));
	
		// The spreadsheet goes into the selected tab, with a 10 by 4 definition named after that
		// tab's title.
		String tabName = tabs.getTabTitle(tabs.getSelectedTab().getIndex());

		XmlElement data = XappSpreadsheetFactory.getSpreadsheetDefinition(tabName, 10, 4);
		
		XappSpreadsheet sheet = (XappSpreadsheet)XappRootApplication.getComponentFactory().buildXappComponent(tabs.getTab(tabName), data, tabs.getName(), XappRootApplication.getComponentStore());
	}

	public long receiveXappData(XmlElement data)
	{
		
		String fileName = data.getElementByName("file").getValue();
	
		// The extension picks one of three paths: "grfxml" builds a XappGiraffePanel, "xapp" or
		// "xml" may boot a sub-application, and anything else is loaded as a component definition.
		// Comparison is lower-cased, so "GRFXML" also matches.
		String fileExt = FileNameHelper.getExt(fileName);
			
		if(fileExt.toLowerCase().equals("grfxml"))
		{
			
			XmlElement xComponent = new XmlElement("xappComponent");
			
			xComponent.addAttribute("class", XappGiraffePanel.class.getName());
			
			xComponent.addAttribute("file", fileName);
			
			XappTabs tabs = (XappTabs)XappRootApplication.getComponent(this.getDefinition().getAttributeValueByName("tabs"));
			
			XappRootApplication.getComponentFactory().buildXappComponent(tabs.getTab(newName), xComponent, "tabs", XappRootApplication.getComponentStore());
			return -1;
		}
		else if(fileExt.toLowerCase().equals("xapp") || fileExt.toLowerCase().equals("xml"))
		{
			try
			{
				XmlElement definition = XmlLoader.load(fileName);
				
				
				// An .xml or .xapp file whose root is not "xapp", or that has no application
				// class, builds nothing and still returns -1; such files never reach the generic
				// path below.
				if(definition.getName().equals("xapp"))
				{
					XmlElement xClass = definition.getElementByName("application").getElementByName("class");

					if(xClass != null)
					{
						XappApplicationFrame frame = XappRootApplication.getComponentFactory().buildSubApplicationFrame();
						XappTabs tabs = (XappTabs)XappRootApplication.getComponent(this.getDefinition().getAttributeValueByName("tabs"));
						tabs.getTab(newName).add(newName, frame);
						// The sub-application frame is added to the tab before the application is
						// loaded into it.
						XappSubAppBootLoader.loadXappApplication(xClass.getValue(), fileName, frame);
					}
				}
				
				return -1;
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
				return -1;
			}
		}
		
		XmlElement xComponent = XmlLoader.load(fileName);
		
		// The component's name is forced to the tab title, whether or not the file set one.
		if(xComponent.getAttributeValueByName("name") == null) xComponent.addAttribute("name",newName);
		else xComponent.setAttributeValue("name",newName);
		
		XappTabs tabs = (XappTabs)XappRootApplication.getComponent(this.getDefinition().getAttributeValueByName("tabs"));
		
		XappComponent component = XappRootApplication.getComponentFactory().buildXappComponent(tabs.getTab(newName), xComponent, "tabs", XappRootApplication.getComponentStore());
		if(component instanceof XForm)
		{
			((XForm)component).setFormSource("file://"+fileName);
		}
		
		if(component instanceof XappSender)
		{
			((XappSender)component).addReceiver(XappRootApplication.getReceiver());
		}
		
		// The new component is also registered with this plugin under the same tab title.
		XappRootApplication.getComponentFactory().getDragAndDropFactory().buildXappDropReceiver(component, this, newName,null);
		
		// Every path returns -1, whatever was built.
		return -1;
	}

}
