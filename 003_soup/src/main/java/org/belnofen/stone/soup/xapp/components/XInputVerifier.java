package org.belnofen.stone.soup.xapp.components;

import javax.swing.JComponent;

/**
 * Implemented by checks that validate a Swing component's current input.
 */
public interface XInputVerifier
{
   /*
    * Verify the data against the criteria
    * Set appropriate visual indication if necessary
    */

   public boolean verify( JComponent component );
}
