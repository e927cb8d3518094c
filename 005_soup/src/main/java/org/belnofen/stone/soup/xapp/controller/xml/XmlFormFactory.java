/*
 * Builds an XML description of an editing form for a selected XML node and turns it into an XForm
 * through the root application's component factory. createForm first asks the view controller for
 * a form definition tied to the node. If there is one, it copies it or loads it by a '#' name,
 * optionally rebuilds it with a producer class, puts the root and node into a "_metaData" child,
 * and attaches an adapter before setting the node as the form's data. Otherwise it generates a
 * generic table: a heading or editable name field, one row per attribute, one row per child
 * element, and a value row when the schema allows character data. The row builders map schema
 * types to checkbox, color, file, list-backed select or plain text inputs.
 */
package org.belnofen.stone.soup.xapp.controller.xml;

import java.util.Enumeration;
import java.util.Hashtable;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappDB;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.form.XFormAdapter;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;

public class XmlFormFactory
{
  /**
   * Supplies attribute and character-data types, named option lists and whether a node may hold
   * character data.
   */
  private XmlSchemaController schema;
  /**
   * Supplies node-specific form definitions, icons and display names.
   */
  private XmlSchemaViewController view;
  private XmlApplicationController application;
  
  public XmlFormFactory( XmlApplicationController application, XmlSchemaController schema, XmlSchemaViewController view )
  {
    this.application = application;
    this.schema = schema;
    this.view = view;
  }

