/*
 * A Xapp field taking images for normal, selected and disabled states, plus border and enabled
 * switches.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappImageButton extends XappField
{
   public void setIcon( XappImage image );
   
   public void setSelectedIcon( XappImage image );
   
   public void setDisabledIcon( XappImage image );
   
   public void setHasBorder ( boolean Yes );
   
   public void setEnabled( boolean enabled );
}
