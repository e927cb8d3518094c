/*
 * Builds a console component from the plugin definition, points System.out or System.err at it,
 * and places it in a tab of a target container. initialise reads the source, target and optional
 * logToFile children of the definition; a source other than the two stream names builds the
 * console but redirects nothing. Both getters return null, so the plugin adds no menu or actions.
 */
package org.belnofen.stone.soup.xapp.plugin.stream;

import java.awt.Color;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappConsole;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.containers.tabs.XappTabs;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Redirects System.out / System.err to a console component
 */
public class StreamPlugin extends XappPlugin
{

  private XappConsole console;

  public StreamPlugin(String alias, XmlElement ele)
  {
	super(alias, ele);
  }


  public void initialise()
  {
	// get definitions
	String source = getDefinition().getElementByName("source").getValue();
	String target = getDefinition().getElementByName("target").getValue();
	XmlElement logToFile = getDefinition().getElementByName("logToFile");


	// create the console component
	console = XappRootApplication.getComponentFactory().buildConsole();
	console.setRows(5);
	console.setColumns(80);
	console.setBackground(Color.black);
	console.setForeground(Color.green);
	if (logToFile != null)
	{
	  console.setLogFile(logToFile.getValue());
	}

	if (source.equals("System.out"))
	{
	  // This line still goes to the old System.out; the line after the setOut call is the first to
	  // appear in the console.
	  System.out.println("Redirecting System.out to console");
	  System.setOut(console.getOut());
	  System.out.println("System.out redirected to console");
	}
	else if (source.equals("System.err"))
	{
	  System.setErr(console.getOut());
	  console.setForeground(Color.red);
	}

	// add console to the correct display area
	XappContainer container = (XappContainer) XappRootApplication.getComponent(target);
	// Any other container type leaves the console built but not shown.
	if (container instanceof XappTabs)
	{
	  ((XappTabs) container).getTab(getAlias()).add(getAlias(), console);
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
