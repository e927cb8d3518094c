package org.belnofen.stone.soup.xapp.components;

import org.belnofen.stone.soup.entity.KeyValuePair;

/**
 * Field with a list of key/value options. addOption adds one pair, and appendOptions adds an array
 * of pairs.
 */
public interface XappSelectionField extends XappField
{
   /**
    * Returns the current options for this field
    * getOptions method
    * @return KeyValuePair[]
    */
   public KeyValuePair[] getOptions();

   /**
    * @return boolean state of any existing options for this object
    */
   public boolean hasOptions();

   public void addOption( KeyValuePair keyValuePair );

   public void appendOptions( KeyValuePair[] pairs );
}
