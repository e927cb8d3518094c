/*
 * Turns xapp component definitions into HTML elements built as XmlElement trees. convertComponent
 * is the dispatcher. Plain strings and "td" cells become font labels, and other elements are sent
 * by name to the heading, label, anchor, input, select, textarea, table and image converters.
 * convertTable writes a table as markup text, calling convertComponent for each cell, and that
 * text is parsed back into an element. The resources Vector is passed down every call and collects
 * image sources, so the caller learns which files the HTML refers to.
 */
package org.belnofen.stone.soup.xapp.helper;

import java.util.Vector;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

/**
 * Converts xapp xml component definitions into HTML elements.
 * <p>
 */
public class XappToHTML {

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private XappToHTML() {
	}
	
	/**
	 * The anchor's text comes from the element's value. A "command" attribute takes priority over
	 * "href", so command "save" yields href "javascript:processCommand('save');".
	 */
	public static XmlElement convertAnchor(XmlElement xData, Vector resources) {

		String href = xData.getAttributeValueByName("href");
		String command = xData.getAttributeValueByName("command");
		XmlElement anchor = new XmlElement("a");
		anchor.addAttribute("class","xuiAnchor");
		anchor.addValue(xData.getValue());
	
		if (command != null) {
			
			anchor.addAttribute("href",new StringBuffer("javascript:processCommand('").append(command).append("');").toString());
		} else
			anchor.addAttribute("href",href);

		return anchor;
	}

	/**
	 * Returns null for data it cannot convert: objects that are neither String nor XmlElement, and
	 * element names it does not handle.
	 */
	public static XmlElement convertComponent(Object data, Vector resources) {
		
		if (data instanceof String) {
		
			XmlElement label = new XmlElement("font");
			label.addValue((String)data);
			return label;
		} else if (data instanceof XmlElement) {
			
			// A "td" holding several values becomes one font label with a BR between successive
			// values, so values "a" and "b" give a, BR, b.
			if (((XmlElement)data).getName().equals("td")) {

				XmlElement xData = ((XmlElement)data);
				XmlElement label = new XmlElement("font");
	
				for (int loop=0; loop<xData.getElementCount(); loop++) {

					if (loop > 0)
						label.addChild("BR");
	
					label.addValue(xData.getValue(loop));
				}

				return label;
			} else {

				XmlElement xData = (XmlElement)data;
		
				if (xData.getName().equals("h")) {
				
					return convertHeading(xData,resources);
				} else if (xData.getName().equals("label")) {
				
					return convertLabel(xData,resources);
				} else if (xData.getName().equals("a")) {

					return convertAnchor(xData,resources);
				} else if (xData.getName().equals("input")) {

					return convertInput(xData,resources);
				} else if (xData.getName().equals("select")) {

					return convertSelect(xData,resources);
				} else if (xData.getName().equals("textarea")) {

					return convertTextArea(xData,resources);
				} else if (xData.getName().equals("table")) {

					// The table is written as text, wrapped in a FORM when it is named. Its
					// collected image sources are copied into the caller's vector before the text
					// is parsed back into an element.
					StringBuffer buffer = new StringBuffer();
					Vector res = convertTable(xData,buffer);
					for (int loop=0; loop<res.size(); loop++)
						resources.addElement(res.elementAt(loop));
					
					try {

						return XmlLoader.getStandardParser().parseElement(buffer.toString());
					} catch (Exception e) {
					
						return null;
					}					
				} else if (xData.getName().equals("img")) {

					return convertImageIcon("src",xData,resources);
				}
			}
		}
		
		return null;
	}

