package org.belnofen.stone.soup.xapp.controller.xml;

import org.belnofen.stone.soup.xapp.components.form.XFormAdapter;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Default adapter of a node form that the schema view defines. The form's fields are named
 * "@name" for the node name, "@value" for its text and after each of the node's attributes, as
 * XmlApplicationController.updateNode reads them back.
 */
public class XmlFormAdapter implements XFormAdapter
{
  private XmlElement node;

  /**
   * Turns the node into form data: one entry per field.
   */
  public XmlElement transformToFormData( XmlElement xData )
  {
    node = xData;

    XmlElement formData = new XmlElement( "data" );
    formData.addChild( "@name" ).addValue( xData.getName() );

    // Text segments are joined in order, as the generated node form does.
    formData.addChild( "@value" ).addValue( XmlFormFactory.getCData( xData ) );

    for( int loop = 0; loop < xData.getAttributeCount(); loop++ )
      formData.addChild( xData.getAttributeNameByIndex( loop ) ).addValue( xData.getAttributeValueByIndex( loop ) );

    return formData;
  }

  /**
   * Keeps of the form data only the entries that are fields of the node, so metadata and other
   * form entries do not reach the node.
   */
  public XmlElement transformFromFormData( XmlElement xFormData )
  {
    if ( node == null || !xFormData.getName().equals( "data" ) )
      return xFormData;

    XmlElement data = new XmlElement( "data" );
    for( int loop = 0; loop < xFormData.getAttributeCount(); loop++ )
    {
      if ( xFormData.getAttributeValueByIndex( loop ) != null )
        data.addAttribute( xFormData.getAttributeNameByIndex( loop ), xFormData.getAttributeValueByIndex( loop ) );
    }

    for( int loop = 0; loop < xFormData.getElementCount(); loop++ )
    {
      XmlElement field = xFormData.getElementByIndex( loop );
      if ( field == null )
        continue;
      String name = field.getName();
      if ( name.equals( "@name" ) || name.equals( "@value" ) || node.getAttributeValueByName( name ) != null )
        data.addChild( field );
    }
    return data;
  }
}
