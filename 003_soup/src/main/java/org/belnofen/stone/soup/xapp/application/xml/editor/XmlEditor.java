/*
 * Starts the XML editor as an XmlApplication whose definition is "xml-editor.xapp" under a
 * replaceable static directory, or any other definition file passed in. Each constructor can also
 * call openSchema after the superclass is built, but only when its flag is true.
 */
package org.belnofen.stone.soup.xapp.application.xml.editor;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.xapp.XappApplicationFrame;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;

public class XmlEditor extends XmlApplication
	{
	private static String APP_DEFINITION_PATH = "./org/belnofen/stone/soup/xapp/application/xml/editor/";
	
	public static void main(String args[])
		{
		// The directory is replaced only when exactly one argument is given; with two or more
		// arguments it is left unchanged.
		if (args.length == 1)
			APP_DEFINITION_PATH = args[0];
		
		try
			{
			// main passes false, so launching from the command line never prompts for a file.
			new XmlEditor(false);
			}
		catch(Exception e)
			{
			JOptionPane.showMessageDialog(null, ExceptionHelper.getStackTrace(e));
			// After the error dialog closes, the process exits with status 0.
			System.exit(0);
			}
		}
	
	public XmlEditor(String definitionFileName)
		throws Exception
		{
		this(definitionFileName, false);
		}
    
  public XmlEditor(String definitionFileName, XappApplicationFrame useFrame)
		throws Exception
		{
		this(definitionFileName, useFrame, false);
		}
    
  public XmlEditor(String definitionFileName, boolean promptForXmlFile)
		throws Exception
		{
		super(definitionFileName);
		if (promptForXmlFile)
  		openSchema();
		}
    
  public XmlEditor(String definitionFileName, XappApplicationFrame useFrame, boolean promptForXmlFile)
		throws Exception
		{
		super(definitionFileName, useFrame);
		if (promptForXmlFile)
  		openSchema();
		}
    
	public XmlEditor()
		throws Exception
		{
		this(false);
		}
	
	public XmlEditor(boolean promptForXmlFile)
		throws Exception
		{
		// The file name is appended directly to the directory, so a replacement directory must end
		// with a slash.
		super(APP_DEFINITION_PATH + "xml-editor.xapp");
		if (promptForXmlFile)
  		openSchema();
		}
	}