	/**
	 * The numeric "size" is divided by five using integer division, so "20" gives font size 4 and
	 * "12" gives 2. A style of BOLD, ITALIC or BOLD-ITALIC wraps the text in b, i, or b containing
	 * i. Any other style, or none, puts the text straight into the font element.
	 */
	public static XmlElement convertHeading(XmlElement xData, Vector resources) {

		String value = xData.getValue();
		String size = xData.getAttributeValueByName("size");
		String face = xData.getAttributeValueByName("face");
		String style = xData.getAttributeValueByName("style");
		String color = xData.getAttributeValueByName("color");
		
		XmlElement label = new XmlElement("font");
		label.addAttribute("class","xuiHeading");
		label.addAttribute("size",new StringBuffer().append(Integer.parseInt(size) / 5).toString());
		label.addAttribute("face",face);
		if (color != null)
			label.addAttribute("color",color);
		
		if (style != null) {

			if (style.equals("BOLD")) {
				
				label.addChild("b").addValue(value);
			} else if (style.equals("ITALIC")) {

				label.addChild("i").addValue(value);
			} else if (style.equals("BOLD-ITALIC")) {

				label.addChild("b").addChild("i").addValue(value);
			} else
				label.addValue(value);
		} else
			label.addValue(value);

		return label;
	}

	/**
	 * The source is read from the named attribute: "src" for images and "icon" for image buttons.
	 * Each call records that source in resources.
	 */
	public static XmlElement convertImageIcon(String attributeName, XmlElement xData, Vector resources) {

		String src = xData.getAttributeValueByName(attributeName);
		XmlElement img = new XmlElement("img");
		img.addAttribute("class","xuiImage");
		img.addAttribute("border","0");
		img.addAttribute("src",src);
		
		resources.addElement(src);
		
		return img;
	}

	/**
	 * Dispatches on the "type" attribute. Slider and progress go to their converters, which return
	 * null, and "color" or any unlisted type also yields null.
	 */
	public static XmlElement convertInput(XmlElement xData, Vector resources) {

		String type = xData.getAttributeValueByName("type");
		
		if (type.equals("slider")) {
		
			return convertSlider(xData,resources);
		} else if (type.equals("progress")) {
		
			return convertProgress(xData,resources);
		} else if (type.equals("color")) {
		
			return null;
		} else if (type.equals("text")) {
		
			// Text and password inputs default to size 10; a "size" attribute such as "25"
			// replaces it and must parse as an integer.
			int size = 10;
			String sizeV = xData.getAttributeValueByName("size");
			
			if (sizeV != null)
				 size = Integer.parseInt(sizeV);
			
			String name = xData.getAttributeValueByName("name");
			
			XmlElement text = new XmlElement("input");
			text.addAttribute("class","xuiInputText");
			text.addAttribute("type","TEXT");
			// The name goes through StringBuffer.append, so a missing name is written as the text
			// "null".
			text.addAttribute("name",new StringBuffer().append(name).toString());
			text.addAttribute("size",new StringBuffer().append(size).toString());
				
			String data = xData.getAttributeValueByName("value");
	
			if (data != null)
				text.addAttribute("value",data);

			return text;
		} else if (type.equals("file")) {
		
			String name = xData.getAttributeValueByName("name");
			
			XmlElement file = new XmlElement("input");
			file.addAttribute("class","xuiInputFile");
			file.addAttribute("type","FILE");
			file.addAttribute("name",new StringBuffer().append(name).toString());
				
			String data = xData.getAttributeValueByName("value");
	
			if (data != null)
				file.addAttribute("value",data);

			return file;
		} else if (type.equals("password")) {
		
			int size = 10;
			String sizeV = xData.getAttributeValueByName("size");
			
			if (sizeV != null)
				 size = Integer.parseInt(sizeV);
			
			String name = xData.getAttributeValueByName("name");
			
			XmlElement text = new XmlElement("input");
			text.addAttribute("class","xuiInputPassword");
			text.addAttribute("type","PASSWORD");
			text.addAttribute("name",new StringBuffer().append(name).toString());
			text.addAttribute("size",new StringBuffer().append(size).toString());
				
			return text;
		} else if (type.equals("checkbox")) {
			
			String name = xData.getAttributeValueByName("name");
			
			XmlElement check = new XmlElement("input");
			check.addAttribute("class","xuiInputCheckbox");
			check.addAttribute("type","CHECKBOX");
			check.addAttribute("name",new StringBuffer().append(name).toString());
				
			return check;
		} else if (type.equals("button")) {
		
			String name = xData.getAttributeValueByName("name");
			String value = xData.getAttributeValueByName("value");
	
			XmlElement button = new XmlElement("button");
			button.addAttribute("class","xuiInputButton");
			button.addAttribute("name",name);
			if (value != null)
				button.addValue(value);
				
			return button;
		} else if (type.equals("imgButton")) {

			String name = xData.getAttributeValueByName("name");
			String value = xData.getAttributeValueByName("value");
			
			// Reuses convertImageIcon with the "icon" attribute, which adds the icon to resources,
			// and then sets the image-button class on the result.
			XmlElement button = convertImageIcon("icon",xData,resources);
			button.addAttribute("class","xuiInputImageButton");

			return button;
		}

		return null;
	}

