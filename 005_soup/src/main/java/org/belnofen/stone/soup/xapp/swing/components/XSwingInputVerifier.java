/*
 * Checks the text of a JFormattedTextField against a format chosen at construction: number,
 * integer, file or url. On failure it shows a message through XappRootApplication and returns
 * false, which under the InputVerifier contract keeps focus in the field. Other component types
 * and unknown formats always pass.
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
    /**
     * Lower-cased once, so format names match regardless of case; a null format throws in the
     * constructor.
     */
    private String format;

    // ---------------------------------------------------------------------------------

    public XSwingInputVerifier(String format)
    {
        this.format = format.toLowerCase();
    }

    // ---------------------------------------------------------------------------------

    /**
     * @see javax.swing.InputVerifier#verify(JComponent)
     */
    @Override
    public boolean verify(JComponent input)
    {
        if (input instanceof JFormattedTextField)
        {
            String value = ((JFormattedTextField) input).getText();
            
            // Empty text fails here because Float rejects it, while "1e3" and "-2.5" pass.
            if (format.equals("number"))
            {
                try
                {
                    new Float(value);
                }
                catch (Exception e)
                {
                    XappRootApplication.displayMessage("This field must contain a number");
                    return false;
                }
            }
            else if (format.equals("integer"))
            {
                try
                {
                    // Integer rejects decimals and values past the int range, so "2.0" and
                    // "3000000000" both fail.
                    new Integer(value);
                }
                catch (Exception e)
                {
                    XappRootApplication.displayMessage("This field must contain an integer");
                    return false;
                }
            }
            else if (format.equals("file"))
            {
                try
                {
                    // Relative paths resolve against the working directory, and an existing
                    // directory also passes.
                    if (!new File(value).exists()) throw new IllegalArgumentException(value);
                }
                catch (Exception e)
                {
                    XappRootApplication.displayMessage("This field must contain a valid file");
                    return false;
                }
            }
            else if (format.equals("url"))
            {
                try
                {
                    // Only syntax and a known protocol are checked; nothing is fetched.
                    new URL(value);
                }
                catch (Exception e)
                {
                    XappRootApplication.displayMessage("This field must contain a valid url");
                    return false;
                }
            }
        }

        return true;
    }

    // ---------------------------------------------------------------------------------

}
