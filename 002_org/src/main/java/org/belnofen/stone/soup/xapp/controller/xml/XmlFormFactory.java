/*
 * Builds the editing form for one XML node as an XML table description, which the application's
 * component factory turns into an XForm. When the view controller defines no form for the node, a
 * form is generated with a heading for the node name, a row per attribute, a row per child
 * element, and a value row when the schema allows character data. Otherwise the view's form is
 * cloned, or a named application form is cloned when the name starts with '#'. A producer class
 * may then replace that clone, and an adapter and the node as data are attached. The row builders
 * choose the input widget from the schema's type string for the attribute or the character data.
 */
package org.belnofen.stone.soup.xapp.controller.xml;

import java.util.Enumeration;
import java.util.Hashtable;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappDB;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.form.XFormAdapter;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;

public class XmlFormFactory {
	/**
	 * Supplies attribute and character-data types, the named option lists, and whether a node may
	 * hold character data.
	 */
	private XmlSchemaController schema = null;
	/**
	 * Supplies predefined forms, child icons and child display names.
	 */
	private XmlSchemaViewController view = null;
	private XmlApplicationController application = null;
	
	public XmlFormFactory(XmlApplicationController application,XmlSchemaController schema,XmlSchemaViewController view) {
		super();
		this.application = application;
		this.schema = schema;
		this.view = view;
	}
	
	public XForm createForm(XmlElement root, XmlElement node, XappComponentStore xappComponentStore) {
		// A null result selects the generated form; anything else selects the predefined-form
		// branch.
		XmlElement preDefinedForm = view.getFormForNode(node);
		if (preDefinedForm == null) {
			XmlElement newForm = new XmlElement("table");
			newForm.addAttribute("name", "xmlNodeForm");
			newForm.addAttribute("cellPadding", "10");
			newForm.addAttribute("rowPadding", "1");
			newForm.addAttribute("realtime", "true");
			XmlElement tmp = newForm.addChild("tr").addChild("td").addChild("h");
			tmp.addValue(node.getName());
			for(int i=0;i<node.getAttributeCount();i++) {
				String attributeName = node.getAttributeNameByIndex(i);
				// Names starting with '_' are system attributes. buildSystemAttributeEntryRow adds
				// its rows to newForm itself, while ordinary attributes return a row that is added
				// here.
				if(attributeName.charAt(0) == '_') {
					buildSystemAttributeEntryRow(newForm,node, attributeName,node.getAttributeValueByIndex(i));
				} else {
					newForm.addChild(buildAttributeEntryRow(node.getName(),attributeName,node.getAttributeValueByIndex(i)));
				}
			}
			for(int i=0;i<node.getElementCount();i++) {
				if(node.getElementByIndex(i) !=null) {
					newForm.addChild(buildElementViewRow(node.getElementByIndex(i)));
				}
			}
			if(schema.canHaveCData(node)) {
				StringBuffer value = new StringBuffer();
				// Indices where getElementByIndex returns null hold text. Their values are joined
				// in order, so text "a", an element, then text "b" gives "ab". The result is never
				// null, even when there is no text.
				for(int i=0;i<node.getElementCount();i++) {
					if(node.getElementByIndex(i) ==null) {
						value.append(node.getValue(i));
					}
				}
				newForm.addChild(buildCDataEntryRow(node.getName(),value.toString()));
			}
			return XappRootApplication.getComponentFactory().buildForm(newForm,xappComponentStore);
		} else {
			XmlElement form;
			String formName;
			String formAdapter;
			String formProducer;
			formName = preDefinedForm.getAttributeValueByName("name");
			formAdapter = preDefinedForm.getAttributeValueByName("adapter");
			formProducer = preDefinedForm.getAttributeValueByName("producer");
			// A leading '#' names an application-wide form definition, so "#address" looks up
			// "address". The adapter and producer on the view's entry take precedence, and the
			// definition only fills in those that are missing.
			if(formName.charAt(0) =='#') {
				formName= formName.substring(1);
				XmlElement predefinedForm = XappRootApplication.getFormDefinition(formName);
				if(formAdapter == null) {
					formAdapter = predefinedForm.getAttributeValueByName("adapter");
				}
				if(formProducer == null) {
					formProducer = predefinedForm.getAttributeValueByName("producer");
				}
				// Both branches work on a clone of the chosen definition rather than on the
				// definition itself.
				form = XmlCloner.getClone(predefinedForm);
			} else {
				form = XmlCloner.getClone(preDefinedForm);
			}
			if(formProducer != null) {
				try {
					// The producer is loaded by class name and created through its no-argument
					// constructor. Its buildFormFor result replaces the clone. On any exception it
					// is displayed and the clone is kept.
					XFormProducer producer = (XFormProducer)Class.forName(formProducer).newInstance();
					form = producer.buildFormFor(this, root, node);
				} catch (Exception e) {
					XappRootApplication.displayException(e);
				}
			}
			// These are the same settings as the generated form, except that the row padding is 2
			// instead of 1.
			form.addAttribute("name", "xmlNodeForm");
			form.addAttribute("cellPadding", "10");
			form.addAttribute("rowPadding", "2");
			form.addAttribute("realtime", "true");
			// When the form carries a _metaData child, the document root and the edited node are
			// attached under "root" and "node" children, so the built form can reach both.
			XmlElement metaData = form.getElementByName("_metaData");
			if (metaData != null) {
				metaData.addChild("root").addChild(root);
				metaData.addChild("node").addChild(node);
			}
			XForm finalForm = XappRootApplication.getComponentFactory().buildForm(form,xappComponentStore);
			// A named adapter is instantiated reflectively. If that fails, the exception is
			// displayed and no adapter is set here. Without a name, XmlFormAdapter is used.
			if (formAdapter != null) {
				try {
					finalForm.setAdapter((XFormAdapter)Class.forName(formAdapter).newInstance());
				} catch (Exception e) {
					XappRootApplication.displayException(e);
				}
			} else {
				finalForm.setAdapter(new XmlFormAdapter());
			}
			finalForm.setData(node);
			return finalForm;
		}
	}
	
