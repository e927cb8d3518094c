/*
 * Starts an XmlApplication from a definition file named by the first command-line argument, or
 * from the one given by chooseDefinitionFile when no argument is given. The constructors only pass
 * the file, and optionally an existing application frame, to the superclass. A startup exception
 * raised through main is shown as a stack trace in a dialog.
 */
package org.belnofen.stone.soup.xapp.application.start;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.xapp.XappApplicationFrame;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;

public class StartXappXmlApplication extends XmlApplication
  {
  public static void main(String args[])
    {
    try
      {
      if (args.length == 0)
        new StartXappXmlApplication();
      else
        new StartXappXmlApplication(args[0]);
      }
    catch(Exception e)
      {
      JOptionPane.showMessageDialog(null, ExceptionHelper.getStackTrace(e)); 
      } 
    }
    
  public StartXappXmlApplication(String definitionFileName, XappApplicationFrame useFrame)
  	throws Exception
  	{
  	super(definitionFileName, useFrame);
  	}
    
  public StartXappXmlApplication(String definitionFileName)
  	throws Exception
  	{
  	super(definitionFileName);
  	}
    
  public StartXappXmlApplication()
  	throws Exception
  	{
  	// chooseDefinitionFile must be static, since it is called inside the superclass constructor
  	// call.
  	super(chooseDefinitionFile());
  	}
  }
