/*
 * Reads a view description to decide how nodes are shown: colour, icon file path, display label,
 * form and menu. Each lookup tries the node's own view/nodeView entry by element name; for colour,
 * icon and label it falls back to view/defaultView. getNameForNode also tags a node that has no
 * nodeView with _free-form="true", and XmlSchemaController then checks that node against its "*"
 * definition.
 */
package org.belnofen.stone.soup.xapp.controller.xml;

import java.io.File;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.stringhelper.StringParser;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class XmlSchemaViewController
	{
	/**
	 * Project directory used to resolve icon paths that start with "./".
	 */
	private File root;
	private XmlPathSearch xViewSearch;
	
	XmlSchemaViewController( File root, XmlElement xView )
		{
		this.root = root;
		xViewSearch = new XmlPathSearch(xView);
		}
	
	public File getRoot() { return root; }
		
	public String getColourForNode( XmlElement node, boolean expanded )
		{
		if(node==null)
			return null;
			
		XmlElement xColor = null;
		
		// Expanded nodes prefer colorOpen, then the node's plain color, then the default view's
		// color; the html attribute of the first match is returned.
		if(expanded)
			xColor = xViewSearch.findElement("view/nodeView[@name='"+node.getName()+"']/colorOpen");
		// last ditch effort for expanded/small
		if(xColor==null)
			xColor = xViewSearch.findElement("view/nodeView[@name='"+node.getName()+"']/color");
		if(xColor==null)
			xColor = xViewSearch.findElement("view/defaultView/color");
		
		if(xColor==null)
			return null;
			
		return xColor.getAttributeValueByName("html");
		}	
		
	public String getIconFileNameForNode( XmlElement node, boolean expanded )
		{
		if(node==null)
			return null;
			
		XmlElement xIcon = null;

		if(expanded)
			xIcon = xViewSearch.findElement("view/nodeView[@name='"+node.getName()+"']/iconOpen");
		// last ditch effort for expanded/small
		if(xIcon==null)
			xIcon = xViewSearch.findElement("view/nodeView[@name='"+node.getName()+"']/icon");
		if(xIcon==null)
			{
			// look for default view.
			if(expanded)
				xIcon = xViewSearch.findElement("view/defaultView/iconOpen");			
			// revert to default icon.
			if(expanded && xIcon!=null)
				;
			else
				xIcon = xViewSearch.findElement("view/defaultView/icon");

			}
		
		if(xIcon==null)
			return null;
		
		String fileName = xIcon.getAttributeValueByName("file");
		if(fileName==null)
			return null;
		
		// paths starting with ./ are relative to the project root,
		// all others to the application file root.
		
		if(fileName.length()>2 && fileName.substring(0,2).equals("./"))
			{
			fileName = fileName.substring(2);
			return root.getAbsolutePath()+"/"+fileName;
			}

		// No separator is added, so the file name is joined directly to the application file root.
		return XappRootApplication.getRoot().getApplicationFileRoot()+fileName;
		}
			
	// take nodeview and build a string
	public String getNameForNode( XmlElement node )
		{
		if(node==null)
			return "";

		XmlElement view;
		String name = node.getName();
		String builtName = "";
			
		view = xViewSearch.findElement("view/nodeView[@name='"+node.getName()+"']");
		if(view==null)
			{
			// An unknown node is tagged free-form, which changes the schema definition
			// XmlSchemaController uses for it.
			if(node.getAttributeValueByName("_free-form")==null)
				node.addAttribute("_free-form","true");

			view = xViewSearch.findElement("view/defaultView");
			}

		if(view!=null)
			{
			// The label mask comes from viewName, else from the view's name attribute; with
			// neither, the plain node name is returned.
			String viewName = view.getAttributeValueByName("viewName");
			if(viewName==null)
				{
				viewName = view.getAttributeValueByName("name");
				if(viewName==null)
					return node.getName();
				}
				
			// take view, and build up mask.
			//component+
			//  node name
			// @attribute name
			// /value
			final String[] viewNames = StringArrayHelper.parseFields(viewName,'+');
			String newName = null;
			for(int loop=0;loop<viewNames.length;loop++)
				{
				newName = null;
				if(viewNames[loop].equals("[BLANK]"))
					newName = "";
				else if(viewNames[loop].equals("[NAME]"))
					newName = name;
				else if(viewNames[loop].length()>0 && viewNames[loop].charAt(0)=='[')
					newName = StringParser.getInside(viewNames[loop],'[',']');
				else if(viewNames[loop].length()>0 && viewNames[loop].charAt(0)=='@')
					// search for attribute only
					newName = node.getAttributeValueByName(viewNames[loop].substring(1));
				else if(viewNames[loop].length()==1 && viewNames[loop].equals("/"))
					// node value
					newName = node.getValue();
				else
					{
					// search for a node +@[NAME] or just nodename
					String attributeName = null;
					// "entry@key" reads key from each matching child, and "entry@[NAME]" labels
					// each match recursively; matches are joined with spaces.
					if(viewNames[loop].indexOf('@')>0)
						{
						attributeName = viewNames[loop].substring(viewNames[loop].indexOf('@')+1);
						viewNames[loop] = viewNames[loop].substring(0,viewNames[loop].indexOf('@'));
						}
					XmlPathSearch search = new XmlPathSearch(node);
					XmlElement viewResult = search.findElements(node.getName()+"/"+viewNames[loop]);
					if(viewResult!=null)
						{
						for(int loopView=0;loopView<viewResult.getElementCount();loopView++)
							{
							if(newName!=null)
								newName += " ";

							view = viewResult.getElementByIndex(loopView);
							if(attributeName==null && view.getValue()!=null)
								{
								if(newName==null)
									newName = "";
								newName += view.getValue();
								}
							else if("[NAME]".equals(attributeName))
								{
								// recurse lookup
								String data = getNameForNode(view);
								if(data!=null)
									{
									if(newName==null)
										newName = "";
									newName += data;
									}
								}
							else if(attributeName!=null && view.getAttributeValueByName(attributeName)!=null)
								{
								if(newName==null)
									newName = "";
								newName += view.getAttributeValueByName(attributeName);
								}
							}
						}					
					}
				if(newName!=null)
					{
					// A part that yields null is skipped, but every later part still gets a
					// leading space.
					if(loop>0)
						builtName += " ";
					builtName += newName;
					}
				}
			}

		// An empty result falls back to the node name.
		if(builtName==null || builtName.length()==0)
			return name;
		return builtName;
		}

	public XmlElement getFormForNode(XmlElement node)
		{
		// Form and menu have no default-view fallback.
		return xViewSearch.findElement("view/nodeView[@name='"+node.getName()+"']/form");
		}
		
	public XmlElement getMenuForNode(XmlElement node)
		{
		return xViewSearch.findElement("view/nodeView[@name='"+node.getName()+"']/menu");
		}
	}