	/**
	 * The icon lookup is guarded separately: if it throws, the trace is printed and the row keeps
	 * an img without src, followed by the child's display name.
	 */
	public XmlElement buildElementViewRow(XmlElement currentChild) {
		XmlElement row = new XmlElement("tr");
		XmlElement img = row.addChild("td").addChild("img");
		try{
			img.addAttribute("src", view.getIconFileNameForNode(currentChild,false));
		} catch (Exception e) {
			e.printStackTrace();
		}
		row.addChild("td").addValue(view.getNameForNode(currentChild));
		return row;
	}

	/**
	 * name is the element name; together with attributeName it selects the schema type. A null
	 * value shows "not present" next to an empty input.
	 */
	public XmlElement buildAttributeEntryRow(String name,String attributeName, String value) {
		XmlElement row = new XmlElement("tr");
		row.addChild("td").addValue(attributeName);
		XmlElement outputField = row.addChild("td");
		if(value == null) { 
			outputField.addValue("not present");
			value = "";
		}
		XmlElement input = outputField.addChild("input");
		String type = schema.getAttributeTypeFor(name, attributeName);
		// The types boolean, color and file are matched case-insensitively and map to input types
		// of the same name. Any other or null type gives a text input sized to the value length
		// plus 4, so "abc" gives size 7.
		if(type != null && type.toLowerCase().equals("boolean")) {
			input.addAttribute("type", "checkbox");
			input.addAttribute("name", attributeName);
			input.addAttribute("value", value);
		} else if(type != null && type.toLowerCase().equals("color")) {
			input.addAttribute("type", "color");
			input.addAttribute("name", attributeName);
			input.addAttribute("value", value);
		} else if(type != null && type.toLowerCase().equals("file")) {
			input.addAttribute("type", "file");
			input.addAttribute("name", attributeName);
			input.addAttribute("value", value);
		} else {
			input.addAttribute("type", "text");
			input.addAttribute("name", attributeName);
			input.addAttribute("size", ""+(value.length()+4));
			input.addAttribute("value", value);
			if(type != null) {
				// With a "list:" prefix the input becomes a select fed by the schema list named
				// after the prefix, so "list:sizes" uses "sizes". If that list is missing, the
				// select is editable with one empty option. Otherwise each text piece of the list
				// is split at newlines and each trimmed line becomes an option. The first option
				// containing '*' marks the select editable.
				if(type.length()>5 && type.substring(0,5).equals("list:")) {
					String listName = type.substring(5);
		    		XmlElement list = schema.getList(listName);
		    		input.setName("select");
		    		input.addAttribute("name", attributeName);
		    		input.addAttribute("value", value);
		    		if(list == null) {
		    			input.addAttribute("editable", "true");
		    			input.addChild("option").addValue("");
		    		} else {
			    		for(int i=0;i<list.getElementCount();i++) {
			    			if(list.getElementByIndex(i) == null) {
			    				String options[] = StringArrayHelper.parseFields(list.getValue(i),'\n');
			    				for(int j=0;j<options.length;j++) {
			    					String option = options[j].trim();
			    					if(option.indexOf('*') !=-1 && input.getAttributeValueByName("editable") == null) {
			    						input.addAttribute("editable", "true");
			    					}
			    					input.addChild("option").addValue(option);
			    				}
			    			}
			    		}
		    		}
				} else if(type.indexOf(':')>0) {
					Hashtable entries = XappDB.findList(type);
		    		input.setName("select");
		    		input.addAttribute("name", attributeName);
		    		input.addAttribute("value", value);
		    		Enumeration importantValues = entries.keys();
		    		while(importantValues.hasMoreElements()) {
		    			String entry = (String)importantValues.nextElement();
		    			String out = (String)entries.get(entry);
		    			XmlElement option = new XmlElement("option");
		    			option.addValue(out);
		    			option.addAttribute("value",entry);
		    			input.addChild(option);
		    		}
				}
				// Every non-null type that reaches the text path, list types included, is recorded
				// lowercased as the format.
				input.addAttribute("format",type.toLowerCase());
			}
		}
		return row;
	}
	/**
	 * Only "_src" produces output: a "Source File" row with the value (or "not present"), then a
	 * line range row such as "12 to 40" from the node's start and end line numbers. Every other
	 * system attribute adds nothing.
	 */
	public void buildSystemAttributeEntryRow(XmlElement form,XmlElement node,String systemAttributeName, String value) {
		String attributeName = systemAttributeName.substring(1);
		String name = "";
		if(systemAttributeName.equals("_src")) {
			name = "Source File";
			XmlElement row = new XmlElement("tr");
			row.addChild("td").addValue(name);
			XmlElement outputField = row.addChild("td");
			if(value == null) { 
				outputField.addValue("not present");
				value = "";
			} else {
				outputField.addValue(value);
			}
			form.addChild(row);
			row = new XmlElement("tr");
			row.addChild("td").addValue("Line numbers");
			row.addChild("td").addValue("" + node.getStartLineNo() + " to " + node.getEndLineNo() + "");
			form.addChild(row);
		}
	}

