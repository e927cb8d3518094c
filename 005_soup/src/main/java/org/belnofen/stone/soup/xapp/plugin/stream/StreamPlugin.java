/*
 * Builds a black console of 5 rows by 80 columns, optionally logging to a file, and points
 * System.out or System.err at it according to the definition's "source" value. Any other source
 * value leaves both streams alone. The console is placed in the tab named by the plugin alias,
 * inside the container named by "target". The plugin offers no menu or actions.
 */
package org.belnofen.stone.soup.xapp.plugin.stream;

import java.awt.Color;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappConsole;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.containers.tabs.XappTabs;
import org.belnofen.stone.soup.xml.XmlElement;

public class StreamPlugin extends XappPlugin
{
	private XappConsole console;
	
	public StreamPlugin(String pluginFileName,XmlElement definition)
	{
		super(pluginFileName,definition);
	}
	
	public void initialise()
	{
		String source = getDefinition().getElementByName("source").getValue();
		
		String target = getDefinition().getElementByName("target").getValue();
		
		// logToFile is optional; without it the console keeps no log file.
		XmlElement xLogFile = getDefinition().getElementByName("logToFile");
		
		console =  XappRootApplication.getComponentFactory().buildConsole();
		console.setRows(5);
		console.setColumns(80);
		console.setBackground(Color.black);
		console.setForeground(Color.green);
		
		if(xLogFile != null)
		{
			console.setLogFile(xLogFile.getValue());
		}
		
		if(source.equals("System.out"))
		{
			// This line still goes to the old System.out and the next one to the console, so the
			// switch shows up in both places.
			System.out.println("Redirecting System.out to console");
			
			System.setOut(console.getOut());
			
			System.out.println("System.out redirected to console");
		}
		else if(source.equals("System.err"))
		{
			System.setErr(console.getOut());
			// Error output is shown in red, unlike the green used for System.out.
			console.setForeground(Color.red);
		}
		
		
		// If the target is not XappTabs, the streams are still redirected but the console is never
		// added to any container.
		XappContainer container = (XappContainer)XappRootApplication.getComponent(target);
		
		if(container instanceof XappTabs)
		{
			((XappTabs)container).getTab(getAlias()).add(getAlias(), console);
		}
		
	}
	
	public XmlElement getMenu()
	{
		return null;
	}
	
	public XmlElement getActions()
	{
		return null;
	}
}
