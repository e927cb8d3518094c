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

/**
 * Xapp DataBase, some kind of generic query engine that
 * can get any kind of data from an xapp application.
 * The possible queries are:-
 * <br>xpath.application: - an xpath query into the application configuration
 * <br>xpath.model: - an xpath query into the xml model
 * <br>xapp: - a reference into a form
 * <br>javascript: - a direct JavaScript ref
 * <br>interactive: - queries the user for data
 * <br>system: - queries the internal system
 * @see org.belnofen.stone.soup.xml.helper.XmlPathSearch
 */
public class XappDB
{
    /**
     * Shared by the one-argument findValue and findList overloads.
     */
    private static JavascriptEngine defaultJSEngine = new JavascriptEngine();

    /**
     * User answers, shared by every application in this JVM. findValue keys them by prompt text
     * and findList by name, so "interactive:host" and a list entry "host" offer the same default.
     */
    private static Hashtable interactiveValues = new Hashtable();

    /**
     * Get an xml element from the application or model section
     * @param query query to run
     *
     * @return _WILL_ return an XmlElement if found, if not found will return null
     */
    public static XmlElement findElement(String query)
    {
        // The exception is thrown and caught at once so it is reported through the current root's
        // displayException; the caller only sees null.
        if(query==null) try { throw new NullPointerException("Query is null"); } catch (Exception e) { XappRootApplication.displayException(e); return null; }

        // A prefix counts only at index 0.
        if(query.indexOf("xpath.application:")==0)
        {
            query = query.substring("xpath.application:".length());
            return XappRootApplication.getConfig().findElement(query);
        }

        if(query.indexOf("xpath.model:")==0)
        {
            query = query.substring("xpath.model:".length());
            XmlPathSearch pathQuery = new XmlPathSearch(XmlApplication.getXmlData());
            return pathQuery.findElement(query);
        }

        // Unlike findValue, an unknown prefix gives null, not the query text.
        return null;
    }    
    
    /**
     * Get xml elements from the application or model section
     * @param query query to run
     *
     * @return _WILL_ return an XmlElement if found, if not found will return null
     */
    public static XmlElement findElements(String query)
    {
        if(query==null) try { throw new NullPointerException("Query is null"); } catch (Exception e) { XappRootApplication.displayException(e); return null; }

        if(query.indexOf("xpath.application:")==0)
        {
            query = query.substring("xpath.application:".length());
            return XappRootApplication.getConfig().findElements(query);
        }

        if(query.indexOf("xpath.model:")==0)
        {
            query = query.substring("xpath.model:".length());
            XmlPathSearch pathQuery = new XmlPathSearch(XmlApplication.getXmlData());
            return pathQuery.findElements(query);
        }

        return null;
    }
    
    /**
     * Will find a value from an Xml Application or an XmlModel section and return it.
     * @param query query to run
     *
     * @return _WILL_ return a String if found, if not found will return null
     */
    public static String findValue(String query)
    {
        return findValue(query,defaultJSEngine);
    }
    
