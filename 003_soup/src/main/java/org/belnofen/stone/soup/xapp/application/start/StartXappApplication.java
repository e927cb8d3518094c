/*
 * Launches an XApplication from a definition file, taken from the first command-line argument or,
 * when there are none, chosen by the user in an XML file browser. Each constructor hands the file
 * to the superclass and then calls initialise. A startup failure raised through main is shown as a
 * stack trace in a dialog.
 */
package org.belnofen.stone.soup.xapp.application.start;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xml.XmlElement;

public class StartXappApplication extends XApplication
  {
  public static void main(String args[])
    {
    try
      {
      if (args.length == 0)
        new StartXappApplication();
      else
        new StartXappApplication(args[0]);
      }
    catch(Exception e)
      {
      JOptionPane.showMessageDialog(null, ExceptionHelper.getStackTrace(e)); 
      } 
    }
    
  public StartXappApplication()
    throws Exception
    {
    // The browser is opened before the superclass constructor runs, so the chosen file's path
    // becomes the definition.
    super(XappRootApplication.getComponentFactory().buildFileBrowser("Xapp Application", "Xml", "xml").getOpenFile());
    initialise();
    }
    
  public StartXappApplication(String defFile)
    throws Exception
    {
    super(defFile);
    initialise();
    }
    
  /**
   * All four event handlers are empty, so drop, tree, popup and post events have no effect in this
   * launcher.
   */
  public void processDropAction(String filename, int x, int y) {}
	public void processTreeAction(XmlElement controls, XmlElement meta, boolean rightButtonFlag, int x, int y) {}
	public void processPopupAction(XmlElement data) {}
  public void processPost(XmlElement meta) {}
  }
