/*
 * Desktop application that collects example XML files, infers a schema from them with
 * BuildSchemaFromExamples, and derives a tree view definition from that schema. It extends
 * XmlApplication built from a definition path; build replaces the application's XML data with the
 * new schema, and buildView, saveView and orderNodes all work on that data.
 */
package org.belnofen.stone.soup.xapp.application.schema.builder;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappTextArea;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.helper.XappWorkingFileManager;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;
import org.belnofen.stone.soup.xml.helper.XmlSort;

public class SchemaBuilder extends XmlApplication
  {
  private static String APP_DEFINITION_PATH="./org/belnofen/stone/soup/xapp/application/schema/builder/";
  private static String APP_DEFINITION_FILE="xapp-definition.xml";
  private XappWorkingFileManager viewWorkingFileManager = new XappWorkingFileManager(null,"untitled","Schema View File", "xml");

  public static void main(String args[])
    {
    // Optional arguments replace the definition directory and file name before the constructor
    // joins them; any startup exception is shown with its stack trace in a dialog.
    if (args.length>=1) APP_DEFINITION_PATH=args[0];
    if (args.length>=2) APP_DEFINITION_FILE=args[1];
    try
      {
      new SchemaBuilder();
      }
    catch (Exception e)
      {
      JOptionPane.showMessageDialog(null,ExceptionHelper.getStackTrace(e));
      }
    }
    
  public SchemaBuilder() throws Exception
    {
    super( APP_DEFINITION_PATH + APP_DEFINITION_FILE );
    }
    
  public void build()
    {
    // The text area holds one example path per line, as addExample writes them; lines that name no
    // existing file are skipped by the builder.
    String f=((XappTextArea)getComponent("examples","exampleFiles")).getData();
    String[] files;
    files=StringArrayHelper.parseFields(f,'\n');
    setXmlData((new BuildSchemaFromExamples(files)).getSchema());
    clearCurrentFile();
    }
    
  public void addExample()
    {
    // A null result leaves the list unchanged; the trailing newline keeps each path on its own
    // line for build.
    String file=XappRootApplication.getComponentFactory().buildFileBrowser(" an example", "xml", "xml").getOpenFile();
    if (file!=null)
      {
      ((XappTextArea)getComponent("examples", "exampleFiles")).append(file + "\n");
      }
    }
    
  public void saveView()
    {
    // The view file is named after the current schema file with "-view" appended, and is written
    // only when saveAs returns a non-null result.
    viewWorkingFileManager.setWorkingFileName(getCurrentWorkingFileName() + "-view");
    if (viewWorkingFileManager.saveAs()!=null)
      {
      viewWorkingFileManager.save(buildView().toXml());
      }    
    }
    
  /**
   * Produces a treeView holding a defaultView from the default template plus one nodeView per
   * "node" definition, so list entries are ignored. Nodes with at least one child definition use
   * the complex template and the rest the simple one; each view starts from a clone that is
   * renamed and given the node's name.
   */
  private XmlElement buildView()
    {
    XmlElement ret=new XmlElement("treeView");
    Vector v=getXmlData().getElementsByName("node");
    XmlElement defaultTemplate=XappRootApplication.getRoot().getXAppConfig().findElement("xapp/application/data/viewTemplates/default");
    XmlElement simpleNodeTemplate=XappRootApplication.getRoot().getXAppConfig().findElement("xapp/application/data/viewTemplates/simpleNode");
    XmlElement complexNodeTemplate=XappRootApplication.getRoot().getXAppConfig().findElement("xapp/application/data/viewTemplates/complexNode");
    XmlElement defaultView=XmlCloner.getClone(defaultTemplate);
    defaultView.setName("defaultView");
    ret.addChild(defaultView);
    for (int loop=0;loop<v.size();loop++)
      {
      XmlElement node=(XmlElement)v.elementAt(loop);
      XmlElement newView=null;
      if (node.getElementsByName("child").size()>0)
        {
        newView=XmlCloner.getClone(complexNodeTemplate);
        }
      else
        {
        newView=XmlCloner.getClone(simpleNodeTemplate);
        }
      newView.setName("nodeView");
      newView.setAttributeValue("name",node.getAttributeValueByName("name"));
      // viewName takes the first of name, id or title that the node defines as an attribute; with
      // none of them, no viewName is added.
      if ( new XmlPathSearch(node).findElement("node/attribute[@name='name']")!=null)
        {
        newView.addAttribute("viewName","@name");
        }
      else
        {
        if ( new XmlPathSearch(node).findElement("node/attribute[@name='id']")!=null)
          {
          newView.addAttribute("viewName", "@id");
          }
        else
          {
          if ( new XmlPathSearch(node).findElement("node/attribute[@name='title']")!=null)
            {
            newView.addAttribute("viewName", "@title");
            }
          }
        }
      ret.addChild(newView);
      }
    return ret;
    }
    
  public void orderNodes()
    {
    // Sorts the schema's elements by their name attribute, then passes the data to the treeView
    // component so it shows the new order.
    XmlSort.sortElement(getXmlData(),"name");
    setData("treeView",getXmlData());
    }
  }