	/**
	 * Only the element's text is used, and the output is a plain font element.
	 */
	public static XmlElement convertLabel(XmlElement xData, Vector resources) {
	
		String data = xData.getValue();
		String	name = xData.getAttributeValueByName("name");

		XmlElement label = new XmlElement("font");
		label.addValue(data);

		return label;
	}

	public static XmlElement convertProgress(XmlElement xData, Vector resources) {
	
		return null;
	}

	/**
	 * Each "option" child contributes only its text to a new option; the child's attributes are
	 * not carried over.
	 */
	public static XmlElement convertSelect(XmlElement xData, Vector resources) {
	
		String name = xData.getAttributeValueByName("name");
		
		XmlElement list = new XmlElement("select");
		list.addAttribute("class","xuiSelect");
		
		Vector options = xData.getElementsByName("option");

		for (int loop=0; loop<options.size(); loop++) {
			
			list.addChild("option").addValue(((XmlElement)options.elementAt(loop)).getValue());
		}
			
		list.addAttribute("name",name);
		return list;
	}

	public static XmlElement convertSlider(XmlElement xData, Vector resources) {
	
		return null;
	}

	/**
	 * Writes the table's HTML into buffer and returns the image sources found in its cells. A
	 * named table is enclosed in a FORM with that name, opened here and closed after the table
	 * markup. The background colour of the table and of each cell is copied through setBackground.
	 */
	public static Vector convertTable(XmlElement table, StringBuffer buffer) {

		Vector resources = new Vector();

		String name = table.getAttributeValueByName("name");
		
		if (name != null)
			buffer.append(new StringBuffer("<FORM name='").append(name).append("'>").toString());
		
		XmlElement htmlTable = new XmlElement("table");
		htmlTable.addAttribute("class","xuiTable");
		htmlTable.addAttribute("cellpadding","0");
		htmlTable.addAttribute("cellspacing","0");
		setBackground(htmlTable,table);
		
		Vector xRows = table.getElementsByName("tr");

		for (int loopR=0; loopR<xRows.size(); loopR++) {

			XmlElement htmlRow = htmlTable.addChild("tr");
			htmlRow.addAttribute("class","xuiRow");
			
			XmlElement xRow = (XmlElement)xRows.elementAt(loopR);
			Vector xCols = xRow.getElementsByName("td");
	
			for (int loopC=0; loopC<xCols.size(); loopC++) {

				XmlElement xCol = (XmlElement)xCols.elementAt(loopC);
								
				XmlElement htmlCell = htmlRow.addChild("td");
				setBackground(htmlCell,xCol);
				
				name = xCol.getAttributeValueByName("name");

				// A cell without a "name" gets class xuiCell. A named cell uses its name as the
				// class, with spaces turned into hyphens, so "total price" becomes "total-price".
				if (name == null) {
				
					name = new StringBuffer("r").append(loopR).append("c").append(loopC).toString();
					htmlCell.addAttribute("class","xuiCell");
				} else {
					
					htmlCell.addAttribute("class",name.replace(' ','-'));
				}
				
				String align = xCol.getAttributeValueByName("align");
				String valign = xCol.getAttributeValueByName("valign");
				String height = xCol.getAttributeValueByName("height");
				String width = xCol.getAttributeValueByName("width");
				String colspan = xCol.getAttributeValueByName("colspan");
				
				// Each layout attribute is copied only when it is present and non-empty.
				if ((align != null) && (align.length() > 0))
					htmlCell.addAttribute("align",align);
	
				if ((valign != null) && (valign.length() > 0))
					htmlCell.addAttribute("valign",valign);
	
				if ((height != null) && (height.length() > 0))
					htmlCell.addAttribute("height",height);
	
				if ((width != null) && (width.length() > 0))
					htmlCell.addAttribute("width",width);
	
				if ((colspan != null) && (colspan.length() > 0))
					htmlCell.addAttribute("colspan",colspan);

				// An empty cell gets a single space so that it still has content. A single item is
				// converted on its own. Several items are converted together by passing the whole
				// cell, which convertComponent renders as a BR-separated label.
				if (xCol.getElementCount() == 0)
					htmlCell.addValue(" ");
				else if (xCol.getElementCount() == 1) {

					Object data = xCol.getData(0);

					if (data != null) {

						XmlElement comp = convertComponent(data,resources);
						htmlCell.addChild(comp);
					}
				} else if (xCol.getElementCount() > 1) {

					Object data = xCol.getElements();

					if (data != null) {

						XmlElement comp = convertComponent(xCol,resources);
						htmlCell.addChild(comp);
					}
				}
			}
		}
		
		buffer.append(htmlTable.toXml());
	
		// close the form only when one was opened for a named table
		if (table.getAttributeValueByName("name") != null)
			buffer.append("</FORM>");

		return resources;
	}
	