	public XmlElement buildCDataEntryRow(String name,String value) {
		XmlElement row = new XmlElement("tr");
		row.addChild("td").addValue("Value:");
		XmlElement outputField = row.addChild("td");
		XmlElement input = outputField.addChild("input");
		String type = schema.getCDataTypeFor(name);
		if(type == null || type.length()==0) { type = "string"; }
		if(type.toLowerCase().equals("boolean")) {
			input.addAttribute("type", "checkbox");
			input.addAttribute("name", "@value");
			input.addAttribute("value", value);
		} else if(type.toLowerCase().equals("color")) {
			input.addAttribute("type", "color");
			input.addAttribute("name", "@value");
			input.addAttribute("value", value);
		} else if(type.toLowerCase().equals("file")) {
			input.addAttribute("type", "file");
			input.addAttribute("name", "@value");
			input.addAttribute("value", value);
		} else {
			input.addAttribute("type", "text");
			input.addAttribute("name", "@value");
			input.addAttribute("size", ""+(value.length()+4));
			input.addAttribute("value", value);
			if(type != null) {
				if(type.length()>5 && type.substring(0,5).equals("list:")) {
					String listName = type.substring(5);
		    		XmlElement list = schema.getList(listName);
		    		input.setName("select");
		    		input.addAttribute("name", "@value");
		    		input.addAttribute("value", value);
		    		if(list == null) {
		    			input.addAttribute("editable", "true");
		    			input.addChild("option").addValue("");
		    		} else {
			    		for(int i=0;i<list.getElementCount();i++) {
			    			if(list.getElementByIndex(i) == null) {
			    				String options[] = StringArrayHelper.parseFields(list.getValue(i),'\n');
			    				for(int j=0;j<options.length;j++) {
			    					String option = options[j].trim();
			    					if(option.indexOf('*') !=-1 && input.getAttributeValueByName("editable") == null) {
			    						input.addAttribute("editable", "true");
			    					}
			    					input.addChild("option").addValue(option);
			    				}
			    			}
			    		}
		    		}
				} else if(type.indexOf(':')>0) {
					Hashtable entries = XappDB.findList(type);
		    		input.setName("select");
		    		input.addAttribute("name", "@value");
		    		input.addAttribute("value", value);
		    		Enumeration importantValues = entries.keys();
		    		while(importantValues.hasMoreElements()) {
		    			String entry = (String)importantValues.nextElement();
		    			String out = (String)entries.get(entry);
		    			XmlElement option = new XmlElement("option");
		    			option.addValue(out);
		    			option.addAttribute("value",entry);
		    			input.addChild(option);
		    		}
				}
				input.addAttribute("format",type.toLowerCase());
			}
		}
		return row;
	}

}
