package org.belnofen.stone.soup.xapp;

import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A plugin for the tests: a "Test" menu whose "Ping" item calls ping.
 */
public class RecordingPlugin extends XappPlugin
{
	public boolean initialised = false;
	public int pings = 0;

	public RecordingPlugin( String pluginFileName, XmlElement definition )
	{
		super( pluginFileName, definition );
	}

	public void initialise()
	{
		initialised = true;
	}

	public XmlElement getMenu()
	{
		XmlElement menu = XappMenuFactory.getMenuDefinition( "Test" );
		XappMenuFactory.addMenuItem( menu, "Ping", "ping" );
		return menu;
	}

	public XmlElement getActions()
	{
		XmlElement actions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction( this, actions, "ping" );
		return actions;
	}

	public void ping()
	{
		pings++;
	}
}
