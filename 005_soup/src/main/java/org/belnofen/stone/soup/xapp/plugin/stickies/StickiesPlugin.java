/*
 * Keeps a list of floating note windows, each a borderless frame holding a form built from the
 * plugin definition's "form" element. setData rebuilds one window per saved "note" element and
 * restores its form data, size and position. getData writes form data, size and location back out
 * for every frame still valid. The menu and action entries both use the names "showNotes",
 * "hideNotes" and "newNote", matching the methods of those names. showNotes and hideNotes also
 * drop frames that are no longer valid from the list.
 */
package org.belnofen.stone.soup.xapp.plugin.stickies;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.containers.XappFrame;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;

public class StickiesPlugin extends XappPlugin
{
	/**
	 * Holds every frame made by newNote, including ones later closed; invalid frames stay here
	 * until showNotes or hideNotes removes them.
	 */
	private Vector noteFrames;
	
	
	
	public StickiesPlugin(String pluginFileName,XmlElement definition)
	{
		super(pluginFileName,definition);
		noteFrames = new Vector();
	}


	public void initialise()
	{
	}
	
	public void setData(XmlElement data)
	{
		super.setData(data);
		Vector stickies = data.getElementsByName("note");
		for(int loop = 0;loop < stickies.size();loop++)
		{
			XmlElement note = (XmlElement)stickies.elementAt(loop);
			// newNote shows the frame and adds it to noteFrames, so restored notes are tracked the
			// same way as new ones.
			XappFrame frame = newNote();
			((XForm)frame.getComponent()).setData(note.getElementByName("data"));
			// Sizes and positions go through Integer.parseInt, so a non-numeric attribute throws
			// and stops restoring the notes after this one.
			int width = Integer.parseInt(note.getElementByName("size").getAttributeValueByName("width"));
			int height = Integer.parseInt(note.getElementByName("size").getAttributeValueByName("height"));
			frame.setSize(new Dimension(width,height));
			int x = Integer.parseInt(note.getElementByName("location").getAttributeValueByName("x"));
			int y = Integer.parseInt(note.getElementByName("location").getAttributeValueByName("y"));
			frame.setPosition(new Point(x,y));
		}
	}
	
	public XmlElement getData()
	{
		XmlElement data = new XmlElement("stickies");
		
		for(int loop = 0;loop < noteFrames.size();loop++)
		{
			XappFrame frame = (XappFrame)noteFrames.elementAt(loop);
			
			// Invalid frames are left out of the saved data but are not removed from noteFrames
			// here.
			if(frame.isValid())
			{
				XmlElement note = data.addChild("note");
				note.addChild(((XForm)frame.getComponent()).getData());
				
				XmlElement size = note.addChild("size");
				size.addAttribute("width", ""+frame.getSize().width);
				size.addAttribute("height", ""+frame.getSize().height);
				
				XmlElement location = note.addChild("location");
				location.addAttribute("x", ""+frame.getPosition().x);
				location.addAttribute("y", ""+frame.getPosition().y);
			}
		}
		
		return data;
	}
	
	public XmlElement getMenu()
	{
		XmlElement xMenu = XappMenuFactory.getMenuDefinition("Notes");
		XappMenuFactory.addMenuItem(xMenu, "Show Notes", "showNotes");
		XappMenuFactory.addMenuItem(xMenu, "Hide Notes", "hideNotes");
		XappMenuFactory.addMenuItem(xMenu, "New Note", "newNote");
		return xMenu;
	}


	public XmlElement getActions()
	{
		XmlElement xActions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction(this, xActions, "showNotes");
		XappPluginFactory.addAction(this, xActions, "hideNotes");
		XappPluginFactory.addAction(this, xActions, "newNote");
		return xActions;
	}

	public void showNotes()
	{
		for(int loop = 0;loop < noteFrames.size();loop++)
		{
			XappFrame frame = (XappFrame)noteFrames.elementAt(loop);
			if(frame.isValid()) frame.show();
			else 
			{
				// Removing shifts later frames down one slot, so loop-- makes the next pass check
				// the frame that moved in; with three frames, removing index 1 means the old index
				// 2 is checked next at index 1.
				noteFrames.remove(loop);
				loop--;
			}
		}
	}
	
	public void hideNotes()
	{
		for(int loop = 0;loop < noteFrames.size();loop++)
		{
			XappFrame frame = (XappFrame)noteFrames.elementAt(loop);
			if(frame.isValid()) frame.hide();
			else 
			{
				noteFrames.remove(loop);
				loop--;
			}
		}
	}
	
	public XappFrame newNote()
	{
		XappFrame frame = XappRootApplication.getComponentFactory().buildFrame();
		// Each note's form is built from its own clone of the template element rather than from
		// the definition element itself.
		XForm form = XappRootApplication.getComponentFactory().buildForm(XmlCloner.getClone(getDefinition().getElementByName("form")));
		frame.add(form);
		frame.setBorders(false);
		frame.show();
		
		noteFrames.add(frame);
		return frame;
	}
}