  /**
   * Only the definition-driven branch sets an adapter and the node as data; the generic branch
   * returns the built form without either.
   */
  public XForm createForm( XmlElement root, XmlElement node, XappComponentStore components )
  {
    XmlElement xForm = view.getFormForNode( node );
    
    if ( xForm != null )
    {
      String formName = xForm.getAttributeValueByName( "name" );
      String adapter = xForm.getAttributeValueByName( "adapter" );
      String producer = xForm.getAttributeValueByName( "producer" );
      
      // A leading '#' names a shared form definition held by the root application: "#address"
      // loads "address". Adapter and producer values on the node-specific element take precedence
      // over those in the shared definition.
      if ( formName.charAt( 0 ) == '#' )
      {
        // The definition is cloned before the attributes and metadata below are added to it.
        xForm = XmlCloner.getClone( XappRootApplication.getFormDefinition( formName.substring( 1 ) ) );
        if ( adapter == null )
          adapter = xForm.getAttributeValueByName( "adapter" );
        if ( producer == null )
          producer = xForm.getAttributeValueByName( "producer" );
      }
      else
        xForm = XmlCloner.getClone( xForm );

        
      if ( producer != null )
      {
        try
        {
          // The producer class needs a no-argument constructor and must implement XFormProducer;
          // it receives this factory so it can reuse the row builders. On any exception the error
          // is displayed and the cloned definition is used unchanged.
          xForm = ((XFormProducer)Class.forName( producer ).newInstance()).buildFormFor( this, root, node );
        }
        catch( Exception e )
        {
          XappRootApplication.displayException( e );
        }
      }
      
      // These replace whatever name, padding and realtime values the definition carried.
      xForm.addAttribute( "name", "xmlNodeForm" );
      xForm.addAttribute( "cellPadding", "10" );
      xForm.addAttribute( "rowPadding", "2" );
      xForm.addAttribute( "realtime", "true" );
      
      XmlElement metaData = xForm.getElementByName( "_metaData" );
      if ( metaData != null )
      {
        // Only definitions that already contain a "_metaData" child receive the root and node,
        // each wrapped in its own named child.
        metaData.addChild( "root" ).addChild( root );
        metaData.addChild( "node" ).addChild( node );
      }
      
      XForm form = XappRootApplication.getComponentFactory().buildForm( xForm, components );
      
      if ( adapter != null )
      {
        try
        {
          // On failure the exception is displayed and no adapter is set here.
          form.setAdapter( (XFormAdapter)Class.forName( adapter ).newInstance() );
        }
        catch( Exception e )
        {
          XappRootApplication.displayException( e );
        }
      }
      else
        form.setAdapter( new XmlFormAdapter() );

      form.setData( node );
      return form;
    }
    
    // Generic layout with no view definition; note the row padding of 1 against 2 above.
    xForm = new XmlElement( "table" );
    xForm.addAttribute( "name", "xmlNodeForm" );
    xForm.addAttribute( "cellPadding", "10" );
    xForm.addAttribute( "rowPadding", "1" );
    xForm.addAttribute( "realtime", "true" );
    
    boolean isFreeForm = false;
    
    String nodeName = node.getName();
    // A node named "*" gets a "_free-form" attribute on the node itself, so the mark stays in the
    // data and the attribute loop later treats it as a system attribute.
    if ( nodeName.equals( "*" ) && node.getAttributeValueByName( "_free-form" ) == null )
      node.addAttribute( "_free-form", "true" );

    if ( node.getAttributeValueByName( "_free-form" ) != null )
      isFreeForm = true;

    if ( isFreeForm )
    {
      if ( node.getAttributeValueByName( "_free-form" ) == null )
        node.addAttribute( "_free-form", "true" );
      
      XmlElement cell = xForm.addChild( "tr" ).addChild( "td" );
      cell.addAttribute( "colspan", "2" );
      XmlElement input = cell.addChild( "input" );
      input.addAttribute( "type", "text" );
      input.addAttribute( "name", "@name" );
      // Field width is the name length plus 4, so "item" gives size 8.
      input.addAttribute( "size", ""+(nodeName.length()+4) );
      input.addAttribute( "value", nodeName );
    }
    else
      xForm.addChild( "tr" ).addChild( "td" ).addChild( "h" ).addValue( node.getName() );
    
    for( int loop = 0; loop < node.getAttributeCount(); loop++ )
    {
      String attributeName = node.getAttributeNameByIndex( loop );
      // Names starting with '_' are handed to buildSystemAttributeEntryRow, which appends its own
      // rows to the form. All other attributes get an editable row.
      if ( attributeName.charAt( 0 ) == '_' )
        buildSystemAttributeEntryRow( xForm, node, attributeName, node.getAttributeValueByIndex( loop ) );
      else
        xForm.addChild( buildAttributeEntryRow( node.getName(), attributeName, node.getAttributeValueByIndex( loop ) ) );
    }
    
    for( int loop = 0; loop < node.getElementCount(); loop++ )
    {
      // Null entries are text segments; they are skipped here and gathered by getCData instead.
      if ( node.getElementByIndex( loop ) != null )
      {
        xForm.addChild( buildElementViewRow( node.getElementByIndex( loop ) ) );
      }
    }
    
    if ( schema.canHaveCData( node ) )
    {
      xForm.addChild( buildCDataEntryRow( node.getName(), getCData( node ) ) );
    }

    XForm form = XappRootApplication.getComponentFactory().buildForm( xForm, components );
    
    return form;
  }
  
  /**
   * The node's text segments joined in order with no separator: "a", child, "b" gives "ab".
   */
  public static String getCData( XmlElement node )
  {
    StringBuffer cData = new StringBuffer();
    for( int loop = 0; loop < node.getElementCount(); loop++ )
    {
      // Null entries are text segments.
      if ( node.getElementByIndex( loop ) == null )
      {
        cData.append( node.getValue( loop ) );
      }
    }
    return cData.toString();
  }
  
