/*
 * Supplies a process action's values to ProcessPluginFormTemplate while it renders the action edit
 * form. The scalar getters read the action's attributes and children, and a missing child gives an
 * empty string. Pre-actions, post-actions and events share one cursor: the template calls the
 * matching init method, then reads the current item and calls next while hasMore holds. The three
 * lists must therefore be walked one after another, not interleaved. The init and next methods
 * return null and only move the cursor.
 */
package org.belnofen.stone.soup.xapp.plugin.process;

import org.belnofen.stone.soup.xml.XmlElement;

public class ProcessPluginFormFiller implements ProcessPluginFormTemplateController
{
  private XmlElement action;
  /**
   * Zero-based index of the current row in whichever list is being walked.
   */
  private int cursor;
  
  public ProcessPluginFormFiller(XmlElement action)
  {
    this.action = action;
  }
  
  /**
   * Requires an events container with a child at the cursor, which holds when hasMoreEvents
   * returned true.
   */
  public String getEventMessage()
  {
    return action.getElementByName("events").getElementByIndex(cursor).getAttributeValueByName("message");
  }
  
  public String getEventRegExp()
  {
    return action.getElementByName("events").getElementByIndex(cursor).getValue();
  }
  
  public String getEventType()
  {
    return action.getElementByName("events").getElementByIndex(cursor).getAttributeValueByName("type");
  }
  
  public String getName()
  {
    return action.getAttributeValueByName("title");
  }
  
  public String getType()
  {
    return action.getAttributeValueByName("type");
  }
  
  /**
   * Rebuilds the single target field that update splits apart. local gives the working directory;
   * telnet gives 'host:port', such as 'box:23', or just the host when there is no port child; any
   * other type gives an empty string.
   */
  public String getTarget()
  {
    String type = action.getAttributeValueByName("type");
    if (type.equals("local"))
    {
      if (action.getElementByName("local") != null && action.getElementByName("local").getElementByName("workingDirectory") != null)
        return action.getElementByName("local").getElementByName("workingDirectory").getValue();
      else
        return "";
    }
    else
    if (type.equals("telnet"))
    {
      if (action.getElementByName("telnet") != null && action.getElementByName("telnet").getElementByName("host") != null)
      {
        String host = action.getElementByName("telnet").getElementByName("host").getValue();
        if (action.getElementByName("telnet").getElementByName("port") != null)
          host += ":"+action.getElementByName("telnet").getElementByName("port").getValue();
        return host;
      }
      else
        return "";
    }
    else
      return "";
  }
  
  public String initPreActions()
  {
    cursor = 0;
    return null;
  }
  
  /**
   * The index is returned as text for the template to use in the rendered form.
   */
  public String getPreActionIndex()
  {
    return ""+cursor;
  }
  
  public String getPreActionValue()
  {
    return action.getElementByName("preActions").getElementByIndex(cursor).getValue();
  }
  
  public String nextPreAction()
  {
    cursor++;
    return null;
  }
  
  public String getScript()
  {
    XmlElement xElement = action.getElementByName("script"); 
    if (xElement == null)
      return "";
    else
      return xElement.getValue();
  }
  
  /**
   * Without a script element or its isTemplate attribute this is "false", matching the unchecked
   * form default.
   */
  public String isTemplate()
  {
    XmlElement xElement = action.getElementByName("script"); 
    if ((xElement == null) || (xElement.getAttributeValueByName("isTemplate") == null))
      return "false";
    else
      return xElement.getAttributeValueByName("isTemplate");
  }
  
  public String initPostActions()
  {
    cursor = 0;
    return null;
  }
  
  public String getPostActionIndex()
  {
    return ""+cursor;
  }
  
  public String getPostActionValue()
  {
    return action.getElementByName("postActions").getElementByIndex(cursor).getValue();
  }

  public String nextPostAction()
  {
    cursor++;
    return null;
  }
  
  public String initEvents()
  {
    cursor = 0;
    return null;
  }
  
  public String getEventIndex()
  {
    return ""+cursor;
  }
  
  public String nextEvent()
  {
    cursor++;
    return null;
  }
  
  /**
   * False when the container is absent, so an action with no pre-actions renders no rows.
   */
  public boolean hasMorePreActions()
  {
    if ((action.getElementByName("preActions") == null) ||
        (cursor >= action.getElementByName("preActions").getElementCount()))
      return false;
    else
      return true;
  }
  
  public boolean hasMorePostActions()
  {
    if ((action.getElementByName("postActions") == null) ||
        (cursor >= action.getElementByName("postActions").getElementCount()))
      return false;
    else
      return true;
  }

  public boolean hasMoreEvents()
  {
    if ((action.getElementByName("events") == null) ||
        (cursor >= action.getElementByName("events").getElementCount()))
      return false;
    else
      return true;
  }

  /**
   * dataSource lives on the script element, so it is empty when there is no script.
   */
  public String getDataSource()
  {
    XmlElement xElement = action.getElementByName("script"); 
    if ((xElement == null) || (xElement.getAttributeValueByName("dataSource") == null))
      return "";
    else
      return xElement.getAttributeValueByName("dataSource");
  }
  
  public String getSpreadsheet()
  {
    XmlElement xElement = action.getElementByName("spreadsheet"); 
    if (xElement == null)
      return "";
    else
      return xElement.getValue();
  }
 
}