    /**
     * Will find a value from an Xml Application or an XmlModel section and return it.
     * @param query given query to run
     *
     * @return _WILL_ return a String if found, if not found will return null
     */
    public static String findValue(String query,JavascriptEngine jsEngine)
    {
        if(query==null) try { throw new NullPointerException("Xapp Query is null"); } catch (Exception e) { XappRootApplication.displayException(e); return null; }


        if(query.indexOf("xpath.application:")==0)
        {
          // A trailing @name selects that attribute instead of the element value.
          KeyValuePair queryValuePair = getXPathQuery(query,"xpath.application:");
  
          XmlElement element = XappRootApplication.getConfig().findElement(queryValuePair.key);

          if(element == null)
              return null;

          if(queryValuePair.value == null)
              return element.getValue();

          return element.getAttributeValueByName(queryValuePair.value);
        }

        if(query.indexOf("xpath.model:")==0)
        {
            KeyValuePair queryValuePair = getXPathQuery(query,"xpath.model:");

            // Model queries need the current root to be an XmlApplication; otherwise the result is
            // null.
            if(!(XappRootApplication.getRoot() instanceof XmlApplication))
            {
                return null;
            }

            XmlPathSearch pathQuery = new XmlPathSearch(XmlApplication.getXmlData());

            if(queryValuePair.value == null)
            {
                XmlElement element = pathQuery.findElement(queryValuePair.key);
                
                if(element!=null)
                    return element.getValue();
                
                return null;
            }

            XmlElement element = pathQuery.findElement(queryValuePair.key);

            if(element==null)
                return null;

            return element.getAttributeValueByName(queryValuePair.value);
        }

        if(query.indexOf("xapp:")==0)
        {
            // 5 is the length of "xapp:". For example, "xapp:login.user" reads field "user" of
            // form "login", and at least two parts are needed.
            query = query.substring(5);
            String[] fields = StringArrayHelper.parseFields(query,'.');

            String formName = fields[0];
            String formFieldName = fields[1];

            return XappRootApplication.getAPI().getField(formName,formFieldName);
        }
        
        if(query.indexOf("interactive:")==0)
        {
            // 12 is the length of "interactive:". The rest is both the prompt and the cache key,
            // and the last answer becomes the next default.
            query = query.substring(12);

            String existingValue = (String)interactiveValues.get(query); 

            existingValue = XappRootApplication.askForValue(query,existingValue);

            if(existingValue==null)
                return null;
                
            interactiveValues.put(query,existingValue);

            return existingValue;
        }

        if(query.indexOf("javascript:")==0)
        {
            // 11 is the length of "javascript:".
            query = query.substring(11);

            return jsEngine.runJavascript(query);
        }

        // With no known prefix the query is itself the value.
        return query;
    }
    
    /**
     * Will get a list, usually for combos of text sources.
     * The way you want the system to behave depends on the start
     * of the actual query:-
     * <br>xpath.application: query the application configuration
     * <br>xpath.model: query the xml model
     * <br>system: query the internal system (fonts or forms)
     * <br>interactive: query the user for the values, the character after the prefix separates the names
     * <br>javascript: javascript query returning a parseable result, the character after the prefix separates the entries
     * <br>xapp: parse XApp forms separated by ;
     * <br>otherwise use first char as the parser and the rest as a string to be parsed
     * 
     * @param query
     * @return The queries results in a Hashtable
     */
    public static Hashtable findList(String query)
    {
        return findList(query, defaultJSEngine);
    }
    