  /**
   * If the icon lookup throws, the stack trace is printed and the row is still returned, with an
   * img element that has no src.
   */
  public XmlElement buildElementViewRow( XmlElement node )
  {
    XmlElement row = new XmlElement( "tr" );
    XmlElement xIcon = row.addChild( "td" ).addChild( "img" );
    try
    {
      xIcon.addAttribute( "src", view.getIconFileNameForNode( node, false ) );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    
    row.addChild( "td" ).addValue( view.getNameForNode( node ) );
    
    return row;
  }
  
  /**
   * A null value produces a "not present" note followed by an input with an empty value. Type
   * names are compared without regard to case.
   */
  public XmlElement buildAttributeEntryRow( String nodeName, String name, String value )
  {
    XmlElement row = new XmlElement( "tr" );
    row.addChild( "td" ).addValue( name );
    XmlElement cell = row.addChild( "td" );
    if (value == null)
    {
      cell.addValue("not present");
      value = "";
    }
    
    XmlElement input = cell.addChild( "input" );
    String type = schema.getAttributeTypeFor( nodeName, name );
    if ( type != null && type.toLowerCase().equals( "boolean" ) )
    {
      input.addAttribute( "type", "checkbox" );
      input.addAttribute( "name", name );
      input.addAttribute( "value", value );
    }
    else if ( type != null && type.toLowerCase().equals( "color" ) )
    {
      input.addAttribute( "type", "color" );
      input.addAttribute( "name", name );
      input.addAttribute( "value", value );
    }
    else if ( type != null && type.toLowerCase().equals( "file" ) )
    {
      input.addAttribute( "type", "file" );
      input.addAttribute( "name", name );
      input.addAttribute( "value", value );
    }
    else
    {
      input.addAttribute( "type", "text" );
      input.addAttribute( "name", name );
      // Width is the value length plus 4: "red" gives 7.
      input.addAttribute( "size", "" + (value.length() + 4) );
      input.addAttribute( "value", value );

      if ( type != null )
      {
        String listName = null;
        // A "list:" prefix names a schema list: "list:colors" looks up "colors". The input is
        // renamed to select and keeps the type and size attributes it already has.
        if ( type.length() > 5 && type.substring( 0, 5 ).equals( "list:" ) )
        {
          listName = type.substring( 5 );
          XmlElement xList = schema.getList( listName );
          
          input.setName( "select" );
          input.addAttribute( "name", name );
          input.addAttribute( "value", value );
          
          // When no list with that name exists, the select becomes editable with a single empty
          // option.
          if ( xList == null )
          {
            input.addAttribute( "editable", "true" );
            input.addChild( "option" ).addValue( "" );
          }
          else
          {
            for( int loopX = 0; loopX < xList.getElementCount(); loopX++ )
            {
              XmlElement xEntry = xList.getElementByIndex( loopX );
              // Only the list's text segments are read. Each line becomes a trimmed option, and
              // any line containing '*' makes the select editable: "a\n b*" gives options "a" and
              // "b*" and editable.
              if ( xEntry == null )
              {
                String list = xList.getValue( loopX );
                String[] options = StringArrayHelper.parseFields( list, '\n' );
                for( int loop = 0; loop < options.length; loop++ )
                {
                  String data = options[ loop ].trim();
                  if ( data.indexOf( '*' ) != -1 && input.getAttributeValueByName( "editable" ) == null )
                    input.addAttribute( "editable", "true" );
                  input.addChild( "option" ).addValue( data );
                }
              }
            }
          }
        }
        else if ( type.indexOf( ':' ) > 0 )
        {
          Hashtable list = XappDB.findList( type );
          input.setName( "select" );
          input.addAttribute( "name", name );
          input.addAttribute( "value", value );
          
          Enumeration enumeration = list.keys();
          while( enumeration.hasMoreElements() )
          {
            String key = (String)enumeration.nextElement();
            String keyValue = (String)list.get( key );
            XmlElement option = new XmlElement( "option" );
            option.addValue( keyValue );
            option.addAttribute( "value", key );
            input.addChild( option );
          }
        }
        // Any non-null type is recorded lower-cased, so "Integer" becomes "integer".
        input.addAttribute( "format", type.toLowerCase() );
      }
    }
    
    return row;
  }
  
  /**
   * Only "_src" produces output: a row with the source value and a row with the node's start and
   * end line positions, for example "12 to 30". Any other underscore attribute adds nothing to the
   * form.
   */
  public void buildSystemAttributeEntryRow( XmlElement form, XmlElement node, String name, String value )
  {
    String viewName = name.substring( 1 );
    if ( name.equals( "_src" ) )
    {
      viewName = "Source File";
      XmlElement row = new XmlElement( "tr" );
      row.addChild( "td" ).addValue( viewName );
      XmlElement cell = row.addChild( "td" );
      if (value == null)
      {
        cell.addValue("not present");
        value = "";
      }
      else
        cell.addValue( value );
      form.addChild( row );
      row = new XmlElement( "tr" );
      row.addChild( "td" ).addValue("Line numbers");
      cell = row.addChild( "td" );
      cell.addValue( node.getStartLineNo() + " to " + node.getEndLineNo() );
      form.addChild( row );
    }
  }

  public XmlElement buildCDataEntryRow( String nodeName, String value )
  {
    XmlElement row = new XmlElement( "tr" );
    row.addChild( "td" ).addValue( "Value:" );
    XmlElement cell = row.addChild( "td" );
    XmlElement input = cell.addChild( "input" );
    
    String type = schema.getCDataTypeFor( nodeName );
    if ( type == null || type.length() == 0 )
      type = "string";
    if ( type.toLowerCase().equals( "boolean" ) )
    {
      input.addAttribute( "type", "checkbox" );
      input.addAttribute( "name", "@value" );
      input.addAttribute( "value", value );
    }
    else if ( type.toLowerCase().equals( "color" ) )
    {
      input.addAttribute( "type", "color" );
      input.addAttribute( "name", "@value" );
      input.addAttribute( "value", value );
    }
    else if ( type.toLowerCase().equals( "file" ) )
    {
      input.addAttribute( "type", "file" );
      input.addAttribute( "name", "@value" );
      input.addAttribute( "value", value );
    }
    else
    {
       input.addAttribute( "type", "text" );
       input.addAttribute( "name", "@value" );
       // Width example: the value "hello" gives size 9.
       input.addAttribute( "size", "" + (value.length() + 4) );
       input.addAttribute( "value", value );
       
       if ( type != null )
       {
        String listName = null;
        if ( type.length() > 5 && type.substring( 0, 5 ).equals( "list:" ) )
        {
          listName = type.substring( 5 );
          XmlElement xList = schema.getList( listName );
          
          input.setName( "select" );
          input.addAttribute( "name", "@value" );
          input.addAttribute( "value", value );
          
          if ( xList == null )
          {
            input.addAttribute( "editable", "true" );
            input.addChild( "option" ).addValue( "" );
          }
          else
          {
            for( int loopX = 0; loopX < xList.getElementCount(); loopX++ )
            {
              XmlElement xEntry = xList.getElementByIndex( loopX );
              if ( xEntry == null )
              {
                String list = xList.getValue( loopX );
                String[] options = StringArrayHelper.parseFields( list, '\n' );
                for( int loop = 0; loop < options.length; loop++ )
                {
                  String data = options[ loop ].trim();
                  if ( data.indexOf( '*' ) != -1 && input.getAttributeValueByName( "editable" ) == null )
                    input.addAttribute( "editable", "true" );
                  input.addChild( "option" ).addValue( data );
                }
              }
            }
          }
        }
        else if ( type.indexOf( ':' ) > 0 )
        {
          Hashtable list = XappDB.findList( type );
          input.setName( "select" );
          input.addAttribute( "name", "@value" );
          input.addAttribute( "value", value );
          
          Enumeration enumeration = list.keys();
          while( enumeration.hasMoreElements() )
          {
            String key = (String)enumeration.nextElement();
            String keyValue = (String)list.get( key );
            XmlElement option = new XmlElement( "option" );
            option.addValue( keyValue );
            option.addAttribute( "value", key );
            input.addChild( option );
          }
        }
        // After the list branches, the lower-cased type is stored as the format, as for
        // attributes.
        input.addAttribute( "format", type.toLowerCase() );
      }
    }
    
    return row;
  }
  
}
