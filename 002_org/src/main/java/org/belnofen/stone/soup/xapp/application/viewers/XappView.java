/*
 * Opens any Xapp application definition as a runnable application. The definition comes from the
 * first command-line argument or, with no arguments, from a file browser. Both constructors build
 * the application and then call initialise.
 */
package org.belnofen.stone.soup.xapp.application.viewers;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Runs a Xapp application from an Xml definition file. Without a path argument the file is chosen in a file browser.
 */
public class XappView extends XApplication
{
    public static void main(String args[])
    {
        try
        {
            if (args.length == 0)
            {
                new XappView();
            }
            else
            {
                new XappView(args[0]);
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null,ExceptionHelper.getStackTrace(e));
        }
    }
    
    public XappView() throws Exception
    {
        // The file browser is limited to "xml" files, and its chosen open file becomes the
        // definition.
        super(XappRootApplication.getComponentFactory().buildFileBrowser("Xapp Application","Xml","xml").getOpenFile());
        initialise();
    }
    public XappView(String xml) throws Exception
    {
        super(xml);
        initialise();
    }

    /**
     * The viewer adds no behaviour for drops, tree actions, popups or posts.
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
