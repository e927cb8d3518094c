/*
 * Adds named options, each returning a XappRadioButton, and reports its data as a string.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappRadioSelectionField
{
   public XappRadioButton addOption( String Name );
   
   public String getData();
}
