/*
 * Desktop application, built on XmlApplication from a definition file, whose data is a schema
 * document. build turns the example paths listed in the "examples" text area into a schema through
 * BuildSchemaFromExamples, and addExample appends a chosen file to that list. orderNodes sorts the
 * schema's entries by name and refreshes the tree view, while saveView derives a view document
 * with one entry per node definition and writes it to a separate file.
 */
package org.belnofen.stone.soup.xapp.application.schema.builder;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappTextArea;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.filebrowser.XappFileBrowser;
import org.belnofen.stone.soup.xapp.helper.XappWorkingFileManager;
import org.belnofen.stone.soup.xml.XmlDocument;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;
import org.belnofen.stone.soup.xml.helper.XmlSort;

public class SchemaBuilder extends XmlApplication
{
	/**
	 * Directory and file name of the application definition; main may replace either before the
	 * constructor joins them.
	 */
	private static String APP_DEFINITION_PATH = "./org/belnofen/stone/soup/xapp/application/schema/builder/";
	private static String APP_DEFINITION_FILE = "xapp-definition.xml";

	private XappWorkingFileManager viewWorkingFileManager;

	/**
	 * An optional first argument replaces the definition path and a second the file name; any
	 * exception during startup is shown in a dialog with its stack trace.
	 */
	public static void main(String[] args)
	{
		if (args.length >= 1)
			APP_DEFINITION_PATH = args[0];
		
		if (args.length >= 2)
			APP_DEFINITION_FILE = args[1];
		
		try
		{
			new SchemaBuilder();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, ExceptionHelper.getStackTrace(e));
		}
	}

	public SchemaBuilder() throws Exception
	{
		super(APP_DEFINITION_PATH+APP_DEFINITION_FILE);
		
		// Separate file manager, so view files are saved apart from the schema's own working file.
		viewWorkingFileManager = new XappWorkingFileManager(null, "untitled", "Schema View File",
				"xml");
	}

	public void build()
	{
		// One example path per line, in the same text area addExample appends to.
		String[] files = StringArrayHelper.parseFields(((XappTextArea) getComponent("examples", "exampleFiles")).getData(), '\n');
		
		XmlDocument newSchema = new BuildSchemaFromExamples(files).getSchema();

		setXmlData(newSchema);
		clearCurrentFile();
	}

	public void addExample()
	{
		XappFileBrowser browser = XappRootApplication.getComponentFactory().buildFileBrowser(" an example", "xml", "xml");
		String file = browser.getOpenFile();

		// A null result adds nothing; a chosen path is appended with a line break so build reads
		// it as its own line.
		if (file != null)
		{
			((XappTextArea) getComponent("examples", "exampleFiles")).append(file+"\n");
		}
	}

	public void saveView()
	{
		// The suggested name is the schema's working file name with "-view" added; the view is
		// written only when saveAs returns non-null.
		viewWorkingFileManager.setWorkingFileName(getCurrentWorkingFileName()+"-view");
		if (viewWorkingFileManager.saveAs() != null)
		{
			viewWorkingFileManager.save(buildView().toXml());
		}
	}
	
	/**
	 * Starts from a clone of the default template, then adds one clone per node definition: nodes
	 * with at least one child definition use the complex template, the rest the simple one, and
	 * each clone is renamed nodeView and given the node's name.
	 */
	private XmlElement buildView()
	{
		XmlElement view = new XmlElement("view");
		
		Vector nodes = getXmlData().getElementsByName("node");

		XmlElement defaultTemplate = XappRootApplication.getRoot().getXAppConfig().findElement("xapp/application/data/viewTemplates/default");
		XmlElement simpleTemplate = XappRootApplication.getRoot().getXAppConfig().findElement("xapp/application/data/viewTemplates/simpleNode");
		XmlElement complexTemplate = XappRootApplication.getRoot().getXAppConfig().findElement("xapp/application/data/viewTemplates/complexNode");

		XmlElement defaultView = XmlCloner.getClone(defaultTemplate);
		defaultView.setName("defaultView");
		view.addChild(defaultView);
		
		for (int nodeIndex = 0; nodeIndex < nodes.size(); nodeIndex++)
		{
			XmlElement node = (XmlElement) nodes.elementAt(nodeIndex);
			
			XmlElement viewDefinition = null;
			
			if (node.getElementsByName("child").size() > 0)
			{
				viewDefinition = XmlCloner.getClone(complexTemplate);
			}
			else
				viewDefinition = XmlCloner.getClone(simpleTemplate);
			
			viewDefinition.setName("nodeView");
			viewDefinition.setAttributeValue("name", node.getAttributeValueByName("name"));
			// The label attribute is the first present among name, id and title. If none is
			// present, the template's viewName (the element's name) stays.
			XmlElement viewName = new XmlPathSearch(node).findElement("node/attribute[@name='name']");
			if (viewName != null)
				viewDefinition.addAttribute("viewName", "@name");
			else
			{
				viewName = new XmlPathSearch(node).findElement("node/attribute[@name='id']");
				if (viewName != null)
					viewDefinition.addAttribute("viewName", "@id");
				else
				{
					viewName = new XmlPathSearch(node).findElement("node/attribute[@name='title']");
					if (viewName != null)
						viewDefinition.addAttribute("viewName", "@title");
				}
			}
			
			view.addChild(viewDefinition);
		}
		
		return view;
	}

	public void orderNodes()
	{
		// Sorts by the name attribute, then passes the data to treeView again so the display shows
		// the new order.
		XmlSort.sortElement(getXmlData(), "name");
		setData("treeView", getXmlData());
	}
	

}
