/*
 * Infers a schema document from example XML files. The constructor loads each example and folds
 * every element, recursively, into a "node" definition kept in a hashtable keyed by element name,
 * then copies all entries into a "schema" document. Each example widens the definitions it
 * touches: attributes or children missing from a later instance become optional, and repeated
 * children raise max to "*". Attribute and text types are guessed from names and values, and names
 * containing "type" also collect the values seen into "list" entries kept in the same hashtable
 * under "list:" keys.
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
	 * Holds both node definitions, keyed by element name, and value lists, keyed by "list:" plus
	 * the list name; every entry becomes a child of the schema document.
	 */
	private Hashtable schema = new Hashtable();
	
	private XmlDocument schemaDoc;
	
	/**
	 * Root element name of the first example that loads; every element with this name, at any
	 * depth, is marked root="true".
	 */
	private String rootName;
	/**
	 * Set by each getDefinition call and read by the edit methods right after it: true when the
	 * element name is met for the first time, which decides whether new attributes start required
	 * and new children start with min 1.
	 */
	private boolean newDefinition;

	/**
	 * Each argument is a path to an example file; the resulting schema is printed as XML.
	 */
	public static void main(String[] args)
	{
		System.out.println(new BuildSchemaFromExamples(args).getSchema().toXml());
	}

	public BuildSchemaFromExamples(String[] files)
	{
		// Paths that don't exist, directories, and files the loader returns null for are skipped
		// without notice.
		for (int fileIndex = 0; fileIndex < files.length; fileIndex++)
		{
			File file = new File(files[fileIndex]);
			if (file.exists() == true)
			{
				if (file.isDirectory() == false)
				{
					XmlElement testDoc = XmlLoader.load(files[fileIndex]);
					if (testDoc != null)
					{
						if (rootName == null)
							rootName = testDoc.getName();
						buildSchema(testDoc);
					}
				}
			}
		}
		
		schemaDoc = new XmlDocument("schema");
		// Hashtable enumeration has no defined order, so node and list entries appear in the
		// schema in no particular order.
		Enumeration enumeration = schema.elements();
		while (enumeration.hasMoreElements())
			schemaDoc.addChild( (XmlElement) enumeration.nextElement());

	}
	
	/**
	 * The two edit calls must run before the recursion, because each child's getDefinition call
	 * overwrites newDefinition, which the edits read.
	 */
	private void buildSchema(XmlElement node)
	{
		XmlElement definition = getDefinition(node.getName());
		if (node.getName().equals(rootName))
			definition.addAttribute("root", "true");
		
		editAttributeDefinition(definition, node);
		editChildDefinition(definition, node);
		
		for (int elementIndex = 0; elementIndex < node.getElementCount(); elementIndex++)
		{
			XmlElement child = node.getElementByIndex(elementIndex);
			if (child != null)
			{
				buildSchema(child);
			}
		}
	}
	
	public XmlDocument getSchema()
	{
		return schemaDoc;
	}

	private XmlElement getDefinition(String nodeName)
	{
		XmlElement def = (XmlElement) schema.get(nodeName);
		newDefinition = (def == null);
		if (def == null)
		{
			def = new XmlElement("node");
			def.addAttribute("name", nodeName);
			schema.put(nodeName, def);
		}
		return def;
	}

	private void editAttributeDefinition(XmlElement definition, XmlElement node)
	{
		// Definitions recorded from earlier examples; any of them this element lacks stops being
		// required.
		Vector attributes = definition.getElementsByName("attribute");
		for (int attributeIndex = 0; attributeIndex < attributes.size(); attributeIndex++)
		{
			XmlElement xAttribute = (XmlElement) attributes.elementAt(attributeIndex);
			String name = xAttribute.getAttributeValueByName("name");
			if (name.toLowerCase().indexOf("type") > -1)
			{
				// buildAttributeList returns at once when this element lacks the attribute, so
				// only values actually present join the list.
				buildAttributeList(node, xAttribute.getAttributeValueByName("name"));
			}
			if (node.getAttributeValueByName(name) == null)
				xAttribute.setAttributeValue("required", "false");
		}

		for (int attributeIndex = 0; attributeIndex < node.getAttributeCount(); attributeIndex++)
		{
			// do not add Xml attributes
			String name = node.getAttributeNameByIndex(attributeIndex);
			if (name.charAt(0) != '_')
			{
				String value = node.getAttributeValueByIndex(attributeIndex);

				boolean found = false;
				XmlElement xAttribute = null;
				// Linear search by name; if nothing matches, a new attribute definition is
				// appended. Example: a first <item a="1"> gives a required="true"; a later <item
				// a="2" b="x"> adds b with required="false".
				for (int definedIndex = 0; definedIndex < attributes.size(); definedIndex++)
				{
					xAttribute = (XmlElement) attributes.elementAt(definedIndex);
					if (xAttribute.getAttributeValueByName("name").equals(name))
					{
						found = true;
						break;
					}
				}
				if (found == false)
				{
					xAttribute = definition.addChild("attribute");
					xAttribute.addAttribute("name", name);
					xAttribute.addAttribute("required", newDefinition ? "true" : "false"); // required only if no earlier example of the element lacked it
				}
				// The type is computed again from this instance's value each time the attribute is
				// seen.
				setAttributeType(node, xAttribute, value);
			}
		}

	}

	private void editChildDefinition(XmlElement definition, XmlElement node)
	{
		XmlElement xChildDef = null;
		
		Vector children = definition.getElementsByName("child");
		// First pass: any child recorded earlier but absent from this element gets min 0.
		for (int childIndex = 0; childIndex < children.size(); childIndex++)
		{
			XmlElement xChild = (XmlElement) children.elementAt(childIndex);
			XmlElement element = node.getElementByName(xChild.getAttributeValueByName("name"));
			if (element == null)
			{
				xChild.setAttributeValue("min", "0");
				String maxData = xChild.getAttributeValueByName("max");
				int max = 1;
				if (maxData.equals("*"))
					max = -1;
				else
					max = Integer.parseInt(xChild.getAttributeValueByName("max"));
					
				if (max != -1)
				{
					if (max > 1)
					{
						xChild.setAttributeValue("max", "*");
					}
				}
			}
		}
		
		for (int elementIndex = 0; elementIndex < node.getElementCount(); elementIndex++)
		{
			XmlElement child = node.getElementByIndex(elementIndex);
			if (child != null)
			{
				String name = child.getName();
				// count is how many same-named siblings this element has; each of those siblings
				// repeats this step with the same count.
				int count = node.getElementsByName(child.getName()).size();
				xChildDef = null;

				children = definition.getElementsByName("child");
				for (int childIndex = 0; childIndex < children.size(); childIndex++)
				{
					XmlElement xChild = (XmlElement) children.elementAt(childIndex);
					if (xChild.getAttributeValueByName("name").equals(name))
					{
						xChildDef = xChild;
						break;
					}
				}
				
				// A child seen for the first time starts at max=1, and at min=1 unless earlier
				// instances lacked it.
				int min = 1;
				int max = 1;
				
				if (xChildDef == null)
				{
					xChildDef = definition.addChild("child");
					xChildDef.addAttribute("name", name);
					xChildDef.addAttribute("min", newDefinition ? "1" : "0");
					xChildDef.addAttribute("max", "1");
				}
				else
				{
					min = Integer.parseInt(xChildDef.getAttributeValueByName("min"));
					String maxData = xChildDef.getAttributeValueByName("max");
					if (maxData.equals("*"))
						max = -1;
					else
						max = Integer.parseInt(xChildDef.getAttributeValueByName("max"));
				}
				// Example: a first <a> holding one <b> records min 1 and max 1; a later <a>
				// holding three <b> gives count 3, more than max 1, so max becomes "*"; a further
				// <a> with no <b> sets min 0 in the first pass.
				if (min > count)
					xChildDef.setAttributeValue("min", ""+count);

				if (max != -1)
				{
					if (max < count)
					{
						if (count > 1)
						{
							xChildDef.setAttributeValue("max", "*");
						}
					}
				}
			}
			else
			{
				// When getElementByIndex gives null at this index, the element's own value is
				// treated as character data and typed with isAttribute false, so "type"-named
				// elements feed buildCDataList.
				String value = node.getValue();
				if (definition.getAttributeValueByName("hasCData") == null)
				{
					definition.addAttribute("hasCData", "true");
					definition.addAttribute("CDataType", "String");
				}
				String type = getDataTypeName(node, node.getName(), value, false);
				definition.addAttribute("CDataType", type);
			}
		}
	}
	
	private void setAttributeType(XmlElement node, XmlElement xAttribute, String value)
	{
		String name = xAttribute.getAttributeValueByName("name");
		String type = getDataTypeName(node, name, value, true);
		xAttribute.addAttribute("type", type);
	}
	
	/**
	 * Starts at String; "true" or "false" gives Boolean, but the chain below can override it: a
	 * value with a line break gives Text, otherwise the first of file, url, color or type found in
	 * the lower-cased name wins. Example: attribute "bgColor" with value "true" ends as Color,
	 * while "kind" with "true" stays Boolean.
	 */
	private String getDataTypeName(XmlElement node, String name, String value, boolean isAttribute)
	{
		String type = "String";
		if (value.equals("true") || value.equals("false"))
		{
			type = "Boolean";
		}
		if (value.indexOf('\n') != -1)
		{
			type = "Text";
		}
		else if (name.toLowerCase().indexOf("file") > -1)
		{
			type = "File";
		}
		else if (name.toLowerCase().indexOf("url") > -1)
		{
			type = "Url";
		}
		else if (name.toLowerCase().indexOf("color") > -1)
		{
			type = "Color";
		}
		else if (name.toLowerCase().indexOf("type") > -1)
		{
			// The list name joins the element name and this name, and the value is recorded in
			// that list, so the type reads "list:" plus the list name.
			String listName = JavaNameHelper.titleToDataName(node.getName()+" "+name);
			type = "list:"+listName;
			
			if (isAttribute)
				buildAttributeList(node, name);
			else
				buildCDataList(node);
		}
		
		return type;
	}
	
	/**
	 * Appends the element's value for this attribute to the list's line-separated value unless
	 * that line is already there.
	 */
	private void buildAttributeList(XmlElement node, String attributeName)	
	{
		String listName = JavaNameHelper.titleToDataName(node.getName()+" "+attributeName);

		String value = node.getAttributeValueByName(attributeName);

		if (value == null)
			return;
		
		XmlElement list = (XmlElement) schema.get("list:"+listName);
		if (list == null)
		{
			list = new XmlElement("list");
			list.addAttribute("name", listName);
			schema.put("list:"+listName, list);
		}

		String currentValue = list.getValue();
		
		// The stored value is split on line breaks so that a value already listed is not appended
		// again.
		String[] listData = StringArrayHelper.parseFields(currentValue, "\n");
		Vector listVector = StringArrayHelper.stringArrayToVector(listData);
		
		if (listVector.contains(value) == false)
		{
			list.setValue(currentValue+"\n"+value);
		}
	}
	
	private void buildCDataList(XmlElement node)	
	{
		// The same name getDataTypeName gives the node's CDATA type.
		String listName = JavaNameHelper.titleToDataName(node.getName()+" "+node.getName());

		// Uses the element's own value rather than an attribute's.
		String value = node.getValue();

		if (value == null)
			return;
		
		XmlElement list = (XmlElement) schema.get("list:"+listName);
		if (list == null)
		{
			list = new XmlElement("list");
			list.addAttribute("name", listName);
			schema.put("list:"+listName, list);
		}

		String currentValue = list.getValue();
		
		String[] listData = StringArrayHelper.parseFields(currentValue, "\n");
		Vector listVector = StringArrayHelper.stringArrayToVector(listData);
		
		if (listVector.contains(value) == false)
		{
			list.setValue(currentValue+"\n"+value);
		}
	}
}