    /**
     * Will get a list, usually for combos of text sources.
     * The way you want the system to behave depends on the start
     * of the actual query:-
     * <br>xpath.application: query the application configuration
     * <br>xpath.model: query the xml model
     * <br>system: query the internal system (fonts or forms)
     * <br>interactive: query the user for the values, the character after the prefix separates the names
     * <br>javascript: javascript query returning a parseable result, the character after the prefix separates the entries
     * <br>xapp: parse XApp forms separated by ;
     * <br>otherwise use first char as the parser and the rest as a string to be parsed
     * 
     * @param query
     * @param jsEngine
     * @return The queries results in a Hashtable
     */
    public static Hashtable findList(String query,JavascriptEngine jsEngine)
    {
        if(query==null) try { throw new NullPointerException("Query is null"); } catch (Exception e) { XappRootApplication.displayException(e); return null; }

        if(query.indexOf("xpath.application:")==0)
        {
            KeyValuePair queryValuePair = getXPathQuery(query,"xpath.application:");
  
            if(queryValuePair.value == null)
              return XmlHelper.getElementAsHashtable(XappRootApplication.getConfig().findElement(queryValuePair.key));

            return XmlHelper.getElementAsHashtable(XappRootApplication.getConfig().findElement(queryValuePair.key),queryValuePair.value,queryValuePair.value);
        }

        if(query.indexOf("xpath.model:")==0)
        {
            KeyValuePair queryValuePair = getXPathQuery(query,"xpath.model:");
            
            if(!(XappRootApplication.getRoot() instanceof XmlApplication))
            {
                return null;
            }
            
            XmlPathSearch pathQuery = new XmlPathSearch(XmlApplication.getXmlData());

            if(queryValuePair.value == null)
                return XmlHelper.getElementAsHashtable(pathQuery.findElements(queryValuePair.key));

            return XmlHelper.getElementAsHashtable(pathQuery.findElements(queryValuePair.key),queryValuePair.value,queryValuePair.value);
        }
        
        if(query.indexOf("xapp:")==0)
        {
            query = query.substring(5);

            // For example, "xapp:a;b" merges the data of forms a and b, and later forms overwrite
            // keys already present.
            String[] querys = StringArrayHelper.parseFields(query,';');

            Hashtable list = new Hashtable();

            for(int j=0;j<querys.length;j++)
            {
                list.putAll(XmlHelper.getElementAsHashtable(XappRootApplication.getAPI().getFormData(querys[j])));
            }

            return list;
        }
        
        if(query.indexOf("interactive:")==0)
        {
            // The character after the prefix is the separator: "interactive:,host,port" asks for
            // host, then port. A null answer returns null for the whole list, while earlier
            // answers stay cached.
            char delim = query.charAt(12);
            query = query.substring(13);
            
            String[] queryNames = StringArrayHelper.parseFields(query,delim);
            
            Hashtable list = new Hashtable();
            
            for(int cursor=0;cursor<queryNames.length;cursor++)
            {
                String queryId = queryNames[cursor];
                
                String existingValue = (String)interactiveValues.get(queryId); 

                existingValue = XappRootApplication.askForValue("Enter value for "+queryId,existingValue);
                
                if(existingValue==null)
                    return null;

                interactiveValues.put(queryId,existingValue);

                list.put(queryId,existingValue);
            }
                
            return list;
        }

        if(query.indexOf("javascript:")==0)
        {
            // For example, "javascript:;" plus a script returning "a=1;b=2" gives {a=1, b=2}, and
            // every entry needs an '='.
            char delim = query.charAt(11);
            query = query.substring(12);
            
            String javascriptResult = jsEngine.runJavascript(query);
            
            String[] queryFieldValues = StringArrayHelper.parseFields(javascriptResult,delim);
            
            Hashtable list = new Hashtable();
            
            for(int cursor=0;cursor<queryFieldValues.length;cursor++)
            {
                String[] fields = StringArrayHelper.parseFields(queryFieldValues[cursor],'=');
                
                list.put(fields[0],fields[1]);
            }
                
            return list;
        }
        
        if(query.indexOf("system:")==0)
        {
            query = query.substring(7);

            if(query.equals("fonts"))
            {
                // Font names are used as both key and value, so duplicate names collapse to one
                // entry.
                GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
                Font[] fonts = graphicsEnvironment.getAllFonts();

                Hashtable fontList = new Hashtable();
                String[] fontStrings = new String[fonts.length];

                for(int cursor=0;cursor<fonts.length;cursor++)
                    fontStrings[cursor] = fonts[cursor].getFontName();

                for(int cursor=0;cursor<fonts.length;cursor++)
                    fontList.put(fontStrings[cursor],fontStrings[cursor]);

                return fontList;
            }
            
            if(query.equals("forms"))
            {
                String[] forms = XappRootApplication.getFormDefinitionNames();

                Hashtable fontList = new Hashtable();

                for(int cursor=0;cursor<forms.length;cursor++)
                    fontList.put(forms[cursor],forms[cursor]);

                return fontList;
            }
            
            // Any other system: query gives null.
            return null;
        }
        
        // Fallback: the first character is the separator, so "|a=1|b=2" gives {a=1, b=2}.
        char delim = query.charAt(0);
        query = query.substring(1);
            
        String[] queryFieldValues = StringArrayHelper.parseFields(query,delim);

        Hashtable list = new Hashtable();

        for(int cursor=0;cursor<queryFieldValues.length;cursor++)
        {
            String[] fields = StringArrayHelper.parseFields(queryFieldValues[cursor],'=');

            list.put(fields[0],fields[1]);
        }

        return list;
    }
    
    private static KeyValuePair getXPathQuery(String query,String type)
    {
        query = query.substring(type.length());
        // The last '@' splits path from attribute, and one at index 0 is ignored.
        // "forms/form@name" gives key "forms/form" and value "name". In "form[@name='a']" the text
        // after '@' holds ']', so it is a predicate: the path is kept whole and the value is null.
        int position = query.lastIndexOf("@");

        String attributeName = null;
        
        if(position>0)
        {
            attributeName = query.substring(position+1);
            if(attributeName.indexOf(']')!=-1)
                attributeName = null;
            else
                query = query.substring(0,position);
        }
        
        return new KeyValuePair(query,attributeName);
    }
}
