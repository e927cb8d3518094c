/*
 * Builds the context menu for a node in the XML editor and carries out the command strings its
 * items send. createPopup combines any extra entries from the schema view with clipboard, removal,
 * attribute, child and ordering items, disabling each one the schema rules out for the target. The
 * clipboard is parsed as XML to decide whether the paste items are enabled. processAction parses a
 * command, lets the schema change the tree, then sets the controller's context to the resulting
 * node and reopens the form: the parent after a removal or cut, the new node after an add or
 * paste.
 */
package org.belnofen.stone.soup.xapp.controller.xml;

import org.belnofen.stone.soup.clipboard.ClipboardHelper;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.containers.XappPopup;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlHelper;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class XmlPopupFactory
{
  /**
   * Answers every permission question for the menu and performs the tree edits.
   */
  private XmlSchemaController schema;
  private XmlSchemaViewController schemaView;
  /**
   * Receives the new context after each action and owns the model root.
   */
  private XmlApplicationController controller;
  
  public XmlPopupFactory( XmlApplicationController controller, XmlSchemaController schema, XmlSchemaViewController schemaView )
  {
    this.controller = controller;
    this.schema = schema;
    this.schemaView = schemaView;
  }

  public XappPopup createPopup( XmlElement root, XmlElement target )
  {
    // Parsed once so both paste items test the same clipboard content.
    XmlElement clipXml = getClipboardXml();
    
    XmlElement xPopup = new XmlElement( "popup" );
    xPopup.addAttribute( "name", "xmlPopup" );
    
    // Entries from the schema view come before the standard items.
    XmlElement extraMenu = schemaView.getMenuForNode( target );
    if ( extraMenu != null )
    {
      for( int loop = 0; loop < extraMenu.getElementCount(); loop++ )
       xPopup.addChild( extraMenu.getElementByIndex( loop ) );
    }
    
    XmlElement item;
    item = xPopup.addChild( "item" );
    item.addAttribute( "name", "Cut" );
    item.addAttribute( "command", "cut" );

    item = xPopup.addChild( "item" );
    item.addAttribute( "name", "Copy" );
    item.addAttribute( "command", "copy" );

    item = xPopup.addChild( "item" );
    item.addAttribute( "name", "Paste On" );
    item.addAttribute( "command", "paste" );
    // "Paste On" is enabled only when the clipboard holds XML that the schema lets become a child
    // of the target.
    if ( clipXml == null || !schema.canAddChild( root, target, clipXml ) )
      item.addAttribute( "enabled", "false" );
    

    item = xPopup.addChild( "item" );
    item.addAttribute( "name", "Paste Over" );
    item.addAttribute( "command", "pasteOver" );
    if ( clipXml == null || !schema.canReplaceWith( root, target, clipXml ) )
      item.addAttribute( "enabled", "false" );
    
    item = xPopup.addChild( "item" );
    item.addAttribute( "name", "Remove" );
    item.addAttribute( "command", "remove" );
    if ( !schema.canBeRemoved( root, target ) )
      item.addAttribute( "enabled", "false" );
    
    XmlElement menu = xPopup.addChild( "menu" );
    menu.addAttribute( "name", "Add Attribute" );
    
    // Each entry's "name" is both the label and the command argument, giving commands like
    // "addAttribute id".
    XmlElement xAttributes = schema.getPossibleAttributes( root, target );
    for( int loop = 0; loop < xAttributes.getElementCount(); loop++ )
    {
      item = menu.addChild( "item" );
      item.addAttribute( "name", xAttributes.getElementByIndex( loop ).getAttributeValueByName( "name" ) );
      item.addAttribute( "command", "addAttribute " + xAttributes.getElementByIndex( loop ).getAttributeValueByName( "name" ) );
    }
    
    if ( xAttributes.getElementCount() == 0 )
      menu.addAttribute( "enabled", "false" );
    
    menu = xPopup.addChild( "menu" );
    menu.addAttribute( "name", "Remove Attribute" );

    boolean hasRemovableAttributes = false;
    // Only attributes the schema allows to be removed are listed; the menu is disabled when there
    // are none.
    for( int loop = 0; loop < target.getAttributeCount(); loop++ )
    {
      if ( schema.canBeRemoved( root, target, target.getAttributeNameByIndex( loop ) ) )
      {
        hasRemovableAttributes = true;
        item = menu.addChild( "item" );
        item.addAttribute( "name", target.getAttributeNameByIndex( loop ) );
        item.addAttribute( "command", "removeAttribute " + target.getAttributeNameByIndex( loop ) );
      }
    }
    
    if ( !hasRemovableAttributes )
      menu.addAttribute( "enabled", "false" );
    
    menu = xPopup.addChild( "menu" );
    menu.addAttribute( "name", "Add Child" );

    XmlElement xNodes = schema.getPossibleChildren( root, target );
    for( int loop = 0; loop < xNodes.getElementCount(); loop++ )
    {
      item = menu.addChild( "item" );
      item.addAttribute( "name", xNodes.getElementByIndex( loop ).getAttributeValueByName( "name" ) );
      item.addAttribute( "command", "addNode " + xNodes.getElementByIndex( loop ).getAttributeValueByName( "name" ) );
    }
    
    if ( xNodes.getElementCount() == 0 )
      menu.addAttribute( "enabled", "false" );
    
    // Move items appear only when the target's parent keeps its children in order.
    if ( schema.isParentOrdered( root, target ) )
    {
      item = xPopup.addChild( "item" );
      item.addAttribute( "name", "Move Up" );
      item.addAttribute( "command", "moveUp" );
      if ( !schema.canMoveUp( root, target ) )
        item.addAttribute( "enabled", "false" );

      item = xPopup.addChild( "item" );
      item.addAttribute( "name", "Move Down" );
      item.addAttribute( "command", "moveDown" );
      if ( !schema.canMoveDown( root, target ) )
        item.addAttribute( "enabled", "false" );
    }
    
    return XappRootApplication.getComponentFactory().buildXappPopup( xPopup );
  }
  
  public void processAction( XmlElement dataRoot, XmlElement dataSource, XmlElement action )
  {
    // Commands that carry an argument are matched by prefix, and each substring offset skips the
    // keyword plus one space: "addAttribute id" gives "id" at offset 13, "removeAttribute" uses 16
    // and "addNode" uses 8.
    if ( action.getValue().indexOf( "addAttribute" ) == 0 )
    {
      String attributeName = action.getValue().substring( 13 );
      schema.addAttribute( dataRoot, dataSource, attributeName );
    }
    else if ( action.getValue().indexOf( "removeAttribute" ) == 0 )
    {
      String attributeName = action.getValue().substring( 16 );
      dataSource.removeAttribute( attributeName );
    }
    else if ( action.getValue().indexOf( "addNode" ) == 0 )
    {
      String nodeName = action.getValue().substring( 8 );
      // The context moves to the node the schema returns, so the form opens on it.
      dataSource = schema.addChild( dataRoot, dataSource, nodeName );
    }
    else if ( action.getValue().equals( "moveUp" ) )
    {
      schema.moveUp( dataRoot, dataSource );
    }
    else if ( action.getValue().equals( "moveDown" ) )
    {
      schema.moveDown( dataRoot, dataSource );
    }
    else if ( action.getValue().equals( "remove" ) )
    {
      // The parent is looked up while the node is still in the tree under dataRoot, and it becomes
      // the context after removal.
      XmlElement parent = XmlHelper.getParent( dataRoot, dataSource );
      schema.remove( dataRoot, dataSource );
      dataSource = parent;
    }
    else if ( action.getValue().equals( "cut" ) )
    {
      XmlElement parent = XmlHelper.getParent( dataRoot, dataSource );
      // Cut puts the node's XML text on the clipboard before removing it.
      ClipboardHelper.toClipboard( dataSource.toXml() );
      schema.remove( dataRoot, dataSource );
      dataSource = parent;
    }
    else if ( action.getValue().equals( "copy" ) )
    {
      ClipboardHelper.toClipboard( dataSource.toXml() );
    }
    else if ( action.getValue().equals( "paste" ) )
    {
      XmlElement child = getClipboardXml();
      // Without parseable clipboard XML, the method returns early and neither the context nor the
      // form is refreshed.
      if ( child == null )
        return;
      
      dataSource = schema.addChild( dataRoot, dataSource, child );
    }
    else if ( action.getValue().equals( "pasteOver" ) )
    {
      XmlElement child = getClipboardXml();
      if ( child == null )
        return;
      
      // Pasting over the root replaces the model root through the controller, and both the root
      // and the context are read back from it.
      if ( dataRoot == dataSource )
      {
        controller.setModelRoot( child );
        dataRoot = controller.getModelRoot();
        dataSource = dataRoot;
      }
      else
        dataSource = schema.replace( dataRoot, dataSource, child );
    }
    else
      XappRootApplication.getRoot().processAction( dataSource.getName(), action.getValue() );
            
    // Runs after every command that does not return early.
    controller.setContext( dataSource );
    XmlApplication.openForm( dataRoot, dataSource );
  }
  
  /**
   * Any exception while reading or parsing the clipboard yields null.
   */
  private XmlElement getClipboardXml()
  {
    try
    {
      XmlElement child = XmlLoader.getStandardParser().parseElement( ClipboardHelper.fromClipboard() );
      return child;
    }
    catch( Exception e )
    {
      // Clipboard content that is not valid XML counts as no XML
    }
    
    return null;
  }
}
