/*
 * Swing input verifier that checks a formatted text field's text against a named format ("number",
 * "integer", "file" or "url"). When the text fails, it shows a message through XappRootApplication
 * and returns false.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.io.File;
import java.net.URL;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XInputVerifier;

public class XSwingInputVerifier extends InputVerifier implements XInputVerifier
{
   private String format;
   
   public XSwingInputVerifier(String format)
   {
      // Lowercasing makes format matching case-insensitive; a null format throws
      // NullPointerException here.
      this.format = format.toLowerCase();
   }
   
   public boolean verify(JComponent input)
   {
      // Other component types, and formats not listed below, always pass.
      if (input instanceof JFormattedTextField)
      {
         String s = ((JFormattedTextField)input).getText();
         if (format.equals("number"))
         {
            try
            {
               // Float parsing accepts forms such as "1e3" and surrounding spaces; empty text
               // fails.
               new Float(s);
            }
            catch (Exception ex)
            {
               XappRootApplication.displayMessage("This field must contain a number");
               return(false);
            }
         }
         else if (format.equals("integer"))
         {
            try
            {
               // Only a plain decimal int in range passes, so "2.5" and "3000000000" fail.
               new Integer(s);
            }
            catch (Exception ex)
            {
               XappRootApplication.displayMessage("This field must contain an integer");
               return(false);
            }
         }
         else if (format.equals("file"))
         {
            try
            {
               // A missing path is turned into an exception so it reaches the same failure
               // message; relative paths resolve against the working directory.
               if (!new File(s).exists()) throw new IllegalArgumentException(s);
            }
            catch (Exception ex)
            {
               XappRootApplication.displayMessage("This field must contain a valid file");
               return(false);
            }
         }
         else if (format.equals("url"))
         {
            try
            {
               // Only the URL syntax and a known protocol are checked; no connection is made.
               new URL(s);
            }
            catch (Exception ex)
            {
               XappRootApplication.displayMessage("This field must contain a valid url");
               return(false);
            }
         }
      }
      return(true);
   }
}
