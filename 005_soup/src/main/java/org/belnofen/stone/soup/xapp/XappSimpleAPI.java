/*
 * Gives callers one flat set of calls over a single XApplication, mostly by looking up a component
 * by name in that application's component store and acting on its runtime type. A few calls go
 * through XappRootApplication instead. Field reads and writes take either a form name and field
 * name or one dotted "form.field" string, and both routes end in getFormData or setFormData. Those
 * two send spreadsheets through XappSpreadSheetAPI and trees through XmlPathSearch, and use the
 * XML data of other components. Dialogs go to the application frame, actions are wrapped into XML
 * for receiveXappData, and the call methods invoke public methods by name through reflection.
 */
package org.belnofen.stone.soup.xapp;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.XappField;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.form.XappFormAPI;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadSheetAPI;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadsheet;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class XappSimpleAPI
{
  private XApplication application;
  
  public XappSimpleAPI( XApplication application )
  {
    this.application = application;
  }
  
  /**
   * The lookup is by title in XappRootApplication, not through the wrapped application, so the
   * returned API can belong to a different application than this one.
   */
  public XappSimpleAPI getApplication( String title )
  {
    return XappRootApplication.getAPIForApplication( title );
  }
  
  public String getApplicationTitle()
  {
    return application.getTitle();
  }
  
  public void displayException(String message)
  {
    XappRootApplication.displayException( new Exception( message ) );
  }

  public void displayMessage(String message)
  {
    XappRootApplication.displayMessage( message );
  }

  public boolean askForConfirmation(String message)
  {
    return application.getFrame().askForConfirmation( message );
  }

  public String askForValue(String query, String value)
  {
    return application.getFrame().askForValue( query, value );
  }
  
  public String askForSelection(String query, String title, String options[], String value)
  {
    return application.getFrame().askForSelection( query, title, options, value );
  }

  /**
   * The action is sent as <action><API>action</API></action>, and whatever long receiveXappData
   * gives back is returned as is.
   */
  public long doAction(String action)
  {
    XmlElement xAction = new XmlElement( "action" );
    xAction.addChild( "API" ).addValue( action );
    return application.receiveXappData( xAction );
  }
  
  public XmlElement getFormData( String formName )
  {
    return application.getFormData( formName );
  }
  
  public XappSpreadSheetAPI getSpreadsheet( String sheetName )
  {
    // instanceof is false for a missing component, so an unknown name returns null just as a
    // component of another type does; each call wraps the model in a new XappSpreadSheetAPI.
    if( application.getComponentStore().getXappComponent(sheetName) instanceof XappSpreadsheet )
      return new XappSpreadSheetAPI( ((XappSpreadsheet)application.getComponentStore().getXappComponent(sheetName)).getSpreadsheetModel() );
    else
      return null;
  }
  
  public XappFormAPI getForm( String formName )
  {
    if( application.getComponentStore().getXappComponent(formName) instanceof XForm )
      return new XappFormAPI( ((XForm)application.getComponentStore().getXappComponent(formName)) );
    else
      return null;
  }
  
  /**
   * Gets a field from a form.
   * 
   * @param formAndFieldName A string of the form %lt;formName.fieldName&gt;
   */
  public String getField(String formAndFieldName)
  {
    // The caller must include the dot: for "orders.total" the form is "orders" and the field is
    // "total".
    String[] args = StringArrayHelper.parseFields( formAndFieldName, '.' );
    return getField( args[0], args[1] );
  }

  public XappPlugin getPlugin( String alias )
  {
    return application.getPluginStore().getPlugin(alias);
  }
  
  public String getField(String formName, String fieldName)
  {
    return getFormData( formName, fieldName );
  }
  
  public String getFormData(String formName, String fieldName)
  {
    // Spreadsheets read the field through their model, trees treat fieldName as a path searched in
    // the tree's XML, and any other name falls back to the application's form data looked up by
    // element name.
    if( application.getComponentStore().getXappComponent(formName) instanceof XappSpreadsheet )
      return new XappSpreadSheetAPI( ((XappSpreadsheet)application.getComponentStore().getXappComponent(formName)).getSpreadsheetModel() ).getField(fieldName);
    else if( application.getComponentStore().getXappComponent(formName) instanceof XTree )
    {
      XmlElement treeData = ((XTree)application.getComponentStore().getXappComponent(formName)).getData();
      return new XmlPathSearch(treeData).findElement(fieldName).getValue();
    }
    else
      return application.getFormData(formName).getElementByName(fieldName).getValue();
  }
  
  public String findValue(String xappQuery)
  {
    return XappDB.findValue( xappQuery );
  }
  
  public XmlElement findElements(String xappQuery)
  {
    return XappDB.findElements( xappQuery );
  }
  
  /**
   * Sets a variable in a form.
   * 
   * @param formName
   */
  public void setFormData( String formName, XmlElement formData ) 
  {
    ((XForm)XappRootApplication.getComponent( formName )).setData( formData );
  }
  
  /**
   * Sets a field from a form.
   * 
   * @param formAndFieldName A string of the form %lt;formName.fieldName&gt;
   */
  public void setField(String formAndFieldName, String value)
  {
    String[] args = StringArrayHelper.parseFields( formAndFieldName, '.' );
    setField( args[0], args[1], value );
  }
  
  public void setField(String formName, String fieldName, String value)
  {
    setFormData( formName, fieldName, value );
  }
  
  /**
   * Increments a field in a form
   * 
   * @param formName
   * @param fieldName
   */
  public void incField(String formName, String fieldName)
  {
    // The value makes a round trip through text: a field holding "41" is written back as "42",
    // while a non-numeric value makes parseInt throw NumberFormatException before anything is
    // written.
    int value = Integer.parseInt(getField( formName, fieldName ));
    value++;
    setField( formName, fieldName, "" + value );
  }
  
  /**
   * Decrements a field in a form
   * 
   * @param formName
   * @param fieldName
   */
  public void decField(String formName, String fieldName)
  {
    // The reverse of incField: "0" is written back as "-1".
    int value = Integer.parseInt(getField( formName, fieldName ));
    value--;
    setField( formName, fieldName, "" + value );
  }
  
  /**
   * Calls a function for a plugin
   * 
   * @param containerName name of the container
   * @param method Method to call
   */
  public String call( String containerName, String method )
  {
    String result = null;
    // The container is resolved through XappRootApplication, and a spreadsheet is replaced by its
    // model, so the method is looked up on the model's class.
    Object target = XappRootApplication.getComponent(containerName);
    if( target instanceof XappSpreadsheet )
      target = ((XappSpreadsheet)target).getSpreadsheetModel();
    // run the method
    try
    {
      // Only a public method with no parameters matches; "" + turns the result into text, so a
      // void or null return gives "null" and an int 5 gives "5".
      result = "" + target.getClass().getMethod( method ).invoke( target );
    }
    catch (Exception e)
    {
      // Any failure, such as no matching method or an exception thrown inside it, is only printed,
      // and the method then returns null.
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Calls a function for a plugin
   * 
   * @param containerName name of the container
   * @param method Method to call
   * @param args The args to pass - these are delimited by spaces and passed
   * as a String array
   * @return The result from the call
   */
  public String call( String containerName, String method, String args )
  {
    String result = null;
    Object target = XappRootApplication.getComponent(containerName);
    // parse data
    String[] data = StringArrayHelper.parseFields( args, ' ' );
    // run the method
    try
    {
      // The array is wrapped in an Object[] so that invoke passes it as the single String[]
      // argument instead of spreading it; the target must declare method(String[]).
      result = "" + target.getClass().getMethod( method, new Class[]{String[].class} ).invoke( target, new Object[]{data} );
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }

  public void setFormData( String formName, String fieldName, String value ) 
  {
    // Spreadsheets set the field through their model, and persisters receive a one-field
    // <data><fieldName>value</fieldName></data> document; any other component type, or an unknown
    // name, is left unchanged.
    if( application.getComponentStore().getXappComponent(formName) instanceof XappSpreadsheet )
    {
      new XappSpreadSheetAPI( ((XappSpreadsheet)application.getComponentStore().getXappComponent(formName)).getSpreadsheetModel() ).setField(fieldName,value);
    }
    else if( application.getComponentStore().getXappComponent(formName) instanceof XappPersister )
    {
      XmlElement data = new XmlElement( "data" );
      data.addChild(fieldName).addValue(value);
      XappPersister persister = ((XappPersister)application.getComponentStore().getXappComponent(formName));
      persister.setData(data);
    }
  }

  public void setFieldEnabled( String fieldName, boolean state )
  {
    // The field is looked up by its own name in the component store, and names that do not resolve
    // to an XappField are ignored.
    XappComponent component = application.getComponentStore().getXappComponent( fieldName );
    if( component instanceof XappField )
      ((XappField)component).setEnabled(state);
  }
}
