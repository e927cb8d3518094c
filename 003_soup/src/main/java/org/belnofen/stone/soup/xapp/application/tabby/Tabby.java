/*
 * Starts the Tabby application from a definition file built by joining a static path and a static
 * file name, either of which main can replace from its arguments. The constructor passes the
 * joined name to XApplication and then calls initialise. Startup errors are shown as a stack trace
 * in a dialog.
 */
package org.belnofen.stone.soup.xapp.application.tabby;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Map Xapp Nodes to a Table that makes up the grid of the application
 */
public class Tabby extends XApplication
	{
	public static String APP_DEFINITION_PATH = "./org/belnofen/stone/soup/xapp/application/tabby/";
	public static String APP_DEFINITION_FILE = "tabby.xml";
	
	public static void main(String args[])
		{
		// The statics are overwritten before construction because the no-argument constructor
		// reads them; the arguments "d/" and "t.xml" load "d/t.xml".
		if (args.length >= 1)
			APP_DEFINITION_PATH = args[0];
		
		if (args.length >= 2)
			APP_DEFINITION_FILE = args[1];
		
		try
			{
			new Tabby();
			}
		catch(Exception e)
			{
			JOptionPane.showMessageDialog(null, ExceptionHelper.getStackTrace(e));
			}
		}
		
	public Tabby()
		throws Exception
		{
		// No separator is inserted between the two parts, so a replacement path must end with a
		// slash.
		this(APP_DEFINITION_PATH + APP_DEFINITION_FILE);
		}

	public Tabby(String definitionFileName)
		throws Exception
		{
		super(definitionFileName);
		initialise();
		}
		
	public void processDropAction(String filename, int x, int y) {}
	public void processTreeAction(XmlElement controls, XmlElement meta, boolean rightButtonFlag, int x, int y) {}
	public void processPopupAction(XmlElement data) {}
	public void processPost(XmlElement meta) {}
	}
