package org.belnofen.stone.soup.xapp.components;

import java.awt.Color;
import java.awt.event.ActionListener;

/**
 * Base contract for every Xapp widget. Name and alias are separate properties, and containers may
 * use either to find or describe components. setName, getName, setBackground and setForeground
 * match the java.awt.Component signatures. A Swing subclass can therefore satisfy them by
 * inheritance.
 */
public interface XappComponent
{
   /**
    * Adds an ActionListener to the component.
    * @param actionListener the ActionListener to be added
    */
   public void addActionListener(ActionListener actionListener);

   /**
    * Allows a component to contain a name property to be used to travers the component tree. This
    * may be used by some container components to supply additional information. For example
    * menu item may be associated with an xml object stored in the DOM tree using the same name.
    *
    * @param name  the name of this component
    */
   public void setName( String name );

   /**
    * Returns the name of the component.
    * @return String the components name
    */
   public String getName();

   /**
    * Allows a component to contain an alias property. This
    * may be used by some container components to sopply additional information.
    *
    * @param alias  the alias for this component
    */
   public void setAlias( String alias );

   /**
    * Returns the alias of the component.
    *
    * @return String the components alias
    */
   public String getAlias();

   /**
    * sets the background of this object.
    * @param color the desired color
    */
   public void setBackground( Color color );

   /**
    * sets the foreground of this object.
    * @param color the desired color
    */
   public void setForeground( Color color );

   /**
    * Set the tool tip for this component.
    * If the component is a container, the tip is not automatically used for components
    * incorpoated into it. This is a matter of choice for the container.
    * @param tip the tool tip to set for this component
    */
   public void setTip( String tip );
}
