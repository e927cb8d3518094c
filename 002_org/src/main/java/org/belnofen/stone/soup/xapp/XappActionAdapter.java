/*
 * Base for action adapters, which XApplication builds by reflection through this one-argument
 * XmlElement constructor; each keeps its definition element and alias, while subclasses supply a
 * menu and actions.
 */
package org.belnofen.stone.soup.xapp;

import org.belnofen.stone.soup.xml.XmlElement;

public abstract class XappActionAdapter
{
   private String       alias;
   private XmlElement   definition;


   public XappActionAdapter(XmlElement definition)
   {
      this.definition = definition;
      // The alias is the definition's name attribute, so a null definition throws here.
      alias = definition.getAttributeValueByName("name");
   }

   public String getAlias()
   {
      return(alias);
   }

   public XmlElement getDefinition()
   {
      return(definition);
   }

   public abstract XmlElement getMenu();

   public abstract XmlElement getActions();
}
