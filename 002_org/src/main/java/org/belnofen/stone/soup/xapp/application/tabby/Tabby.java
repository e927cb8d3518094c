/*
 * Starts a Xapp application from the XML definition file formed by joining a folder and a file
 * name. Both can be replaced from the command line before the application is built. Any failure
 * during construction is shown as a stack trace in a dialog. The four action handlers are left
 * empty.
 */
package org.belnofen.stone.soup.xapp.application.tabby;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xml.XmlElement;

public class Tabby extends XApplication 
{
    /**
     * Joined to the file name with no separator, so a replacement folder must end with one.
     */
    public static String APP_DEFINITION_PATH = "./org/belnofen/stone/soup/xapp/application/tabby/";
    public static String APP_DEFINITION_FILE = "tabby.xml";

    public static void main(String[] args)
    {
        // One argument replaces the folder only; two replace both the folder and the file name.
        if (args.length >= 1)
        {
            APP_DEFINITION_PATH = args[0];
        }
        if (args.length >= 2)
        {
            APP_DEFINITION_FILE = args[1];
        }
        try
        {
            new Tabby();
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null,ExceptionHelper.getStackTrace(e));
        }
    }
    
    public Tabby() throws Exception
    {
        this(APP_DEFINITION_PATH + APP_DEFINITION_FILE);
    }

    public Tabby(String definitionFile) throws Exception
    {
        super(definitionFile);
        initialise();
    }

    /**
     * Drops, tree actions, popups and posts have no effect in this application.
     */
    @Override
    public void processDropAction(String id, int source, int target)
    {
    }

    @Override
    public void processTreeAction(XmlElement component, XmlElement action, boolean tree, int branchEnd, int popup)
    {
    }

    @Override
    public void processPopupAction(XmlElement action)
    {
    }

    @Override
    public void processPost(XmlElement action)
    {
    }
}
