/*
 * Builds a Swing form panel from an XML description, lays its components out in a table, and turns
 * their state into XML packets for a receiver. initialize reads display flags and padding from the
 * XML, builds the table layout and loads any _metaData, whose javascript child runs once on load
 * and again before each send, where it can stop the send. User actions arrive through
 * actionPerformed and stateChanged, while getData, setData and getElementData convert between
 * component state and XML, passing through an optional adapter. Nested forms without a name are
 * merged into their parent's data, while named ones fire on their own and pass packets upward
 * through receiveXappData. getSnapshot captures the rendered form by sending one paint pass into
 * an off-screen buffer.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.grfx.ColorHelper;
import org.belnofen.stone.soup.grfx.ScreenCapture;
import org.belnofen.stone.soup.swing.JAnchor;
import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappPersister;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.XappSender;
import org.belnofen.stone.soup.xapp.components.XappButton;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.XappField;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.form.XFormAdapter;
import org.belnofen.stone.soup.xapp.components.form.XFormTableHelper;
import org.belnofen.stone.soup.xapp.components.form.XappFormAPI;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.javascript.JavascriptEngine;
import org.belnofen.stone.soup.xml.XmlElement;

public class XSwingForm extends JLayeredPane
	implements XappContainer, XappSender, XappReceiver, XappPersister, XForm, ScreenCapture
	{
	
	/**
	 * Table layout built in initialize; the painting and background code reads row, column and
	 * cell data from it, so those methods expect initialize to have run.
	 */
	private XSwingFormLayout layout;
	/**
	 * Single destination for every packet this form sends; nested forms registered in childTables
	 * get the same receiver.
	 */
	private XappReceiver receiver;
	private XFormAdapter adapter;
	private String formSource;
	private boolean initialised = false;
	/**
	 * True only while the form script is running for a send, so isSubmitting can tell a submit run
	 * apart from a plain action run.
	 */
	private boolean submitting = false;
	private XappFormAPI api;
	private JavascriptEngine engine;
	/**
	 * Script source taken from the metadata's javascript child; null means no script, and every
	 * action then goes ahead.
	 */
	private String javascript;
	
	private String alias;
	
	public String getAlias()
	{
		return this.alias;
	}
	
	public void setAlias(String alias)
	{
		this.alias = alias;
	}
	
	private XmlElement metaData;
	
	/**
	 * Maps a group name to its ButtonGroup; used to route listeners by name and to find the name
	 * of a group when reading its selected button.
	 */
	private Hashtable groups = new Hashtable();
	/**
	 * Every component the form reads and writes, in the order they were added; data export and
	 * name lookup both walk this list.
	 */
	private Vector elements = new Vector();
	/**
	 * Only nested forms added through add(name, component); the receiver is passed on to these and
	 * not to forms that sit only in elements.
	 */
	private Vector childTables = new Vector();
	
	private Image background = null;
	/**
	 * Draws cell backgrounds and an outer rectangle; set only when the XML asks for a border
	 * without a title.
	 */
	private boolean border = false;
	private boolean cellBorder = false;
	
	/**
	 * When true, actions that do not come from an anchor or a form button send the whole form data
	 * at once.
	 */
	private boolean realtimeUpdate = false;

	/**
	 * Object this form edits; only its hash code is written into the data, as _targetHash.
	 */
	private Object target = null;

	/**
	 * Leaves layout unset, so initialize must be called before the form is painted or given a
	 * background colour.
	 */
	public XSwingForm()
		{
		}

	public XSwingForm(XmlElement xml)
		{
		this(xml, XappRootApplication.getComponentStore());
		}

	/**
	 * The form name attribute of the XML becomes the source reported in every data packet.
	 */
	public XSwingForm(XmlElement xml, XappComponentStore pool)
		{
		this.initialize(xml, pool);
		this.formSource = xml.getAttributeValueByName("name");
		}

	public XSwingForm(XmlElement xml, XmlElement data, XappComponentStore pool)
		{
		this.initialize(xml, pool);
		// Data is applied after initialize so that the layout and its components exist to receive
		// the values.
		this.setData(data);
		this.formSource = xml.getAttributeValueByName("name");
		}

	public void initialize(XmlElement xml, XappComponentStore pool)
		{
		if ((xml.getAttributeValueByName("border") != null)
			&& (xml.getAttributeValueByName("border").equals("true")))
			{
			String title = xml.getAttributeValueByName("title");
			// A title turns the border into a Swing titled border, and the drawn rectangle is then
			// turned off so the two are not painted together.
			if (title == null)
				border = true;
			else
				{
				this.setBorder(BorderFactory.createTitledBorder(title));
				border = false;
				}
			}
		if ((xml.getAttributeValueByName("cellBorder") != null)
			&& (xml.getAttributeValueByName("cellBorder").equals("true")))
			cellBorder = true;
		if ((xml.getAttributeValueByName("realtime") != null)
			&& (xml.getAttributeValueByName("realtime").equals("true")))
			realtimeUpdate = true;
			
			// process padding
			int cellPadding = 0;
			int rowPadding = 0;
			// Padding values are parsed as integers, so a value that is not a number throws
			// NumberFormatException out of initialize.
			if (xml.getAttributeValueByName("cellPadding")!=null || xml.getAttributeValueByName("rowPadding")!=null)
			{
			if (xml.getAttributeValueByName("cellPadding") != null) 
				cellPadding = Integer.parseInt(xml.getAttributeValueByName("cellPadding"));
			if (xml.getAttributeValueByName("rowPadding") != null) 
				rowPadding = Integer.parseInt(xml.getAttributeValueByName("rowPadding"));
			}
			if (cellPadding != 0 || rowPadding != 0)
			{
			// Padding is written into the XML before the layout is built, so the layout sees the
			// padded table.
			XFormTableHelper.padTable(xml,cellPadding,rowPadding);
			}
			
		XappRootApplication.getComponentFactory().setColor(this, xml);
		this.setBackground(this, xml);
		// Creates the child components from the XML; it must come after padding and before the
		// metadata, whose script may refer to the form.
		layout = XSwingFormLayout.buildTableLayout((Container) this, xml, pool);
		XappRootApplication.getComponentFactory().setBackground(this, xml);
		this.setOpaque(true);
		
		if (xml.getElementByName("_metaData")!=null)
		{
			setMetaData(xml.getElementByName("_metaData"));
		}
		initialised = true;
		}
		
		public boolean isInitialised()
		{
			return this.initialised;
		}
		
		public boolean isSubmitting()
		{
			return this.submitting;
		}
		

	public String getFormSource()
		{
		return this.formSource;
		}

	public void setFormSource(String source)
		{
		this.formSource = source;
		}

	public void fire()
		{
		
		// Anchors with an href, buttons with no name and the submit button keep their commands;
		// every other button gets the command false, so a fired packet does not report an earlier
		// click.
		for (int i = 0 ; i < this.elements.size(); i++)
			// turn all non-global buttons off
			if (this.elements.elementAt(i) instanceof JButton)
				if (! ((this.elements.elementAt(i) instanceof JAnchor) 
					&& (((JAnchor)this.elements.elementAt(i)).isHref())))
					{
					JButton btn = (JButton) this.elements.elementAt(i);
					if ((btn.getName() != null) && (!btn.getName().equals("submit")))
						btn.setActionCommand("false");
					}

		XmlElement xml = new XmlElement("packet");

		// Buttons are left out because transient data is not included.
		XmlElement data = this.getData(false);

		xml.addChild(data);

		xml.addAttribute("name", data.getAttributeValueByName("name"));
		// The packet holds the form data and an item named refresh, and takes its name from the
		// data's name attribute.
		xml.addChild("item").addAttribute("name", "refresh");

		// apply Form inside of Forms to current data
		for (int i=0; i<this.elements.size(); i++)
			if (this.elements.elementAt(i) instanceof XSwingForm)
				{
				XSwingForm xForm = (XSwingForm) this.elements.elementAt(i);
				if ((xForm.getName() == null) || (xForm.getName().length() == 0))
					{
					// transfer data from that contained form to this form data
					XmlElement subData = xForm.getData();
					// Children of an unnamed nested form are added straight into this form's data,
					// as if its fields belonged to this form.
					for (int j=0; j<subData.getElementCount(); j++)
						data.addChild(subData.getElementByIndex(j));
					}
				else // nested named Form

					xForm.fire();
				}


		if (this.receiver != null)
			{
			this.receiver.receiveXappData(xml);
			}

		}
	
	private void initialiseJavascript()
	{
		// A metadata element without a javascript child clears any earlier script, so replacing
		// the metadata can also remove the script.
		if (this.metaData.getElementByName("javascript")==null) 
			{
			api = null;
			engine = null;
			javascript = null;
			return;
			}
		javascript = this.metaData.getElementByName("javascript").getValue();
		api = new XappFormAPI(this);
		engine = new JavascriptEngine();
		try
		{
			engine.register(api,"Form");
			// The script runs once here so that it can set itself up; any error is printed and the
			// engine is kept.
			engine.runJavascript(javascript);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private boolean processJavascript(boolean submit) {
			submitting = submit;
			if (javascript==null) return true;
			if (engine==null) return true;
			// The whole script runs again on every call; only a result equal to false stops the
			// action, and any other result lets it proceed.
			return !engine.runJavascript(javascript).equals("false");

	}
	
	public void actionPerformed(ActionEvent e)
		{
		// A first script run, not marked as submitting, can cancel any action before anything is
		// sent.
		if (!processJavascript(false)) return;
		if (e.getSource() instanceof JAnchor)
			{
			if (this.receiver != null)
				{
				XmlElement xml = new XmlElement("data");
				xml.addAttribute("name",this.getName());
				xml.addChild(this.getElementData(e.getSource()));
				// The script runs again marked as submitting; a false result clears the flag and
				// nothing is sent.
				if (!processJavascript(true)) { submitting = false; return; }
				this.receiver.receiveXappData(xml);
				}
			}
		else if (e.getSource() instanceof XappSwingButton)
			{
			((XappSwingButton) e.getSource()).setPressed();
			// Only a button named submit sends the full form data; any other form button sends an
			// action element holding just its own value under this form's name.
			if ((((JButton) e.getSource()).getName().equals("submit")) && (this.receiver != null))
				{
				if (!processJavascript(true)) { submitting = false; return; }
				this.receiver.receiveXappData(this.getData());
				}
			else if (this.receiver != null)
				{
				XmlElement xml = new XmlElement("action");
				xml.addAttribute("name", this.getName());
				xml.addChild(this.getElementData(e.getSource()));
				if (!processJavascript(false)) return;
				this.receiver.receiveXappData(xml);
				}
			}
		else if (this.realtimeUpdate)
			{
			if (this.receiver != null)
				{
				XmlElement xml = new XmlElement("packet");
				XmlElement data = this.getData();
				xml.addChild(data);
				xml.addAttribute("name", data.getAttributeValueByName("name"));
				xml.addChild("item").addAttribute("name", "refresh");
				// In realtime mode the script result is ignored and the packet is always sent.
				processJavascript(true);
				this.receiver.receiveXappData(xml);
				}
			}
		// Clears the flag on every path that reaches the end; the early returns above clear it
		// themselves where it was set.
		submitting = false;
		}

	/**
	 * Does nothing; listeners must be attached by element name through the other overload.
	 */
	public void addActionListener(ActionListener listener)
		{
		}

	public void addActionListener(String name, ActionListener listener)
		{
		// The first named element of a supported type gets the listener and the method returns; a
		// named element of any other type is passed over.
		for (int i = 0; i < this.elements.size(); i++)
			{
			if (this.elements.elementAt(i) instanceof Component)
				{
				Component co = (Component) this.elements.elementAt(i);
				if ((co.getName() != null) && co.getName().equals(name))
					{
					if (co instanceof JTextField)
						{
						((JTextField) co).addActionListener(listener);
						return;
						}
					if (co instanceof JButton)
						{
						((JButton) co).addActionListener(listener);
						return;
						}
					if (co instanceof JRadioButton)
						{
						((JRadioButton) co).addActionListener(listener);
						return;
						}
					if (co instanceof JCheckBox)
						{
						((JCheckBox) co).addActionListener(listener);
						return;
						}
					if (co instanceof JComboBox)
						{
						((JComboBox) co).addActionListener(listener);
						return;
						}
					}
				}
			}

		// Reached only when no element took the listener; a group of that name then gives the
		// listener to each of its radio buttons.
		ButtonGroup group = (ButtonGroup) this.groups.get(name);

		if (group != null)
			{
			Enumeration elements = group.getElements();
			JRadioButton button;
			while (elements.hasMoreElements())
				{
				button = (JRadioButton) elements.nextElement();
				button.addActionListener(listener);
				}
			}

		}

	public void add(XappComponent component)
		{
		// Adds to the element list only; the component is not placed in the Swing container or the
		// layout here.
		this.elements.addElement(component);
		}

	public void add(String name, XappComponent component)
		{
		// Places the component in the container under a name, and records it in childTables when
		// it is a nested form; it is not added to elements here.
		Component com = super.add(name, (Component) component);
		if (com instanceof XSwingForm)
			this.childTables.addElement(com);
		}

	public void replaceElement(Component oldComponent, Component newComponent)
		{
		// The cell name is read before removal so the new component can be put back in the same
		// table cell.
		String cell = this.layout.getCellName(oldComponent);
		this.remove(oldComponent);
		this.add(newComponent.getName(), newComponent);
		this.layout.replaceLayoutComponent(oldComponent, newComponent, cell);
		this.elements.remove(oldComponent);
		this.elements.add(newComponent);
		}

	public XmlElement getData()
		{
		return this.getData(false);
		}

	public XmlElement getData(boolean includeTransientData)
		{
		XmlElement xml;
		
		xml  = new XmlElement("data");
		xml.addAttribute("source", this.formSource);
		xml.addAttribute("name", getName());
		
		if (this.target!=null)
		{
			xml.addAttribute("_targetHash", target.hashCode() + "");
		}

		XappComponent component;
		for (int i = 0; i < this.elements.size(); i++)
			{
			component = ((XappComponent) this.elements.elementAt(i));
			// Buttons appear only when transient data is asked for, and getData() without an
			// argument never asks.
			if (component instanceof XappButton)
				if (!includeTransientData) continue;
			// Named fields become a child holding their value; other elements that persist
			// themselves, such as nested forms, add their whole data element.
			if ((component instanceof XappField) && (component.getName() != null))
				{
				XmlElement element = xml.addChild(component.getName());
				element.addValue(((XappField) component).getData());
				}
			else if (component instanceof XappPersister)
				xml.addChild(((XappPersister) component).getData());	
			}
		
		if (metaData!=null) {
			// Each metadata child is copied to the top level, and then the metadata element itself
			// is renamed _metaData and added, so setData can recognise it on the way back.
			for (int i=0; i<this.metaData.getElementCount(); i++) {
				xml.addChild(this.metaData.getElementByIndex(i));
			}
			this.metaData.setName("_metaData");
			xml.addChild(this.metaData);
		}
		
		// The adapter works on the finished XML, so it sees the metadata as well as the field
		// values.
		if (this.hasAdapter()) xml =  this.adapter.transformFromFormData(xml);
		
			
		return xml;
		}

	public Vector getElements()
		{
		return elements;
		}

	public Component getComponentAt(int x, int y)
		{
		Component component;

		for (int i = 0; i < this.elements.size(); i++)
			{
			component = (Component) this.elements.elementAt(i);
			Point p = component.getLocation();
			// The point is moved into the child's own coordinates before the test; null is
			// returned when no element contains it.
			if (component.contains(x - p.x, y - p.y)) return component;
			}

		return null;
		}

	public XappComponent getElement(String elementName)
		{
		// Unnamed nested forms are searched recursively, while a named nested form matches only by
		// its own name; for example, a field city inside an unnamed inner form is found by
		// getElement("city") on the outer form.
		for (int i = 0; i < this.elements.size(); i++)
			if (this.elements.elementAt(i) instanceof XSwingForm)
				{
				// check further
				XSwingForm childTable = (XSwingForm) this.elements.elementAt(i);
				if ((childTable.getName() == null) || (childTable.getName().length() == 0))
					{
					// no Name : transparent table
					XappComponent elementData = childTable.getElement(elementName);
					if (elementData != null)
						return elementData;
					}
				else
					{
					// named table - subform
					if (childTable.getName().equals(elementName))
						return childTable;
					}
				}
			else if ((this.elements.elementAt(i) instanceof Component) &&
				(((Component) this.elements.elementAt(i)).getName() != null) &&
				(((XappComponent)this.elements.elementAt(i)).getName().equals(elementName)))
				return (XappComponent) this.elements.elementAt(i);
		return null;
		}

	public XmlElement getElementData(Object element)
		{
		XmlElement xml = null;

		// Each supported component type gives an element named after the component, holding its
		// current value as text; any other type gives null.
		if (element instanceof JSlider)
			{
			xml = new XmlElement( ((JSlider) element).getName());
			xml.addValue("" + ((JSlider) element).getValue());
			}
		else if (element instanceof JColorChooser)
			{
			xml = new XmlElement( ((JColorChooser) element).getName());
			xml.addValue(ColorHelper.colorToHtml( ((JColorChooser) element).getColor()));
			}
		else if (element instanceof XappSwingColorBrowser)
			{
			xml = new XmlElement( ((XappSwingColorBrowser) element).getName());
			xml.addValue(((XappSwingColorBrowser) element).getText());
			}
		else if (element instanceof JTextField)
			{
			xml = new XmlElement( ((JTextField) element).getName());
			xml.addValue( ((JTextField) element).getText());
			}
		else if (element instanceof XappSwingFileEntryField)
			{
			xml = new XmlElement( ((XappSwingFileEntryField) element).getName());
			xml.addValue( ((XappSwingFileEntryField) element).getText());
			}
		else if (element instanceof JPasswordField)
			{
			xml = new XmlElement( ((JPasswordField) element).getName());
			xml.addValue( new String( ((JPasswordField) element).getPassword()));
			}
		else if ((element instanceof JAnchor) && (! ((JAnchor) element).isHref()))
			{
			xml = new XmlElement( ((JAnchor) element).getName());
			xml.addValue( ((JAnchor) element).getActionCommand());
			}
		else if (element instanceof JButton && !(element instanceof JAnchor))
			{
			xml = new XmlElement( ((JButton) element).getName());
			xml.addValue( ((JButton) element).getActionCommand());
			}
		else if (element instanceof JTextArea)
			{
			xml = new XmlElement( ((JTextArea) element).getName());
			xml.addValue( ((JTextArea) element).getText());
			}
		else if (element instanceof JLabel)
			{
			xml = new XmlElement( ((JLabel) element).getName());
			xml.addValue( ((JLabel) element).getText());
			}
		else if (element instanceof JCheckBox)
			{
			xml = new XmlElement( ((JCheckBox) element).getName());
			if ( ((JCheckBox) element).isSelected())
				xml.addValue("true");
			else
				xml.addValue("false");
			}
		else if (element instanceof JComboBox)
			{
			xml = new XmlElement( ((JComboBox) element).getName());
			// With no selection the element is returned empty; a KeyValuePair selection gives its
			// value and not its displayed text.
			if ( ((JComboBox) element).getSelectedItem() != null)
				{
				Object o = ((JComboBox) element).getSelectedItem();
				if (o instanceof KeyValuePair)
					xml.addValue( ((KeyValuePair)o).value);
				else
					xml.addValue(o.toString());
				}
			}
		else if (element instanceof ButtonGroup)
			{
			// enumerate through buttons and find selected
			ButtonGroup group = (ButtonGroup) element;
			JRadioButton button = null;
			Enumeration enumeration = group.getElements();
			// Stops at the selected radio button in the group.
			while (enumeration.hasMoreElements())
				{
				button = (JRadioButton) enumeration.nextElement();
				if (button.isSelected())
					break;
				}

			// get associated groupName
			String name = null;
			// Finds the group's name by searching the groups table for this exact group object.
			enumeration = this.groups.keys();
			while (enumeration.hasMoreElements())
				{
				String myElement = enumeration.nextElement().toString();
				if (this.groups.get(myElement) == group)
					{
					name = myElement;
					break;
					}
				}
			// return the selected button's name under the group name
			xml = new XmlElement(name);
			// The value written is the name of the selected button, under the group's name.
			xml.addValue(button.getName());
			return xml;
			}
		else if (element instanceof XSwingForm)
			{
			// return the row for this "form inside of form"
			return ((XSwingForm) element).getData();
			}
		return xml;
		}

	/**
	 * Compares by identity and returns the first group holding the button, or null.
	 */
	public ButtonGroup getGroup(Object button)
		{

		Enumeration enumeration = this.groups.elements();
		while (enumeration.hasMoreElements())
			{
			ButtonGroup group = (ButtonGroup) enumeration.nextElement();
			Enumeration e = group.getElements();
			while (e.hasMoreElements())
				{
				Object element = e.nextElement();
				if (element == button)
					return group;
				}
			}
		return null;
		}

	public Dimension getPreferredSize()
		{
		// The layout manager sizes the form from its own table data and is passed null as the
		// container.
		return this.getLayout().preferredLayoutSize(null);
		}

	/**
	 * Paints the form without snapshot handling; paint calls it directly or with an off-screen
	 * Graphics.
	 */
	public void _paint(Graphics g)
		{
		if (background != null)
		{
			int backgroundWidth = background.getWidth(this);
			int backgroundHeight = background.getHeight(this);
			// Tiles the image from the top left, with one extra tile on each axis to cover the
			// remainder; a 250 pixel width with a 100 pixel image gives 3 tiles, covering 300
			// pixels.
			int xCount = (this.getWidth() / backgroundWidth)+1;
			int yCount = (this.getHeight() / backgroundHeight)+1;
			for (int x=0; x<xCount; x++) {
				for (int y=0; y<yCount;y++) {
					g.drawImage(background,x*backgroundWidth,y*backgroundHeight,getBackground(),null);
				}
			}
		}
		else
			super.paint(g);
		// draw table borders
		if (this.border || this.cellBorder)
			{
			int y = 0;
			if (this.border)
				{
				// draw rectangles for bg cells
				Color c = g.getColor();
				// x and y add up column widths and row heights, so each cell colour is filled at
				// its table position.
				for (int r = 0; r < this.layout.getRowCount(); r++)
					{
					int x = 0;
					for (int cl = 0; cl < this.layout.getColumnCount(); cl++)
						{
						// Paint Cell BG
						Color cellBg = this.layout.getCellBgColor(r, cl);
						if (cellBg != null)
							{
							g.setColor(cellBg);
							g.fillRect(x, y, this.layout.getColumnSize(cl), this.layout
								.getRowSize(r));
							}
						x += this.layout.getColumnSize(cl);
						}
					y += this.layout.getRowSize(r);
					}
				g.setColor(c);
				// The outer rectangle is drawn in the colour that was current before the cell
				// fills.
				g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
				}

			if (this.cellBorder)
				{
				y = 0;
				// Draws a line at the top of each row and one after the last, so n rows give n+1
				// horizontal lines; columns follow the same pattern.
				for (int r = 0; r < this.layout.getRowCount(); r++)
					{
					g.drawLine(0, y, this.getWidth(), y);
					y += this.layout.getRowSize(r);
					}
				g.drawLine(0, y, this.getWidth(), y);
				int x = 0;
				for (int cl = 0; cl < this.layout.getColumnCount(); cl++)
					{
					g.drawLine(x, 0, x, this.getHeight());
					x += this.layout.getColumnSize(cl);
					}
				g.drawLine(x, 0, x, this.getHeight());
				}
			}
		// Children are painted last so that they sit over the tiled image, the fills and the grid
		// lines.
		this.paintChildren(g);
		}

	public void removeActionListener(String name, ActionListener listener)
		{
		// Uses the same lookup order as addActionListener, so a listener is removed from the same
		// element that got it.
		for (int i = 0; i < this.elements.size(); i++)
			{
			if (this.elements.elementAt(i) instanceof Component)
				{
				Component co = (Component) this.elements.elementAt(i);
				if ((co.getName() != null) && co.getName().equals(name))
					{
					if (co instanceof JTextField)
						{
						((JTextField) co).removeActionListener(listener);
						return;
						}
					if (co instanceof JButton)
						{
						((JButton) co).removeActionListener(listener);
						return;
						}
					if (co instanceof JRadioButton)
						{
						((JRadioButton) co).removeActionListener(listener);
						return;
						}
					if (co instanceof JCheckBox)
						{
						((JCheckBox) co).removeActionListener(listener);
						return;
						}
					if (co instanceof JComboBox)
						{
						((JComboBox) co).removeActionListener(listener);
						return;
						}
					}
				}
			}

		ButtonGroup group = (ButtonGroup) this.groups.get(name);

		if (group != null)
			{
			Enumeration elements = group.getElements();
			JRadioButton button;
			while (elements.hasMoreElements())
				{
				button = (JRadioButton) elements.nextElement();
				button.removeActionListener(listener);
				}
			}

		}

	public void removeElement(Component c)
		{
		this.elements.removeElement(c);
		this.remove(c);
		}

	public void setBackground(Color c)
		{
		super.setBackground(c);
		// Returns before the layout is read when the form has no children.
		if (this.getComponentCount() == 0) return;
		for (int r = 0; r < this.layout.getRowCount(); r++)
			for (int cl = 0; cl < this.layout.getColumnCount(); cl++)
				{
				Color cellBg = this.layout.getCellBgColor(r, cl);
				// Cells with their own colour keep it; other cells take the new form colour, but
				// only anchors and labels in those cells are recoloured.
				if (cellBg == null)
					cellBg = c;
				Component component = this.layout.getCell(r, cl);
				// only anchors and labels take the cell background
				if (component != null)
					{
					if (component instanceof JAnchor)
						{
						( (JAnchor) component).setBackground(cellBg);
						}
					else if (component instanceof JLabel)
						((JLabel) component).setBackground(cellBg);
					}
				}
		}

	public void setBackground(Container c, XmlElement xml)
		{
		String upImgName = xml.getAttributeValueByName("background");
		
		if (upImgName!=null && upImgName.length()>0)
			try
				{
				// The factory's image must be an XappSwingImage; a failed load or cast is printed
				// and the old background image stays in place.
				XappSwingImage img = (XappSwingImage) XappRootApplication.getComponentFactory()
					.getImage(upImgName);
				background = (Image) img.getImage();
				}
			catch (Exception ex)
				{
				ex.printStackTrace();
				}
		
		XappRootApplication.getComponentFactory().setBackground(this, xml);
		}
		
	public void setBackgroundImage(Image bgImage) {
		background = bgImage;
	}

	public void setData(XmlElement data)
		{
		// transform data
		if (this.hasAdapter()) 
		{
			// The adapter turns incoming data into the form's own shape before any name is
			// matched.
			data = this.adapter.transformToFormData(data);
		}
		
		String value = data.getAttributeValueByName("source");

		if (value != null)
			this.setFormSource(value);

		value = data.getAttributeValueByName("name");

		if (value != null)
			this.setName(value);

		for (int i = 0; i < data.getElementCount(); i++)
			{
			XmlElement xml = data.getElementByIndex(i);

			XappComponent component = this.getElement(xml.getName());
			// A _metaData child replaces the metadata and so reloads and reruns the script.
			if (xml.getName().equals("_metaData"))
			{
				this.setMetaData(xml);
			}
			else if (component != null)
				{
				// Matched components that are not fields ignore their value.
				if (component instanceof XappField)
					( (XappField) component).setData(xml.getValue());
				}
			else {
				if (this.metaData!=null) {
					// Names matching no element update the first value of the metadata child of
					// the same name, if there is one.
					XmlElement target = this.metaData.getElementByName(xml.getName());
					if (target!=null) {
						target.setValue(xml.getValue(),0);
					}
				}
			}
			
			
			}
		}
	
	
	public void setForeground(Color c)
		{
		super.setForeground(c);
		// Only the form's own colour changes; children are left as they are.
		if (this.getComponentCount() == 0) return;
		}

	public void addReceiver(XappReceiver recv)
		{
		// Passed down only to nested forms listed in childTables.
		this.receiver = recv;
		// propagate down.
		for (int i = 0; i < this.childTables.size(); i++)
			((XSwingForm) this.childTables.elementAt(i)).addReceiver(recv);
		}

	public void removeReceiver(XappReceiver recv)
		{
		// Clears the receiver whatever is passed in, and nested forms keep theirs.
		this.receiver = null;
		}

	public long receiveXappData(XmlElement xappData)
		{
		String name = xappData.getAttributeValueByName("name");

		if ((name != null) && (name.length() != 0))
			{
			// A named packet from a nested form gets this form's name as a prefix; from form main,
			// a packet named save becomes main.save.
			xappData.setAttributeValue("name", this.getName() + "." +
				xappData.getAttributeValueByName("name"));
			
			if (this.hasAdapter()) xappData =  this.adapter.transformFromFormData(xappData);
			
			if (this.receiver != null)
				this.receiver.receiveXappData(xappData);
			}
		else
			this.fire();
		return -1;
		}

	public void stateChanged(ChangeEvent changeEvent)
		{
		// forward the change as an action event
		this.actionPerformed(new ActionEvent(changeEvent.getSource(), 0, "changed"));
		}

	public void setTarget(Object xsf)
		{
		this.target = xsf;
		
		// propagate the target
		for (int i=0; i<this.elements.size(); i++)
		{
			Object o = this.elements.elementAt(i);
			// find form elements
			if (o instanceof XSwingForm)
				{
					((XSwingForm)o).setTarget(xsf);
				}
		}
		
		}

	public Object getTarget()
		{
		return target;
		}

	public void setEnabled(boolean enabled)
		{
		// Nested forms are components too, so the first branch reaches them and their own override
		// runs; the form's own enabled flag is not changed.
		for (int i = 0; i < this.elements.size(); i++)
			{
			if (this.elements.elementAt(i) instanceof Component)
				((Component)this.elements.elementAt(i)).setEnabled(enabled);
			else if (this.elements.elementAt(i) instanceof XSwingForm)
				((XSwingForm)this.elements.elementAt(i)).setEnabled(enabled);
			}
		}

	public void setAdapter(XFormAdapter adapter)
		{
		this.adapter = adapter;
		}

	public boolean hasAdapter()
		{
		if (this.adapter==null) return false;
		return true;
		}

	public XFormAdapter getAdapter()
		{
		return this.adapter;
		}
		
		public String toString() {
			return "XForm " + this.getName();
		}

		public String getValue() {
			return null;
		}

		public void refresh() {
			this.doLayout();
		}

		public void setTip(String tip) {
			this.setToolTipText(tip);
		}

		public XmlElement getMetaData()
		{
			return this.metaData;
		}
	
		public void setMetaData(XmlElement xml) 
		{
			this.metaData = xml;
			// The script is set up again on each new metadata, so the argument must not be null.
			this.initialiseJavascript();
		}

/**
 * Set by getSnapshot and cleared by postPaint; while set, the next paint pass is drawn into
 * renderedImage.
 */
private boolean waitingForSnapshot = false;

	public void paint(Graphics g)
	{
		if (!waitingForSnapshot)
			_paint(g);
		else
		{
			// prePaint returns the caller's Graphics when no snapshot is waiting; only a new
			// off-screen Graphics is disposed here.
			Graphics offscreen = prePaint(g,this.getWidth(),this.getHeight());
			_paint(offscreen);
			if (offscreen != g) offscreen.dispose();
			postPaint(this);
		}
	}		

	/**
	 * The Graphics given to paint during a snapshot; postPaint copies the buffer onto it.
	 */
	private Graphics heldGraphics;

	/**
	 * Only while a snapshot is pending: keeps the caller's Graphics and returns one for
	 * renderedImage instead. The buffer is created at the size passed in and is reused while
	 * that size stays the same.
	 */
	public Graphics prePaint(Graphics g, int width, int height)
	{
		if (waitingForSnapshot)
		{
			heldGraphics = g;
			if (renderedImage==null || renderedImage.getWidth()!=width || renderedImage.getHeight()!=height) renderedImage=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
			g = renderedImage.getGraphics();
		}
		return g;
	}
	
	public void postPaint(ImageObserver obs)
	{
		if (waitingForSnapshot && renderedImage!=null)
		{
			// Copies the buffer back so the painted target still shows the form, then ends the
			// snapshot.
			heldGraphics.drawImage(renderedImage,0,0,obs);
			
			waitingForSnapshot = false;
		}
	}

	/**
	 * Reused between snapshots of the same size, so a later snapshot draws over an image returned
	 * earlier.
	 */
	private BufferedImage renderedImage;
	public Image getSnapshot() {
		waitingForSnapshot = true;
		int count = 0;
		int width = this.getWidth();
		int height = this.getHeight();
		
		// A form with no size gives null and clears the flag.
		if (width<=0 || height<=0) { waitingForSnapshot = false; return null; }
		
		Image image = new BufferedImage(
			width,
			height,
			BufferedImage.TYPE_INT_ARGB_PRE);
		
		// render to the image
		Graphics imageGraphics = image.getGraphics();
		// Painting normally runs at once, and postPaint clears the flag before the loop below is
		// reached.
		paint(imageGraphics);
		imageGraphics.dispose();
		
		// If the flag is still set, waits at most 100 rounds of 100 milliseconds, about 10
		// seconds, before returning the buffer anyway.
		while (waitingForSnapshot && count<100) { 
			try { Thread.sleep(100); } catch (Exception e){}
			count++;
		}
		// Returns the off-screen buffer and not the image painted above, which only received the
		// copy.
		return renderedImage;
	}

	}
