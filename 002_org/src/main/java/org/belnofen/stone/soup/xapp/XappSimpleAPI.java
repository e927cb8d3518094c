/*
 * Gives scripts a simple facade over one XApplication. Dialogs go through the application's frame.
 * Field reads and writes are routed by the component's type, looked up in the application's
 * component store: spreadsheet, tree, form or persister. Dotted queries such as "orders.total" are
 * split into component and field before that routing. The call methods run a named public method
 * on a component by reflection. incField and decField read a field, change the number and write it
 * back through getField and setField.
 */
package org.belnofen.stone.soup.xapp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.XappField;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadSheetAPI;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadsheet;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class XappSimpleAPI
{
  /**
   * Set once in the constructor; its frame, component store and plugin store back most calls,
   * although some lookups go through XappRootApplication statically instead.
   */
  private XApplication           application;
  
  public XappSimpleAPI(XApplication inApplication)
  {
    application = inApplication;
    
  }
  
  public XappSimpleAPI getApplication(String inName)
  {
    // Static lookup by name, independent of the application this instance wraps.
    return(XappRootApplication.getAPIForApplication(inName));
  }
  
  public String getApplicationTitle()
  {
    return(application.getTitle());
  }
  
  public void displayException(String inMsg)
  {
    // Wraps the text in a new Exception so the root's exception display can show a plain message.
    XappRootApplication.displayException(new Exception(inMsg));
  }
  
  public void displayMessage(String inMsg)
  {
    XappRootApplication.displayMessage(inMsg);
  }
  
  public boolean askForConfirmation(String inMsg)
  {
    return(application.getFrame().askForConfirmation(inMsg));
  }
  
  public String askForValue(String inMsg, String inTitle)
  {
    return(application.getFrame().askForValue(inMsg, inTitle));
  }
  
  public String askForSelection(String inMsg, String inTitle, String[] inSelection, String inDefault)
  {
    return(application.getFrame().askForSelection(inMsg, inTitle, inSelection, inDefault));
  }
  
  public long doAction(String inAction)
  {
    // Builds <action><API>inAction</API></action> and feeds it to the application; the returned
    // long is whatever receiveXappData yields.
    XmlElement action = new XmlElement("action");
    action.addChild("API").addValue(inAction);
    return(application.receiveXappData(action));
  }
  
  public XmlElement getFormData(String inComponent)
  {
    return(application.getFormData(inComponent));
  }
  
  public XappSpreadSheetAPI getSpreadsheet(String inName)
  {
    // Returns null when the name maps to no spreadsheet, including when it maps to another
    // component type; each call builds a new wrapper over the spreadsheet model.
    if(application.getComponentStore().getXappComponent(inName) instanceof XappSpreadsheet)
    {
      return(new XappSpreadSheetAPI(((XappSpreadsheet)application.getComponentStore().getXappComponent(inName)).getSpreadsheetModel()));
    }
    return(null);
  }
  
  public String getField(String inQuery)
  {
    // "orders.total" gives component "orders" and field "total"; parts after the second are
    // ignored.
    String[] fields = StringArrayHelper.parseFields(inQuery, '.');
    return(getField(fields[0], fields[1]));
  }
  
  public XappPlugin getPlugin(String inName)
  {
    return(application.getPluginStore().getPlugin(inName));
  }
  
  public String getField(String inComponent, String inField)
  {
    return(getFormData(inComponent, inField));
  }
  
  public String getFormData(String inComponent, String inField)
  {
    // Spreadsheets are checked first, then trees, and any other component falls back to the
    // application's form data element named inField.
    if(application.getComponentStore().getXappComponent(inComponent) instanceof XappSpreadsheet)
    {
      return(new XappSpreadSheetAPI(((XappSpreadsheet)application.getComponentStore().getXappComponent(inComponent)).getSpreadsheetModel()).getField(inField));
    }
    else if(application.getComponentStore().getXappComponent(inComponent) instanceof XTree)
    {
      XmlElement xml = ((XTree)application.getComponentStore().getXappComponent(inComponent)).getData();
      // For trees, inField is a path searched within the tree's XML rather than a direct child
      // name.
      return(new XmlPathSearch(xml).findElement(inField).getValue());
    }
    return(application.getFormData(inComponent).getElementByName(inField).getValue());
  }
  
  public String findValue(String inSearch)
  {
    return(XappDB.findValue(inSearch));
  }
  
  public XmlElement findElements(String inSearch)
  {
    return(XappDB.findElements(inSearch));
  }
  
  public void setFormData(String inComponent, XmlElement inData)
  {
    ((XForm)XappRootApplication.getComponent(inComponent)).setData(inData);
  }
  
  public void setField(String inQuery, String inValue)
  {
    String[] fields = StringArrayHelper.parseFields(inQuery, '.');
    setField(fields[0], fields[1], inValue);
  }
  
  public void setField(String inComponent, String inField, String inValue)
  {
    setFormData(inComponent, inField, inValue);
  }
  
  public void incField(String inComponent, String inField)
  {
    // The field must hold a decimal integer, or parseInt throws NumberFormatException; "7" is
    // written back as "8".
    int value = Integer.parseInt(getField(inComponent, inField));
    value++;
    setField(inComponent, inField, ""+value);
  }
  
  public void decField(String inComponent, String inField)
  {
    // Mirror of incField: "0" is written back as "-1".
    int value = Integer.parseInt(getField(inComponent, inField));
    value--;
    setField(inComponent, inField, ""+value);
  }
  
  public String call(String inComponent, String inCall)
  {
    Object component = XappRootApplication.getComponent(inComponent);
    // For spreadsheets the method is looked up on the spreadsheet model, not on the component.
    if(component instanceof XappSpreadsheet)
    {
      component = ((XappSpreadsheet)component).getSpreadsheetModel();
    }
    try
    {
      // Only public no-argument methods are found; any failure, including one thrown inside the
      // method, is printed and null is returned, while a null result becomes the text "null".
      Method method = component.getClass().getMethod(inCall, new Class[]{});
      return(""+method.invoke(component, new Object[]{}));
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return(null);
  }
  
  /**
   * String[] class, cached on first use by the three-argument call.
   */
  static Class stringArrayClass;
  
  public String call(String inComponent, String inCall, String inArgs)
    throws Throwable
  {
    XappComponent component = XappRootApplication.getComponent(inComponent);
    // The arguments are split on spaces and passed as one String[], so the target must take
    // exactly one String[] parameter.
    String[]      args      = StringArrayHelper.parseFields(inArgs, ' ');
    try
    {
      Method method = component.getClass().getMethod(inCall, new Class[]{stringArrayClass == null ? stringArrayClass = classForName("[Ljava.lang.String;") : stringArrayClass});
      return(""+method.invoke(component, new Object[]{args}));
    }
    catch(InvocationTargetException e)
    {
      // Rethrows the exception raised inside the invoked method, so the caller sees that cause
      // instead of the reflection wrapper.
      throw(e.getTargetException());
    }
  }
  
  public void setFormData(String inComponent, String inField, String inData)
  {
    // Spreadsheets get the value in the named field, and persisters get a new <data> element with
    // one child named inField; any other component type is left unchanged.
    if(application.getComponentStore().getXappComponent(inComponent) instanceof XappSpreadsheet)
    {
      new XappSpreadSheetAPI(((XappSpreadsheet)application.getComponentStore().getXappComponent(inComponent)).getSpreadsheetModel()).setField(inField, inData);
    }
    else if(application.getComponentStore().getXappComponent(inComponent) instanceof XappPersister)
    {
      XmlElement xml = new XmlElement("data");
      
      xml.addChild(inField).addValue(inData);
      
      ((XappPersister)application.getComponentStore().getXappComponent(inComponent)).setData(xml);
    }
  }
  
  public void setFieldEnabled(String inComponent, boolean inEnabled)
  {
    // Only XappField components can be enabled or disabled; others are ignored.
    XappComponent component = application.getComponentStore().getXappComponent(inComponent);
    if(component instanceof XappField)
    {
      ((XappField)component).setEnabled(inEnabled);
    }
  }
  
  static Class classForName(String name)
  {
    try
    {
      return(Class.forName(name));
    }
    catch (ClassNotFoundException e)
    {
      // Turns the checked ClassNotFoundException into an unchecked error with the original as
      // cause, so callers need no throws clause.
      NoClassDefFoundError n = new NoClassDefFoundError();
      n.initCause(e);
      throw(n);
    }
  }
}
