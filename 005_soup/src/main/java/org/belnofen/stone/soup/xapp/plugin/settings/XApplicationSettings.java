/*
 * Keeps a settings form in step with application-wide state held by XappRootApplication: main
 * window size, autosave, the file browser's directories, the working directory and, for an
 * XmlApplication root, a schema file. The constructor picks one of two form definitions depending
 * on whether the root is an XmlApplication. The update methods copy current values into the form
 * before it is read or shown, and applySettings does the reverse: it parses the form and writes
 * its values back to the root, the file browser and system properties. initialise runs
 * applySettings, so the form's starting values are applied when the plugin starts.
 */
package org.belnofen.stone.soup.xapp.plugin.settings;

import java.io.File;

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
  public XApplicationSettings(String pluginFileName,XmlElement definition)
    {
    super(pluginFileName,definition);
    XmlPathSearch search=new XmlPathSearch(getDefinition());
    XmlElement xForm=null;
    // updateSchema and applySettings repeat this instanceof test, so the schema field is only read
    // or written when this branch picked the XML form.
    if(XappRootApplication.getRoot() instanceof XmlApplication)
      {
      xForm=search.findElement("plugin/form[@name='Xml Application Settings Form']");  
      }
    else
      {
      xForm=search.findElement("plugin/form[@name='Application Settings Form']");
      }
    buildForm(xForm);
    }

  public void initialise()
    {
    applySettings();
    }

  public XmlElement getMenu()
    {
    XmlElement xMenu=XappMenuFactory.getMenuDefinition("Settings");
    XappMenuFactory.addMenuItem(xMenu,"Application Settings","showSettings");
    return xMenu;
    }

  public XmlElement getActions()
    {
    XmlElement xActions=XappPluginFactory.getActionsDefinition();
    XappPluginFactory.addAction(this,xActions,"showSettings");
    XappPluginFactory.addAction(this,xActions,"applySettings");
    return xActions;
    }

  public XmlElement getData()
    {
    // The form is refreshed from live state first, so callers get the current window size,
    // directories and schema rather than values last typed into the dialog.
    updateFileBrowser();
    updateWindowSize();
    updateSchema();
    return form.getData();
    }

  public void setData(XmlElement data)
    {
    form.setData(data);
    }

  private void updateFileBrowser()
    {
    // The directories are flattened into one text value with one "key<TAB>value" line per item;
    // items a→x and b→y give "a\tx\nb\ty\n". applySettings splits this same format back apart.
    StringBuffer data=new StringBuffer();
    XmlElement xDirectories=XappRootApplication.getComponentFactory().buildFileBrowser(null,null,null).getData();
    for(int loop=0;loop<xDirectories.getElementCount();loop++)
      {
      XmlElement item=xDirectories.getElementByIndex(loop);
      data.append(item.getAttributeValueByName("key"));
      data.append('\t');
      data.append(item.getValue());
      data.append('\n');
      }

    XmlElement fileBrowser=new XmlElement("fileBrowser");
    fileBrowser.addValue(data.toString());
    XmlElement xData=new XmlElement("data");
    xData.addChild(fileBrowser);
    form.setData(xData);
    }

  private void updateWindowSize()
    {
    XmlElement width=new XmlElement("width");
    // Width and height go in as decimal text, which applySettings reads back with
    // Integer.parseInt.
    width.addValue(""+XappRootApplication.getMainWidth());
    XmlElement height=new XmlElement("height");
    height.addValue(""+XappRootApplication.getMainHeight());
    XmlElement xData=new XmlElement("data");
    xData.addChild(width);
    xData.addChild(height);
    form.setData(xData);
    }

  private void updateSchema()
    {
    if(XappRootApplication.getRoot() instanceof XmlApplication)
      {
      String schemaFile=((XmlApplication)XappRootApplication.getRoot()).getSchemaFile();
      XmlElement xData=new XmlElement("data");
      xData.addChild("schema").addValue(schemaFile);
      form.setData(xData);
      }
    }

  public void showSettings()
    {
    // The form is filled before frame.show, so the dialog opens with current values.
    updateSchema();
    updateFileBrowser();
    updateWindowSize();
    frame.show();
    }

  public void applySettings()
    {
    XmlElement data=form.getData();
    // A width or height that is not a plain integer makes parseInt throw NumberFormatException
    // before anything is applied, and the frame stays open.
    int width=Integer.parseInt(data.getElementByName("width").getValue());
    int height=Integer.parseInt(data.getElementByName("height").getValue());
    // Boolean.valueOf is true only for "true" in any letter case; any other text, or null, means
    // false.
    boolean autosave=Boolean.valueOf(data.getElementByName("autosave").getValue());
    String directories=data.getElementByName("fileBrowser").getValue();
    XappRootApplication.setAutosave(autosave);
    XappRootApplication.setMainWidth(width);
    XappRootApplication.setMainHeight(height);
    // Each line is split at its tab into key (args[0]) and value (args[1]), the reverse of
    // updateFileBrowser.
    String[] entries=StringArrayHelper.parseFields(directories,'\n');
    XmlElement xDirectories=new XmlElement("xDirectories");
    for(int loop=0;loop<entries.length;loop++)
      {
      String args[]=StringArrayHelper.parseFields(entries[loop],'\t');
      XmlElement item=xDirectories.addChild("item");
      item.addAttribute("key",args[0]);
      item.addValue(args[1]);
      }
    // The rebuilt list is handed to the file browser through the same
    // buildFileBrowser(null,null,null) call that updateFileBrowser reads it from.
    XappRootApplication.getComponentFactory().buildFileBrowser(null,null,null).setData(xDirectories);

    XmlElement root=data.getElementByName("root");
    // An absent or empty root field leaves user.dir as it was.
    if(root!=null && root.getValue().length()>0)
      {
      System.setProperty("user.dir",root.getValue());
      }
    if(XappRootApplication.getRoot() instanceof XmlApplication)
      {
      String schema=data.getElementByName("schema").getValue();
      File schemaFile=new File(schema);
      // A schema is opened only when the field is non-empty and names an existing file that is not
      // a directory; otherwise the current schema stays.
      if(schema.length()>0 && schemaFile.exists() && !schemaFile.isDirectory())
        {
        ((XmlApplication)XappRootApplication.getRoot()).openSchema(schema,false);
        }
      }
    frame.hide();
    }
  }
