/*
 * Starts the Tabby definition as an XmlApplication, using a static path and file name that main
 * can replace from its first two arguments. Startup errors are shown as a stack trace in a dialog.
 */
package org.belnofen.stone.soup.xapp.application.tabby;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;

/**
 * Map Xapp Nodes to a Table that makes up the grid of the application
 */
public class XmlTabby extends XmlApplication
	{
	public static String APP_DEFINITION_PATH = "./org/belnofen/stone/soup/xapp/application/tabby/";
	public static String APP_DEFINITION_FILE = "tabby.xml";
	
	public static void main(String args[])
		{
		// The first argument replaces the path and the second replaces the file name, and both
		// must be set before construction.
		if (args.length >= 1)
			APP_DEFINITION_PATH = args[0];
		
		if (args.length >= 2)
			APP_DEFINITION_FILE = args[1];
		
		try
			{
			new XmlTabby();
			}
		catch(Exception e)
			{
			JOptionPane.showMessageDialog(null, ExceptionHelper.getStackTrace(e));
			}
		}
		
	public XmlTabby()
		throws Exception
		{
		// The parts are joined with no separator added, so the path must end with a slash.
		this(APP_DEFINITION_PATH + APP_DEFINITION_FILE);
		}

	public XmlTabby(String definitionFileName)
		throws Exception
		{
		super(definitionFileName);
		}
	}
