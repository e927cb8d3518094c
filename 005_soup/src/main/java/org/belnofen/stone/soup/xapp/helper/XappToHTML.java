/*
 * Converts an XML user-interface description into HTML elements built as XmlElement trees.
 * convertComponent dispatches on the node it gets: plain strings and td nodes become font labels,
 * and the elements h, label, a, input, select, textarea, table and img go to their own converters.
 * Tables are rendered by convertTable into a text buffer, wrapped in a FORM when named, and then
 * parsed back into an element; each cell's content passes through convertComponent again. The
 * resources vector collects image sources along the way for the caller.
 */
package org.belnofen.stone.soup.xapp.helper;

import java.util.Vector;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class XappToHTML {

	/**
	 * Private constructor: the class offers only static methods.
	 */
	private XappToHTML() {
	}

	public static XmlElement convertAnchor(XmlElement xData, Vector resources) {
		String href = xData.getAttributeValueByName("href");
		String command = xData.getAttributeValueByName("command");
		
		XmlElement anchor = new XmlElement("a");
		anchor.addAttribute("class", "xuiAnchor");
		anchor.addValue(xData.getValue());
		
		
		// A command attribute takes precedence over href; command 'save' yields the href
		// javascript:processCommand('save');.
		if (command!=null) {
			anchor.addAttribute("href", "javascript:processCommand('"+command+"');");
		}
		else {
			anchor.addAttribute("href", href);
		}
		return anchor;
	}

	public static XmlElement convertComponent(Object data, Vector resources) {

		if (data instanceof String) {
			XmlElement label = new XmlElement("font");
			label.addValue((String)data);
			return label;
		}
		else {
			// A td node renders each of its values inside one font element, with BR elements
			// between them; convertTable relies on this for cells holding several items.
			if ((data instanceof XmlElement) && (((XmlElement)data).getName().equals("td"))) {
				XmlElement xData = (XmlElement)data;
				XmlElement label = new XmlElement("font");

				for (int loop=0;loop<xData.getElementCount();loop++) {
					if (loop>0) {
						label.addChild("BR");
					}
					label.addValue(xData.getValue(loop));
				}
				return label;
			}
			else {
				// Element names not matched below fall through to the final return of null.
				if (data instanceof XmlElement) {
					XmlElement xData = (XmlElement)data;

					if (xData.getName().equals("h")) {
						return convertHeading(xData,resources);
					}
					else if (xData.getName().equals("label")) {
						return convertLabel(xData,resources);
					}
					else if (xData.getName().equals("a")) {
						return convertAnchor(xData,resources);
					}
					else if (xData.getName().equals("input")) {
						return convertInput(xData,resources);
					}
					else if (xData.getName().equals("select")) {
						return convertSelect(xData,resources);
					}
					else if (xData.getName().equals("textarea")) {
						return convertTextArea(xData,resources);
					}
					else if (xData.getName().equals("table")) {
						// Image sources from the nested table go into the caller's vector. The
						// table text, including any FORM wrapper, is parsed back into an element,
						// and a parse failure yields null.
						StringBuffer buffer = new StringBuffer();
						resources.addAll(convertTable(xData,buffer));
						
						try {
							return XmlLoader.getStandardParser().parseElement(buffer.toString());
						} catch (Exception e) {
							return null;
						}
					}
					else if (xData.getName().equals("img")) {
						return convertImageIcon("src", xData,resources);
					}
				}
			}
		}
		return null;
	}

	public static XmlElement convertHeading(XmlElement xData, Vector resources) {
		String value = xData.getValue();
		String size = xData.getAttributeValueByName("size");
		String face = xData.getAttributeValueByName("face");
		String style = xData.getAttributeValueByName("style");
		String color = xData.getAttributeValueByName("color");

		XmlElement label = new XmlElement("font");
		label.addAttribute("class", "xuiHeading");
		// The size attribute must be an integer string; it is divided by five using integer
		// division, so size 24 becomes 4.
		label.addAttribute("size", ""+Integer.parseInt(size)/5);
		label.addAttribute("face", face);

		if (color!=null) {
			label.addAttribute("color", color);
		}

		// BOLD, ITALIC and BOLD-ITALIC wrap the text in b, in i, or in b then i; any other style,
		// or none, adds the text directly.
		if (style!=null) {
			if (style.equals("BOLD")) {
				label.addChild("b").addValue(value);
			}
			else if (style.equals("ITALIC")) {
				label.addChild("i").addValue(value);
			}
			else if (style.equals("BOLD-ITALIC")) {
				label.addChild("b").addChild("i").addValue(value);
			}
			else {
				label.addValue(value);
			}
		}
		else {
			label.addValue(value);
		}
		
		return label;
	}

	public static XmlElement convertImageIcon(String attributeName, XmlElement xData, Vector resources) {
		String src = xData.getAttributeValueByName(attributeName);

		XmlElement img = new XmlElement("img");
		img.addAttribute("class", "xuiImage");
		img.addAttribute("border", "0");
		img.addAttribute("src", src);
		
		// Each converted image records its source in resources, image buttons included, so the
		// caller learns which images the output refers to.
		resources.addElement(src);
		
		return img;
	}

	public static XmlElement convertInput(XmlElement xData, Vector resources) {
		String type = xData.getAttributeValueByName("type");	

		// The type attribute selects the output. slider, progress and color give null, and so does
		// any type not handled below.
		if (type.equals("slider")) {
			return convertSlider(xData,resources);
		}
		if (type.equals("progress")) {
			return convertProgress(xData,resources);
		}
		if (type.equals("color")) {
			return null;
		}

		if (type.equals("text")) {
			// Text and password inputs default to size 10 when no size attribute is given; a size
			// that is present must parse as an integer.
			int size = 10;
			String sizeV = xData.getAttributeValueByName("size");
			if (sizeV!=null)
				size = Integer.parseInt(sizeV);

			String name = xData.getAttributeValueByName("name");
			XmlElement text = new XmlElement("input");
			text.addAttribute("class", "xuiInputText");
			text.addAttribute("type", "TEXT");
			text.addAttribute("name", ""+name);
			text.addAttribute("size", ""+size);

			String data = xData.getAttributeValueByName("value");

			if (data!=null)
				text.addAttribute("value", data);

			return text;
		}

		if (type.equals("file")) {
			String name = xData.getAttributeValueByName("name");
			XmlElement file = new XmlElement("input");
			file.addAttribute("class", "xuiInputFile");
			file.addAttribute("type", "FILE");
			file.addAttribute("name", ""+name);

			String data = xData.getAttributeValueByName("value");

			if (data!=null)
				file.addAttribute("value", data);

			return file;
		}

		if (type.equals("password")) {
			int size = 10;
			String sizeV = xData.getAttributeValueByName("size");
			if (sizeV!=null)
				size = Integer.parseInt(sizeV);

			String name = xData.getAttributeValueByName("name");
			XmlElement text = new XmlElement("input");
			text.addAttribute("class", "xuiInputPassword");
			text.addAttribute("type", "PASSWORD");
			text.addAttribute("name", ""+name);
			text.addAttribute("size", ""+size);
			
			return text;
		}

		if (type.equals("checkbox")) {
			String name = xData.getAttributeValueByName("name");
			XmlElement check = new XmlElement("input");
			check.addAttribute("class", "xuiInputCheckbox");
			check.addAttribute("type", "CHECKBOX");
			check.addAttribute("name", ""+name);
			return check;
		}

		if (type.equals("button")) {
			String name = xData.getAttributeValueByName("name");
			String value = xData.getAttributeValueByName("value");
			XmlElement button = new XmlElement("button");
			button.addAttribute("class", "xuiInputButton");
			button.addAttribute("name", name);
			if (value != null)
				button.addValue(value);
			
			return button;
		}

		if (type.equals("imgButton")) {
			String name = xData.getAttributeValueByName("name");
			String value = xData.getAttributeValueByName("value");
			// Image buttons reuse the image conversion with the icon attribute as source, so the
			// icon is also recorded in resources.
			XmlElement button = convertImageIcon("icon",xData,resources);
			button.addAttribute("class", "xuiInputImageButton");
			
			return button;
		}

		return null;
	}

	public static XmlElement convertLabel(XmlElement xData, Vector resources) {
		String data = xData.getValue();
		String name = xData.getAttributeValueByName("name");

		XmlElement label = new XmlElement("font");
		label.addValue(data);
		
		return label;
	}

	public static XmlElement convertProgress(XmlElement xData, Vector resources) {
		return null;
	}

	public static XmlElement convertSelect(XmlElement xData, Vector resources) {
		String name = xData.getAttributeValueByName("name");
		
		XmlElement list = new XmlElement("select");
		list.addAttribute("class", "xuiSelect");

		// Each option child contributes only its text value; attributes on options are not copied.
		Vector options = xData.getElementsByName("option");

		for (int loop=0;loop<options.size();loop++) {
			list.addChild("option").addValue(((XmlElement)options.elementAt(loop)).getValue());
		}
		
		list.addAttribute("name", name);
		
		return list;
	}

	public static XmlElement convertSlider(XmlElement xData, Vector resources) {
		return null;
	}

	/**
	 * Appends the HTML text to buffer and returns the image sources found in its cells. When the
	 * table has a name, the output is wrapped in a FORM of that name.
	 */
	public static Vector convertTable(XmlElement table, StringBuffer buffer) {
		Vector resources = new Vector();
		
		String name = table.getAttributeValueByName("name");
		
		if (name!=null) {
			buffer.append("<FORM name='"+name+"'>");
		}
		
		XmlElement htmlTable = new XmlElement("table");
		htmlTable.addAttribute("class", "xuiTable");
		htmlTable.addAttribute("cellpadding", "0");
		htmlTable.addAttribute("cellspacing", "0");
		// Background colours are copied from the table here and from each cell below via
		// setBackground.
		setBackground(htmlTable,table);
		
		Vector xRows = table.getElementsByName("tr");

		for (int loopR=0;loopR<xRows.size();loopR++) {
			XmlElement htmlRow = htmlTable.addChild("tr");
			htmlRow.addAttribute("class", "xuiRow");
			
			XmlElement xRow = (XmlElement)xRows.elementAt(loopR);
			// Rows and cells are taken in document order from the tr and td children. The cell
			// attributes align, valign, height, width and colspan are copied only when non-empty.
			Vector xCols = xRow.getElementsByName("td");

			for (int loopC=0;loopC<xCols.size();loopC++) {
				XmlElement xCol = (XmlElement)xCols.elementAt(loopC);
				XmlElement htmlCell = htmlRow.addChild("td");
				setBackground(htmlCell,xCol);

				name = xCol.getAttributeValueByName("name");
				
				// Cells without a name get the generic xuiCell class. Named cells use the name as
				// their class with spaces turned to hyphens, so 'total row' becomes 'total-row'.
				if (name==null) {
					name="r"+loopR+"c"+loopC;
					htmlCell.addAttribute("class", "xuiCell");
				}
				else {
					htmlCell.addAttribute("class", name.replace(' ', '-'));
				}
				
				String align = xCol.getAttributeValueByName("align");
				String valign = xCol.getAttributeValueByName("valign");
				String height = xCol.getAttributeValueByName("height");
				String width = xCol.getAttributeValueByName("width");
				String colspan = xCol.getAttributeValueByName("colspan");
				
				if (align!=null && align.length()>0) {
					htmlCell.addAttribute("align",align);
				}
				if (valign!=null && valign.length()>0) {
					htmlCell.addAttribute("valign",valign);
				}
				if (height!=null && height.length()>0) {
					htmlCell.addAttribute("height",height);
				}
				if (width!=null && width.length()>0) {
					htmlCell.addAttribute("width",width);
				}
				if (colspan!=null && colspan.length()>0) {
					htmlCell.addAttribute("colspan", colspan);
				}

				// Cell content depends on the item count. No items gives a single space, one item
				// (string or element) is converted as is, and several items are converted from the
				// cell itself through the td branch of convertComponent.
				if (xCol.getElementCount()==0) {
					htmlCell.addValue(" ");
				}
				else if (xCol.getElementCount()==1) {
					Object data = xCol.getData(0);

					if (data!=null) {
						XmlElement comp = convertComponent(data,resources);
						htmlCell.addChild(comp);
					}
				}
				else if (xCol.getElementCount()>1) {
					// Several items in one cell are converted together from the cell itself
					Object data = xCol.getElements();
					
					if (data!=null) {
						XmlElement comp = convertComponent(xCol,resources);
						htmlCell.addChild(comp);
					}
				}
			}
		}

		buffer.append(htmlTable.toXml());
		
		// Reads the table's name attribute again because the local name variable was overwritten
		// by cell names in the loop; this keeps the closing FORM paired with the opening one.
		if (table.getAttributeValueByName("name")!=null) {
			buffer.append("</FORM>");
		}
		
		return resources;
	}

	public static XmlElement convertTextArea(XmlElement xData, Vector resources) {
		String name		= xData.getAttributeValueByName("name");
		String editable	= xData.getAttributeValueByName("editable");
		// cols, rows and editable must all be present, and cols and rows must parse as integers.
		// Only editable exactly 'false' makes the area read-only.
		int cols		= Integer.parseInt(xData.getAttributeValueByName("cols"));
		int rows		= Integer.parseInt(xData.getAttributeValueByName("rows"));

		XmlElement text = new XmlElement("textarea");
		text.addAttribute("class", "xuiTextArea");
		text.addAttribute("name", name);
		text.addAttribute("cols", ""+cols);
		text.addAttribute("rows", ""+rows);

		if (editable.equals("false")) {
			text.addAttribute("readonly", "true");
		}
		
		StringBuffer buffer = new StringBuffer();

		// Each data item is turned into text and followed by a newline, so items a and b give 'a',
		// newline, 'b', newline.
		for (int loop=0;loop<xData.getElementCount();loop++) {
			buffer.append(xData.getData(loop)+"\n");
		}
		
		text.addValue(buffer.toString());
		
		return text;
	}

	public static Vector convertTree(XmlElement element, StringBuffer buffer) {
		return null;
	}
	
	/**
	 * Returns whether a bgcolor attribute was found and copied.
	 */
	public static boolean setBackground(XmlElement target, XmlElement source) {
		String bgColor = source.getAttributeValueByName("bgcolor");
		
		if (bgColor!=null) {
			target.addAttribute("bgcolor", bgColor);
			return true;
		}
		return false;
	}

	/**
	 * Same pattern for the color attribute.
	 */
	public static boolean setColor(XmlElement target, XmlElement source) {
		String color = source.getAttributeValueByName("color");
		
		if (color!=null) {
			target.addAttribute("color", color);
			return true;
		}
		return false;
	}

	/**
	 * Copies a tip attribute to the target as alt, when present.
	 */
	public static void setTip(XmlElement target, XmlElement source) {
		String tip = source.getAttributeValueByName("tip");
		
		if (tip!=null) {
			target.addAttribute("alt", tip);
		}
	}
}