	/**
	 * "cols" and "rows" are parsed as integers and written back as text, and an "editable" value
	 * of "false" adds readonly. The body is each data item followed by a newline, so items "a" and
	 * "b" give "a\nb\n".
	 */
	public static XmlElement convertTextArea(XmlElement xData, Vector resources) {
	
		String name = xData.getAttributeValueByName("name");
		String editable = xData.getAttributeValueByName("editable");
		int cols = Integer.parseInt(xData.getAttributeValueByName("cols"));
		int rows = Integer.parseInt(xData.getAttributeValueByName("rows"));

		XmlElement text = new XmlElement("textarea");
		text.addAttribute("class","xuiTextArea");
		text.addAttribute("name",name);
		text.addAttribute("cols",new StringBuffer().append(cols).toString());
		text.addAttribute("rows",new StringBuffer().append(rows).toString());
	
		if (editable.equals("false"))
			text.addAttribute("readonly","true");

		StringBuffer buffer = new StringBuffer();
	
		for (int loop=0; loop<xData.getElementCount(); loop++) {
				
			buffer.append(new StringBuffer().append(xData.getData(loop)).append("\n").toString());
		}

		text.addValue(buffer.toString());
		
		return text;
	}

	/**
	 * Returns null and writes nothing to the buffer.
	 */
	public static Vector convertTree(XmlElement element, StringBuffer buffer) {
		
		return null;
	}
	
	/**
	 * Copies "bgcolor" from source to target when present, and returns whether it did so.
	 */
	public static boolean setBackground(XmlElement target, XmlElement source) {
		
		String bgColor = source.getAttributeValueByName("bgcolor");
		
		if (bgColor != null) {

			target.addAttribute("bgcolor",bgColor);
			return true;
		}
	
		return false;
	}
	
	/**
	 * Copies "color" from source to target when present, and returns whether it did so.
	 */
	public static boolean setColor(XmlElement target, XmlElement source) {
		
		String color = source.getAttributeValueByName("color");
		
		if (color != null) {

			target.addAttribute("color",color);
			return true;
		}
	
		return false;
	}
	
	/**
	 * A "tip" attribute becomes the target's "alt" attribute; nothing is added when there is none.
	 */
	public static void setTip(XmlElement target, XmlElement source) {
		
		String tip = source.getAttributeValueByName("tip");
		
		if (tip != null) {

			target.addAttribute("alt",tip);
		}
	}
}
