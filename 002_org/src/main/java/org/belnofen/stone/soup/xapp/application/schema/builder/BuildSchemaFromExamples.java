/*
 * Infers an XML schema from example documents: each readable file is loaded and walked
 * recursively, and every element name gets one "node" definition that gathers attribute and child
 * rules across all examples. Definitions live in a Hashtable keyed by element name, alongside
 * value lists keyed "list:" plus a name, and once every file is processed all entries are copied
 * into a "schema" document. Rules only loosen as more examples arrive: an attribute or child
 * missing from any occurrence becomes optional, and a child repeated within one parent becomes
 * unbounded. The newDefinition flag set by getDefinition is read by both edit methods, so they
 * must run before the recursion into children resets it.
 */
package org.belnofen.stone.soup.xapp.application.schema.builder;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.javahelper.JavaNameHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xml.XmlDocument;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class BuildSchemaFromExamples
  {
  /**
   * Holds node definitions keyed by element name and value lists keyed "list:" plus a name;
   * Hashtable enumeration order is unspecified, so it also decides the order of the output
   * document's children.
   */
  private Hashtable schema;
  private XmlDocument schemaDoc;
  /**
   * Root name of the first document that loads; any element with this name, at any depth, is
   * marked root.
   */
  private String rootName;
  /**
   * True when the latest getDefinition call created the definition; it decides whether newly found
   * attributes start required and whether new children start with min 1.
   */
  private boolean newDefinition;
    
  public static void main(String args[])
    {
    new BuildSchemaFromExamples(args);
    }

  /**
   * Builds the whole schema eagerly: paths that don't exist or are directories are skipped, and a
   * load returning null is ignored.
   */
  public BuildSchemaFromExamples(String args[])
    {
    schema = new Hashtable();
    for (int loop=0;loop<args.length;loop++)
      {
      File temp = new File(args[loop]);
      if (!temp.exists()||temp.isDirectory()) continue;
      XmlElement elem=XmlLoader.load(args[loop]);
      if (elem!=null)
        {
        if (rootName==null)
          {
          rootName=elem.getName();
          }
        buildSchema(elem);
        }
      }
    // Assembled only after every example, so each definition reflects all files.
    schemaDoc=new XmlDocument("schema");
    Enumeration e=schema.elements();
    while (e.hasMoreElements())
      {
      schemaDoc.addChild((XmlElement)e.nextElement());
      }
    }
    
  /**
   * Merges one element into its definition, then recurses into its child elements; null entries
   * from getElementByIndex stand for character data and are not recursed into.
   */
  private void buildSchema(XmlElement example)
    {
    XmlElement definition;

    definition=getDefinition(example.getName());
    if (example.getName().equals(rootName))
      {
      definition.addAttribute("root", "true");
      }
    editAttributeDefinition(definition,example);
    editChildDefinition(definition,example);
    // Recursion has to follow both edits, because each child's getDefinition call overwrites
    // newDefinition.
    for (int loop=0;loop<example.getElementCount();loop++)
      {
      XmlElement cdata=example.getElementByIndex(loop);
      if ( cdata!=null) 
        {
        buildSchema(cdata);
        }
      }
    }
    
  public XmlDocument getSchema()
    {
    return schemaDoc;
    }
    
  /**
   * Returns the existing definition, or creates and registers an empty one, recording in
   * newDefinition which case happened.
   */
  private XmlElement getDefinition(String name)
    {
    XmlElement temp=(XmlElement)schema.get(name);
    newDefinition=(temp==null);
    if (temp==null)
      {
      temp=new XmlElement("node");
      temp.addAttribute("name", name);
      schema.put(name,temp);
      }
    return temp;
    }
  
  /**
   * Merges one occurrence's attributes: known attributes absent here get required false, and each
   * attribute present here gets a definition and a type taken from this occurrence's value.
   */
  private void editAttributeDefinition(XmlElement definition,XmlElement example)
    {
    XmlElement free=null;
    Vector v=definition.getElementsByName("attribute");
    for (int loop=0;loop<v.size();loop++)
      {
      free=(XmlElement)v.elementAt(loop);
      String name = free.getAttributeValueByName("name");
      // Adds this occurrence's value to the value list of a known attribute whose name contains
      // "type"; buildAttributeList adds nothing when the attribute is absent.
      if (name.toLowerCase().indexOf("type")>-1)
        {
        buildAttributeList(example, free.getAttributeValueByName("name"));
        }
      if (example.getAttributeValueByName(free.getAttributeValueByName("name"))==null)
        {
        free.setAttributeValue("required","false");
        }
      }
    for (int loop=0;loop<example.getAttributeCount();loop++)
      {
      String name=example.getAttributeNameByIndex(loop);
      // attributes starting with an underscore are not part of the schema
      if (name.charAt(0)=='_') continue;
      String value=example.getAttributeValueByIndex(loop);
      boolean found=false;
      XmlElement attr=null;
      for (int loop2=0;loop2<v.size();loop2++)
        {
        attr=(XmlElement)v.elementAt(loop2);
        if (attr.getAttributeValueByName("name").equals(name))
          {
          found=true;
          break;
          }
        }
      if (!found)
        {
        attr=definition.addChild("attribute");
        attr.addAttribute("name", name);
        // Only the first occurrence of an element can make an attribute required; an attribute
        // first seen later is optional because earlier occurrences lacked it.
        attr.addAttribute("required", newDefinition ? "true" : "false");
        }
      // The type is recomputed from every occurrence's value, not just the first.
      setAttributeType(example,attr,value);
      }
    }
    
  /**
   * Merges child rules into min and max attributes of "child" entries, with "*" meaning unbounded
   * and held as -1 while comparing.
   */
  private void editChildDefinition(XmlElement definition,XmlElement example)
    {
    XmlElement free=null;
    Vector v=definition.getElementsByName("child");
    for (int loop=0;loop<v.size();loop++)
      {
      free=(XmlElement)v.elementAt(loop);
      // A known child missing from this occurrence becomes optional.
      if (example.getElementByName(free.getAttributeValueByName("name")) == null)
        {
        free.setAttributeValue("min","0");
        String test=free.getAttributeValueByName("max");
        int minTest;
        if (test.equals("*"))
          {
          minTest=-1;
          }
        else
          {
          minTest=Integer.parseInt(free.getAttributeValueByName("max"));
          }
        if (minTest!=-1&&minTest>1) free.setAttributeValue("max","*");
        }
      }
    for (int loop=0;loop<example.getElementCount();loop++)
      {
      XmlElement elem=example.getElementByIndex(loop);
      if (elem!=null)
        {
        String name=elem.getName();
        // count is the number of same-named children in this occurrence; a repeated child is
        // processed once per copy, giving the same result each time.
        int count=example.getElementsByName(elem.getName()).size();
        int minCount=1;
        int maxCount=1;
        boolean found=false;
        XmlElement newElem=null;
        Vector v1=definition.getElementsByName("child");
        for (int loop2=0;loop2<v1.size();loop2++)
          {
          newElem=(XmlElement)v1.elementAt(loop2);
          if (newElem.getAttributeValueByName("name").equals(name))
            {
            found=true;
            break;
            }
          }
        if (!found)
          {
          newElem=definition.addChild("child");
          newElem.addAttribute("name",name);
          // A child first seen on a definition that already existed is optional, since earlier
          // occurrences had none of it.
          newElem.addAttribute("min",newDefinition ? "1" : "0");
          newElem.addAttribute("max","1");
          }
        else
          {
          minCount=Integer.parseInt(newElem.getAttributeValueByName("min"));
          if (newElem.getAttributeValueByName("max").equals("*"))
            {
            maxCount=-1;
            }
          else
            {
            maxCount=Integer.parseInt(newElem.getAttributeValueByName("max"));
            }
           }
        if (minCount>count)
          {
          newElem.setAttributeValue("min", ""+count);
          }
        // Example: a child appearing three times in one parent gives count 3, which exceeds max 1,
        // so max becomes "*"; an unbounded max (-1) is left alone.
        if (maxCount!=-1&&maxCount<count)
          {
          if (count>1) newElem.setAttributeValue("max", "*");
          }
        }
      else
        {
        // a null child marks character data in the example
        String cdata=example.getValue();
        if (definition.getAttributeValueByName("hasCData")==null)
          {
            definition.addAttribute("hasCData","true");
            definition.addAttribute("CDataType","String");
          }
          // The element's own name goes in as the attribute name, so the name-based typing (File,
          // Url, Color, list) applies to the element.
          definition.addAttribute("CDataType",getDataTypeName(example,example.getName(),cdata,false));
        }
      }
    }
    
  private void setAttributeType(XmlElement example, XmlElement definition,String val)
    {
    definition.addAttribute("type",getDataTypeName(example,definition.getAttributeValueByName("name"), val, true));
    }
    
  /**
   * Returns a type name: Boolean for the literals true or false, then Text for any value
   * containing a newline, otherwise a type chosen by the first of "file", "url", "color" or "type"
   * found in the lowercased name, else String. A name match replaces Boolean, so a "fileExists"
   * attribute with value true becomes File.
   */
  private String getDataTypeName(XmlElement example, String attributeName, String val, boolean attr)
    {
    String ret="String";
    if  (val.equals("true")||val.equals("false"))
      {
      ret="Boolean";
      }
    if (val.indexOf(10)!=-1)
      {
      ret="Text";
      }
    else
    if (attributeName.toLowerCase().indexOf("file")>-1)
      {
      ret="File";
      }
    else 
    if (attributeName.toLowerCase().indexOf("url")>-1)
      {
      ret="Url";
      }
    else 
    if (attributeName.toLowerCase().indexOf("color")>-1)
      {
      ret="Color";
      }
    else
    if (attributeName.toLowerCase().indexOf("type")>-1)
      {
      // A "type" name makes the type a list reference and records the value; attribute lists are
      // named from the element and attribute names, character-data lists from the element name
      // alone.
      String test=JavaNameHelper.titleToDataName(example.getName() + " " + attributeName);
      ret="list:" + test;
      if (attr)
        {
        buildAttributeList(example, attributeName);
        }
      else
        {
        ret="list:" + example.getName();
        buildCDataList(example);
        }
      }    
    return ret;
    }
	
  /**
   * Adds the attribute's value to a newline-separated list stored in the schema under "list:" plus
   * the derived name, so the list ends up in the schema document.
   */
  private void buildAttributeList(XmlElement example, String attributeName)
    {
    String name=JavaNameHelper.titleToDataName(example.getName() + " " + attributeName);
    String val=example.getAttributeValueByName(attributeName);
    if (val==null) return;
    XmlElement list=(XmlElement)schema.get("list:" + name);
    if (list==null)
      {
      list=new XmlElement("list");
      list.addAttribute("name", name);
      schema.put("list:" + name, list);
      }
    String items=list.getValue();
    Vector v1=StringArrayHelper.stringArrayToVector(StringArrayHelper.parseFields(items, "\n"));
    // Values are compared whole after splitting on newlines, so each distinct value is added once.
    if (!v1.contains(val))
      {
      list.setValue(items + "\n" + val,0);
      }
    }
	
  /**
   * Does the same as buildAttributeList for the element's character data, keying the list by
   * element name.
   */
  private void buildCDataList(XmlElement example)
    {
    String name=example.getName();
    String val=example.getValue();
    if (val==null) return;
    XmlElement list=(XmlElement)schema.get("list:" + name);
    if (list==null)
      {
      list=new XmlElement("list");
      list.addAttribute("name", name);
      schema.put("list:" + name, list);
      }
    String items=list.getValue();
    Vector v1=StringArrayHelper.stringArrayToVector(StringArrayHelper.parseFields(items, "\n"));
    if (!v1.contains(val))
      {
      list.setValue(items + "\n" + val,0);
      }
    }
  }
