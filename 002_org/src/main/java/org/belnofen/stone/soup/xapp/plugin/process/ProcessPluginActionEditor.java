/*
 * Edits one process action through a generated form: an XML element with title, name and type
 * attributes, plus optional telnet, local, spreadsheet, script, preActions, postActions and events
 * children. showForm renders the element into form XML through ProcessPluginFormFiller and
 * ProcessPluginFormTemplate, and hands the built form to the owning ProcessPluginEditor. update
 * copies the form's data back into the element and then renders again. Each structural change
 * calls update first, because the form is rebuilt from the element afterwards and unsaved field
 * edits would otherwise be lost.
 */
package org.belnofen.stone.soup.xapp.plugin.process;

import org.belnofen.stone.soup.javahelper.JavaNameHelper;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParser;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class ProcessPluginActionEditor
{
  private ProcessPluginEditor editor;
  private XmlElement action;
  private XForm actionForm;
  /**
   * True only when the constructor had to create the element. That element is not yet part of the
   * plugin definition, so the caller adds it when the edit is confirmed.
   */
  private boolean newAction = false;
  
  public ProcessPluginActionEditor(ProcessPluginEditor editor,XmlElement action)
  {
    this.editor = editor;
    // A null action means a new one. A detached element with placeholder attributes is created so
    // that the form and update always have a title, name and type to read and write.
    if (action == null)
    {
      action = new XmlElement("action");
      action.addAttribute("title","no title");
      action.addAttribute("name","no name");
      action.addAttribute("type","no type");
      newAction = true;
    }
    this.action = action;
  }
  
  public XmlElement getAction()
  {
    return action;
  }
  
  public boolean isNew()
  {
    return newAction;
  }
  
  public void showForm()
  {
    StringBuffer xFormXml = new StringBuffer();
    ProcessPluginFormFiller processPluginFormFiller = new ProcessPluginFormFiller(action);
    ProcessPluginFormTemplate processPluginTemplate = new ProcessPluginFormTemplate(processPluginFormFiller);
    // The template returns the form XML piece by piece, pulling values from the filler, until it
    // reports that it is finished.
    while (!processPluginTemplate.isFinished())
    {
      xFormXml.append(processPluginTemplate.process());
    }
    try
    {
      XmlElement xForm = new XmlParser().parseElement(xFormXml.toString());
      actionForm = XappRootApplication.getComponentFactory().buildForm(xForm);
      editor.showForm(actionForm);
    }
    catch (Exception e)
    {
      // A parse or build failure is shown to the user rather than thrown, and actionForm then
      // keeps the form it held before.
      XappRootApplication.displayException(e);
    }
  }
  
  /**
   * Requires showForm to have succeeded, since it reads actionForm's data. It ends by calling
   * showForm, so the displayed form reflects the element just written.
   */
  public void update()
  {
    XmlElement data = actionForm.getData();
    XmlPathSearch search = new XmlPathSearch(data);
    
    {
      // The typed name is kept verbatim as the title, and a converted form of it becomes the name
      // attribute that ProcessPluginEditor uses to look actions up.
      String name = data.getElementByName("name").getValue();
      action.setAttributeValue("title",name);
      String simpleName = JavaNameHelper.titleToDataName(name);
      action.setAttributeValue("name",simpleName);
    }

    {
      String type = data.getElementByName("type").getValue();
      action.setAttributeValue("type",type);
      String target = data.getElementByName("target").getValue();
      // For telnet the target is split at its first colon: 'box:2323' gives host 'box' and port
      // '2323', while 'box' alone gives port '23'. The telnet child with host and port is created
      // on first use, and then both values are overwritten.
      if (type.equals("telnet"))
      {
        String host = target;
        String port = "23";
        if (target.indexOf(":") != -1)
        {
          host = target.substring(0,target.indexOf(":"));
          port = target.substring(target.indexOf(":") + 1);
        }
        if (action.getElementByName("telnet") == null)
        {
          XmlElement telnet = action.addChild("telnet");
          XmlElement element = telnet.addChild("host");
          element.addValue(".");
          element = telnet.addChild("port");
          element.addValue("23");
        }
        action.getElementByName("telnet").getElementByName("host").setValue(host);
        action.getElementByName("telnet").getElementByName("port").setValue(port);
      }
      else
      if (type.equals("local"))
      {
        if (action.getElementByName("local") == null)
        {
          XmlElement telnet = action.addChild("local");
          XmlElement element = telnet.addChild("workingDirectory");
          element.addValue(".");
        }
        action.getElementByName("local").getElementByName("workingDirectory").setValue(target);
      }
    }
    
    if (action.getElementByName("spreadsheet") == null)
      action.addChild("spreadsheet");
    action.getElementByName("spreadsheet").setValue(data.getElementByName("spreadsheet").getValue(),0);
    
    {
      String script = data.getElementByName("script").getValue();
      XmlElement element = action.getElementByName("script");
      // An empty script removes the script child entirely. Otherwise the old content is cleared
      // before the new text is added, so values do not pile up.
      if (script.length() > 0)
      {
        if (element == null)
        {
          element = action.addChild("script");
          element.addAttribute("isTemplate","false");
        }
        while (element.getElementCount() > 0)
          element.removeData(0);
        element.addValue(script);
        // dataSource is written only while isTemplate is 'true'. Switching isTemplate off leaves
        // any earlier dataSource attribute in place.
        if (data.getElementByName("isTemplate").getValue().equals("true"))
        {
          element.setAttributeValue("isTemplate","true");
          if (element.getAttributeValueByName("dataSource") == null)
            element.addAttribute("dataSource",data.getElementByName("dataSource").getValue());  
          else
            element.setAttributeValue("dataSource",data.getElementByName("dataSource").getValue());
        }
        else
          element.setAttributeValue("isTemplate","false");
      }
      else if (element != null)
        action.removeChild(element);
    }
      
    XmlElement preActions = action.getElementByName("preActions");
    if (preActions != null)
    {
      // Field names carry the same zero-based index that the filler's cursor had while rendering,
      // so field preAction.i.value maps back to the i-th child.
      for (int i = 0;i < preActions.getElementCount();i++)
      {
        XmlElement preAction = preActions.getElementByIndex(i);
        preAction.setValue(data.getElementByName("preAction."+i+".value").getValue(),0);
      }
    }

    XmlElement postActions = action.getElementByName("postActions");
    if (postActions != null)
    {
      for (int i = 0;i < postActions.getElementCount();i++)
      {
        XmlElement postAction = postActions.getElementByIndex(i);
        postAction.setValue(data.getElementByName("postAction."+i+".value").getValue(),0);
      }
    }
    
    XmlElement eventsActions = action.getElementByName("events");
    if (eventsActions != null)
    {
      for (int i = 0;i < eventsActions.getElementCount();i++)
      {
        XmlElement eventAction = eventsActions.getElementByIndex(i);
        // Event fields are found by a path below the data root rather than by direct name lookup.
        // regExp becomes the element's value, and message and type become its attributes.
        eventAction.setValue(search.findElement("data/data/event."+i+".regExp").getValue(),0);
        eventAction.setAttributeValue("message",search.findElement("data/data/event."+i+".message").getValue());
        eventAction.setAttributeValue("type",search.findElement("data/data/event."+i+".type").getValue());
      }
    }
    
    showForm();
  }
  
  public void dispose()
  {
    editor.hideForm("processPluginActionForm");
  }
  
  /**
   * update runs first so edits survive. An empty action child is then appended, creating the
   * preActions container on first use, and the form is rendered again to show the new row.
   */
  public void addPreAction()
  {
    update();
    if (action.getElementByName("preActions") == null)
      action.addChild("preActions");
    action.getElementByName("preActions").addChild("action");
    showForm();
  }
  
  public void addPostAction()
  {
    update();
    if (action.getElementByName("postActions") == null)
      action.addChild("postActions");
    action.getElementByName("postActions").addChild("action");
    showForm();
  }
  
  public void addEvent()
  {
    update();
    if (action.getElementByName("events") == null)
      action.addChild("events");
    
    // New events start with an empty message and type 'info'.
    XmlElement event = action.getElementByName("events").addChild("event");
    event.addAttribute("message","");
    event.addAttribute("type","info");
    showForm();
  }
  
  public void removePreAction(int index)
  {
    // The index is the rendered row's position. update runs before the removal so the remaining
    // rows keep their edited values. The preActions container must exist, which holds whenever a
    // row was rendered.
    update();
    
    XmlElement preAction = action.getElementByName("preActions").getElementByIndex(index);
    action.getElementByName("preActions").removeChild(preAction);
    showForm();    
  }
  
  public void removePostAction(int index)
  {
    update();
    
    XmlElement postAction = action.getElementByName("postActions").getElementByIndex(index);
    action.getElementByName("postActions").removeChild(postAction);
    showForm();    
  }
    
  public void removeEvent(int index)
  {
    update();
    
    XmlElement eventAction = action.getElementByName("events").getElementByIndex(index);
    action.getElementByName("events").removeChild(eventAction);
    showForm();    
  }
  
  
}
