/*
 * Opens a Xapp XML application definition through XmlApplication. The definition comes from the
 * first command-line argument, or from chooseDefinitionFile when no argument is given.
 * Construction failures are shown as a stack trace in a dialog.
 */
package org.belnofen.stone.soup.xapp.application.viewers;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.xapp.XappApplicationFrame;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;

/**
 * Runs a Xapp Xml application from a definition file. Without a path argument the file is chosen in a file browser.
 */
public class XmlXappView extends XmlApplication
{
    public static void main(String args[])
    {
        
        
        try
        {
            if (args.length == 0)
            {
                new XmlXappView();
            }
            else
            {
                new XmlXappView(args[0]);
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null,ExceptionHelper.getStackTrace(e));
        }
    }

    /**
     * Lets a caller supply the application frame that XmlApplication receives along with the
     * definition.
     */
    public XmlXappView(String xml, XappApplicationFrame frame) throws Exception
    {
        super(xml,frame);
    }

    public XmlXappView(String xml) throws Exception
    {
        super(xml);
    }
    
    public XmlXappView() throws Exception
    {
        // The definition path comes from the inherited chooseDefinitionFile.
        super(chooseDefinitionFile());
    }
}
