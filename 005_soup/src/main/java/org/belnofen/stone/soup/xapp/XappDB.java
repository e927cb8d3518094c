/*
 * Resolves string queries whose prefix picks a source: xpath.application: searches the current
 * application's configuration, xpath.model: searches the XmlApplication data model, xapp: reads
 * form fields, interactive: asks the user, javascript: runs a script, and system: lists fonts or
 * form names. findElement and findElements return XML nodes, findValue a single string and
 * findList a key-to-value table; each public method reports a null query through
 * XappRootApplication.displayException and returns null.
 */
package org.belnofen.stone.soup.xapp;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Hashtable;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.javascript.JavascriptEngine;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlHelper;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class XappDB
{
	/**
	 * Engine used by the one-argument findValue and findList, so scripts run through them share
	 * one engine.
	 */
	private static JavascriptEngine defaultJSEngine = new JavascriptEngine();
	/**
	 * Last answer per prompt key, offered as the default the next time that key is asked; shared
	 * by findValue and findList.
	 */
	private static Hashtable interactiveValues = new Hashtable();
  
	public static XmlElement findElement(String query)
	{
    // Throwing and catching at once routes the error through the application's exception display
    // instead of ending the caller.
    if (query==null)
    {
      try
      {
         throw new NullPointerException("Query is null");
      }
      catch (Exception e)
      {
        XappRootApplication.displayException(e);
        return null;
      }
    }
		// A prefix counts only at index 0; a query with an unknown prefix yields null.
		if (query.indexOf("xpath.application:")==0)
		{
			query = query.substring("xpath.application:".length());
			return XappRootApplication.getConfig().findElement((query));
		}
		if (query.indexOf("xpath.model:")==0)
		{
			query = query.substring("xpath.model:".length());
			XmlPathSearch search = new XmlPathSearch(XmlApplication.getXmlData());
			return search.findElement(query);
		}
		return null;
	}
  
	public static XmlElement findElements(String query)
	{
    if (query==null)
    {
      try
      {
         throw new NullPointerException("Query is null");
      }
      catch (Exception e)
      {
        XappRootApplication.displayException(e);
        return null;
      }
    }
		if (query.indexOf("xpath.application:")==0)
		{
			query = query.substring("xpath.application:".length());
			return XappRootApplication.getConfig().findElements((query));
		}
		if (query.indexOf("xpath.model:")==0)
		{
			query = query.substring("xpath.model:".length());
			XmlPathSearch search = new XmlPathSearch(XmlApplication.getXmlData());
			return search.findElements(query);
		}
		return null;
	}
	
	public static String findValue(String query)
	{
		return findValue(query,defaultJSEngine);
	}

	public static String findValue(String query, JavascriptEngine jsEngine)
	{
    if (query==null)
    {
      try
      {
         throw new NullPointerException("Xapp Query is null");
      }
      catch (Exception e)
      {
        XappRootApplication.displayException(e);
        return null;
      }
    }
    if (query.indexOf("xpath.application:")==0)
		{
			// For example xpath.application:forms/form@name gives path forms/form and attribute
			// name, so the attribute's value is returned; without @ the element's text is.
			KeyValuePair request = getXPathQuery(query,"xpath.application:");
			XmlElement element = XappRootApplication.getConfig().findElement(request.key);
			if (element==null)
			{
				return null;
			}
			if (request.value==null)
			{
				return element.getValue();
			}
			return element.getAttributeValueByName(request.value);
		}
		if (query.indexOf("xpath.model:")==0)
		{
			KeyValuePair request = getXPathQuery(query,"xpath.model:");
			// The model exists only when the current application is an XmlApplication; otherwise
			// null.
			if (!(XappRootApplication.getRoot() instanceof XmlApplication))
			{
				return null;
			}
			XmlPathSearch search = new XmlPathSearch(XmlApplication.getXmlData());
			if (request.value==null)
			{
				XmlElement node = search.findElement(request.key);
				if (node!=null)
				{
					return node.getValue();
				}
				return null;
			}
			XmlElement node = search.findElement(request.key);
			if (node==null)
			{
				return null;
			}
			return node.getAttributeValueByName(request.value);
		}
		if (query.indexOf("xapp:")==0)
		{
			query = query.substring(5);
			// Expects formName.fieldName, for example xapp:login.user reads field user of form
			// login.
			String[] args = StringArrayHelper.parseFields(query,'.');
			String formName = args[0];
			String formFieldName = args[1];
			return  XappRootApplication.getAPI().getField(formName,formFieldName);	
		}
		if (query.indexOf("interactive:")==0)
		{
			query = query.substring(12);
			String value = (String)interactiveValues.get(query);
			// The query itself is the prompt and the remembered answer its default; cancelling
			// returns null and keeps the old answer.
			value = XappRootApplication.askForValue(query,value);
			if (value==null)
			{
				return null;
			}
			interactiveValues.put(query,value);
			return value;
		}
		if (query.indexOf("javascript:")==0)
		{
			query = query.substring(11);
			return jsEngine.runJavascript(query);
		}
		// Text with no known prefix is returned unchanged as a literal value.
		return query;
	}
	
	public static Hashtable findList(String query)
	{
		return findList(query, defaultJSEngine);
	}

	public static Hashtable findList(String query,JavascriptEngine jsEngine)
	{
    if (query==null)
    {
      try
      {
         throw new NullPointerException("Query is null");
      }
      catch (Exception e)
      {
        XappRootApplication.displayException(e);
        return null;
      }
    }
    if (query.indexOf("xpath.application:")==0)
		{
			KeyValuePair request = getXPathQuery(query,"xpath.application:");
			if (request.value==null)
			{
				// The element at the path becomes the table; with @attr the attribute name is
				// passed as both arguments to getElementAsHashtable.
				return XmlHelper.getElementAsHashtable(XappRootApplication.getConfig().findElement(request.key));
			}
      return  XmlHelper.getElementAsHashtable(XappRootApplication.getConfig().findElement(request.key),
                request.value,request.value);
    }
    if (query.indexOf("xpath.model:")==0)
    {
      KeyValuePair request = getXPathQuery(query,"xpath.model:");
      if (!(XappRootApplication.getRoot() instanceof XmlApplication))
      {
        return null;
      }
      XmlPathSearch search = new XmlPathSearch(XmlApplication.getXmlData());
      if (request.value==null)
      {
        return XmlHelper.getElementAsHashtable(search.findElements(request.key));
      }
      return XmlHelper.getElementAsHashtable(search.findElements(request.key),request.value,request.value);
    }
    if (query.indexOf("xapp:")==0)
		{
			query = query.substring(5);
			// Semicolon-separated form names; their data is merged into one table, so a key in a
			// later form overwrites the same key from an earlier one.
			String[] queries = StringArrayHelper.parseFields(query,';');
			Hashtable list = new Hashtable();
			for (int loop=0;loop<queries.length;loop++)
			{
				list.putAll(XmlHelper.getElementAsHashtable(XappRootApplication.getAPI().getFormData(queries[loop])));
			}
			return  list;	
		}
		if (query.indexOf("interactive:")==0)
		{
			// The character right after the 12-character prefix is the separator, for example
			// interactive:,host,port prompts for host and then port.
			char separator = query.charAt(12);
			query = query.substring(13);
			String[] items = StringArrayHelper.parseFields(query,separator);
			Hashtable data = new Hashtable();
			for (int loop=0;loop<items.length;loop++)
			{
				String key = items[loop];
				String value = (String)interactiveValues.get(key);
				value = XappRootApplication.askForValue("Enter value for "+key,value);
				// Cancelling any prompt discards the whole list, though answers given before it
				// stay remembered in interactiveValues.
				if (value==null)
				{
					return null;
				}
				interactiveValues.put(key,value);
				data.put(key,value);
			}
			return data;
		}
		if (query.indexOf("javascript:")==0)
		{
			// Same layout after the 11-character prefix: the script's result is split on this
			// separator into key=value items.
			char separator = query.charAt(11);
			query = query.substring(12);
			String result = jsEngine.runJavascript(query);
			String[] items = StringArrayHelper.parseFields(result,separator);
			Hashtable data = new Hashtable();
			for (int loop=0;loop<items.length;loop++)
			{
				String[] args = StringArrayHelper.parseFields(items[loop],'=');
				data.put(args[0],args[1]);
			}
			return data;
		}
		if (query.indexOf("system:")==0)
		{
			query = query.substring(7);
			if (query.equals("fonts"))
			{
		    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		    Font[] fonts = ge.getAllFonts();
		    Hashtable data = new Hashtable();
		    String[] fontNames = new String[fonts.length];
		    for (int loop=0;loop<fonts.length;loop++)
		    {
		    	fontNames[loop] = fonts[loop].getFontName();
		    }
		    // Each font name maps to itself, so names shared by several fonts collapse into one
		    // entry.
		    for (int loop=0;loop<fonts.length;loop++)
		    {
		    	data.put(fontNames[loop],fontNames[loop]);
		    }
		    return data;
			}
			if (query.equals("forms"))
			{
				String[] formNames = XappRootApplication.getFormDefinitionNames();
				Hashtable data = new Hashtable();
		    for (int loop=0;loop<formNames.length;loop++)
		    {
		    	data.put(formNames[loop],formNames[loop]);
		    }
		    return data;				
			}
	    // Any other system: name yields null.
	    return null;
		}
		// first character is the separator for key=value items
		char separator = query.charAt(0);
		String result = query.substring(1);
		// For example ;a=1;b=2 gives {a=1, b=2}.
		String[] items = StringArrayHelper.parseFields(result,separator);
		Hashtable data = new Hashtable();
		for (int loop=0;loop<items.length;loop++)
		{
			String[] args = StringArrayHelper.parseFields(items[loop],'=');
			data.put(args[0],args[1]);
		}
		return data;
	}
  
  
  // splits a trailing @attribute off the path unless it is inside a predicate
  private static KeyValuePair getXPathQuery(String query,String type)
  {
    query = query.substring(type.length());
    int pos = query.lastIndexOf("@");
    String attributeName = null;
    // pos>0 ignores an @ at the very start. If the text after the last @ holds ], that @ sits in a
    // predicate: a[@id='x'] keeps its whole path, while a[@id='x']@name splits into a[@id='x'] and
    // name.
    if (pos>0)
    {
      attributeName = query.substring(pos+1);
      if (attributeName.indexOf(']')!=-1)
      {
        attributeName = null;
      }
      else
      {
        query = query.substring(0,pos);
      }
    }
    return new KeyValuePair(query,attributeName);    
  }
  

}
