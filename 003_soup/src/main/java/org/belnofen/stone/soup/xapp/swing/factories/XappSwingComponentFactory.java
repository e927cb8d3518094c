/*
 * Turns XML element trees into Swing-backed Xapp widgets, containers, menus and frames behind the
 * platform-neutral component factory interface. buildXappComponent dispatches on the element's tag
 * name to a per-tag builder. buildInput dispatches again on the type attribute, and buildContainer
 * dispatches on a type attribute or the tag name, recursing for tabs, split panes and scroll
 * panes. Most builders follow one order: create the widget, set its data and name, register it in
 * the caller's XappComponentStore under parentName plus a dot plus its name, apply the bgcolor,
 * color and tip attributes, add it to the container, and make the container its action listener.
 * Apart from the component store passed into each call, the only state is the resource manager
 * used for images and a fixed drag-and-drop factory. Two helpers at the end convert between a
 * component and a point in the root frame.
 */
package org.belnofen.stone.soup.xapp.swing.factories;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.grfx.ColorHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappApplicationFrame;
import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappDB;
import org.belnofen.stone.soup.xapp.XappDethreader;
import org.belnofen.stone.soup.xapp.XappPersister;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappAnchor;
import org.belnofen.stone.soup.xapp.components.XappButton;
import org.belnofen.stone.soup.xapp.components.XappCheckbox;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.XappConsole;
import org.belnofen.stone.soup.xapp.components.XappField;
import org.belnofen.stone.soup.xapp.components.XappImage;
import org.belnofen.stone.soup.xapp.components.XappImageButton;
import org.belnofen.stone.soup.xapp.components.XappLabel;
import org.belnofen.stone.soup.xapp.components.XappMenu;
import org.belnofen.stone.soup.xapp.components.XappMenuItem;
import org.belnofen.stone.soup.xapp.components.XappPasswordField;
import org.belnofen.stone.soup.xapp.components.XappPopupMenu;
import org.belnofen.stone.soup.xapp.components.XappProgressBar;
import org.belnofen.stone.soup.xapp.components.XappSelectionField;
import org.belnofen.stone.soup.xapp.components.XappSeparator;
import org.belnofen.stone.soup.xapp.components.XappSlider;
import org.belnofen.stone.soup.xapp.components.XappTextArea;
import org.belnofen.stone.soup.xapp.components.XappTextField;
import org.belnofen.stone.soup.xapp.components.compound.XappSplashPage;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.containers.XappDesktop;
import org.belnofen.stone.soup.xapp.containers.XappFrame;
import org.belnofen.stone.soup.xapp.containers.XappMenuBar;
import org.belnofen.stone.soup.xapp.containers.XappPopup;
import org.belnofen.stone.soup.xapp.containers.XappScrollPane;
import org.belnofen.stone.soup.xapp.containers.XappSplitPane;
import org.belnofen.stone.soup.xapp.containers.tabs.XappTabs;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.controller.xml.XmlSchemaViewController;
import org.belnofen.stone.soup.xapp.factories.XappComponentFactory;
import org.belnofen.stone.soup.xapp.factories.XappDragAndDropFacotry;
import org.belnofen.stone.soup.xapp.filebrowser.XappFileBrowser;
import org.belnofen.stone.soup.xapp.resource.manager.DefaultXuiResourceManager;
import org.belnofen.stone.soup.xapp.resource.manager.XuiResourceManager;
import org.belnofen.stone.soup.xapp.swing.components.XSwingForm;
import org.belnofen.stone.soup.xapp.swing.components.XSwingTree;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingAnchor;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingApplicationFrame;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingBlank;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingButton;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingCheckbox;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingColorBrowser;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingConsole;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingDesktop;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingFileBrowser;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingFileEntryField;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingFrame;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingImage;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingImageButton;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingLabel;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingMenu;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingMenuBar;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingMenuItem;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingPasswordField;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingPopup;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingProgressBar;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingRadioSelectionField;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingScrollPane;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingSelectionField;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingSeparator;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingSlider;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingSplashPage;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingSplitPane;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingSpreadsheet;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingSubApplicationFrame;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingTabs;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingTextArea;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingTextField;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;

/**
 * Swing implementation of XappComponentFactory; its only fields are the two below, and everything
 * else a build needs, such as the container, parent name and store, arrives as arguments.
 */
public class XappSwingComponentFactory implements XappComponentFactory {
	/**
	 * Every image built through getImage(String) is bound to this manager; swapping it with
	 * setResourceManager only affects images created after the swap.
	 */
	private XuiResourceManager resourceManager = new DefaultXuiResourceManager();
	/**
	 * Created once with the factory and returned unchanged by getDragAndDropFactory.
	 */
	private XappDragAndDropFacotry dragAndDropFactory = new XappSwingDragAndDropFactory();

	/**
	 * Creates a Swing frame and sets its title; no size, layout or visibility is applied here.
	 */
	public XappFrame buildXappFrame(String title) {
		XappFrame frame = new XappSwingFrame();

		frame.setTitle(title);

		return frame;
	}

	/**
	 * Ignores the application argument and ends the whole JVM with status 0, so any
	 * sub-application frames close with it.
	 */
	public void closeApplication(XApplication app) {
		System.exit(0);
	}

	/**
	 * Builds a link from an a or anchor element, using the element text as the label and the href
	 * attribute as the target. A non-empty command attribute switches href mode off and sends
	 * clicks to the container under that command instead. The anchor is stored only when it has a
	 * name, but it is always added to the container and returned.
	 */
	public XappComponent buildAnchor(XappContainer container, XmlElement xData,
			String parentName, XappComponentStore componentStore) {
		String name;
		String href;
		String command;
		XappAnchor anchor;

		name = xData.getAttributeValueByName("name");

		href = xData.getAttributeValueByName("href");
		command = xData.getAttributeValueByName("command");

		anchor = new XappSwingAnchor(xData.getValue(), href);

		setBackground(anchor, xData);
		setColor(anchor, xData);
		setTip(anchor, xData);

		if (command != null && command.length() > 0) {
			anchor.setHref(false);
			anchor.setActionCommand(command);
			anchor.addActionListener(container);
		}

		if (name != null) {
			anchor.setName(name);

			// For example, parentName form1 and name help give the store key form1.help.
			componentStore.addXappComponent(parentName + "." + name, anchor);
		}

		container.add(anchor);

		return anchor;
	}

	/**
	 * Accepts three shapes of data: a String, which is split into lines; a Vector, whose String
	 * entries are joined into one multi-line label; or an XmlElement, dispatched on its exact,
	 * case-sensitive tag name. Any other data or an unknown tag gives null. The label built from
	 * text is returned without being added to the container or the store, so the caller must place
	 * it.
	 */
	public XappComponent buildXappComponent(XappContainer container,
			Object data, String parentName, XappComponentStore componentStore) {

		if (data instanceof String) {
			// Fix tabs
			data = ((String) data).replaceAll("\\t", "    ");
			// The text is split on newline characters into a Vector, so the Vector branch below
			// handles both input shapes the same way.
			data = StringArrayHelper.stringArrayToVector(StringArrayHelper
					.parseFields((String) data, '\n'));
		}

		if (data instanceof Vector) {
			XappSwingLabel label;
			StringBuffer buffer;
			Vector vect;

			vect = (Vector) data;

			label = new XappSwingLabel();

			buffer = new StringBuffer();

			// Non-String entries are skipped, and each String is followed by a newline, so entries
			// a and b give the label text a, newline, b, newline, with a trailing newline.
			for (int loop = 0; loop < vect.size(); loop++) {
				data = vect.elementAt(loop);

				if (data instanceof String) {
					buffer.append(data);
					buffer.append('\n');
				}
			}

			label.setText(buffer.toString());

			return label;
		} else if (data instanceof XmlElement) {
			XmlElement xData;

			xData = (XmlElement) data;
			// a and anchor are synonyms, as are table, form and XFormTable; tags are compared with
			// equals, so case matters.
			if (xData.getName().equals("xappComponent")) {
				return buildXappComponent(container, xData);
			} else if (xData.getName().equals("separator")) {
				return buildSeparator(container, xData);
			} else if (xData.getName().equals("h")) {
				return buildHeading(container, xData, parentName, componentStore);
			} else if (xData.getName().equals("label")) {
				return buildLabel(container, xData, parentName, componentStore);
			} else if (xData.getName().equals("a") || xData.getName().equals("anchor")) {
				return buildAnchor(container, xData, parentName, componentStore);
			} else if (xData.getName().equals("input")) {
				return buildInput(container, xData, parentName, componentStore);
			} else if (xData.getName().equals("select")) {
				return buildSelect(container, xData, parentName, componentStore);
			} else if (xData.getName().equals("textarea")) {
				// The text area is given the component already stored under parentName as its
				// parent argument.
				return buildTextArea(componentStore.getXappComponent(parentName), container, xData, parentName, componentStore);
			} else if (xData.getName().equals("spreadsheet")) {
				XappSwingSpreadsheet spreadsheet;

				// buildSpreadsheet stores the sheet under its bare name rather than
				// parentName.name; the container is subscribed as a receiver only when it
				// implements XappReceiver.
				spreadsheet = (XappSwingSpreadsheet) buildSpreadsheet(xData, componentStore);
				if (container instanceof XappReceiver) {
					spreadsheet.addReceiver((XappReceiver) container);
				}
				container.add(spreadsheet);

				return spreadsheet;
			} else if (xData.getName().equals("table") || xData.getName().equals("form") || xData.getName().equals("XFormTable")) {
				XSwingForm table;

				// A form without a name takes parentName as its name; this writes the attribute
				// into the caller's element, so the element keeps it for any later use.
				if (xData.getAttributeValueByName("name") == null) {
					xData.addAttribute("name", parentName);
				}

				// Unlike the table branch of buildContainer, this form is built on the original
				// element rather than a clone.
				table = new XSwingForm(xData, componentStore);
				if (container instanceof XappReceiver) {
					table.addReceiver((XappReceiver) container);
				}
				container.add(table);

				return table;
			} else if (xData.getName().equals("img")) {
				XappImage img;
				String name;

				// src is tried first, and value is used only when src gives no image. The image is
				// added to the container only when it has a name, it is returned either way, and
				// it is never put in the store.
				img = getImage("src", xData);
				if (img == null && xData.getAttributeValueByName("value") != null) {
					img = getImage("value", xData);
				}

				name = xData.getAttributeValueByName("name");
				if (name != null && img != null) {
					img.setName(name);
					container.add(img);
				}

				return img;
			} else if (xData.getName().equals("container")) {
				XappComponent component;
				String name;

				// The nested container is stored here under its bare name, the same kind of key
				// buildContainer uses, not under parentName.name.
				component = buildContainer(xData, componentStore);

				name = xData.getAttributeValueByName("name");
				if (name != null) {
					component.setName(name);
					componentStore.addXappComponent(name, component);
				}

				container.add(component);

				return component;
			} else {
				// An unknown tag is only reported on standard output, and the method then falls
				// through to return null.
				System.out.println("Unknown type: " + xData.getName());
			}
		}

		return null;
	}

	/**
	 * Builds a label for an h element whose font comes from the face, style and size attributes,
	 * passed on as raw strings that may be null. Like buildLabel, the heading is added to the
	 * container and stored only when it has a name; an unnamed heading is returned without being
	 * placed.
	 */
	public XappComponent buildHeading(XappContainer container,
			XmlElement xData, String parentName,
			XappComponentStore componentStore) {
		String value;
		String size;
		String face;
		String style;
		XappLabel label;
		String name;

		value = xData.getValue();
		size = xData.getAttributeValueByName("size");
		face = xData.getAttributeValueByName("face");
		style = xData.getAttributeValueByName("style");

		label = new XappSwingLabel();
		label.setData(value);

		setColor(label, xData);
		setBackground(label, xData);

		label.setFont(face, style, size);

		name = xData.getAttributeValueByName("name");
		if (name != null) {
			label.setName(name);
			container.add(label);

			componentStore.addXappComponent(parentName + "." + name, label);
		}

		return label;
	}

	/**
	 * Dispatches on the type attribute, which defaults to text when absent. Each branch stores its
	 * widget under parentName.name, apart from submit, which uses a fixed name, and radio, which
	 * uses addField. An unmatched type returns null without touching the container or the store.
	 */
	public XappComponent buildInput(XappContainer container, XmlElement xData,
			String parentName, XappComponentStore componentStore) {
		String type;
		String name;
		String value;

		type = xData.getAttributeValueByName("type");
		if (type == null) {
			type = "text";
		}

		// A hidden input becomes a read-only text field that is stored but never added to the
		// container, so it holds a value without showing it.
		if (type.equals("hidden")) {
			XappTextField text = null;
			name = xData.getAttributeValueByName("name");

			value = xData.getAttributeValueByName("value");
			if (value != null) {
				// The value attribute is passed through StringGenerator.convertHtmlToString before
				// it is used as the field's data.
				value = StringGenerator.convertHtmlToString(value);
			}

			String format = xData.getAttributeValueByName("format");
			boolean formattingAvailable = false;
			Class clazz = null;

			// The optional formatter class is looked up by reflection on every call. Any failure,
			// including a missing class, a missing method or a null result, is caught as Throwable
			// and leaves formatting switched off.
			try {
				clazz = Class.forName("org.belnofen.stone.soup.xapp.componentStore.XappTextFormatter");
				Boolean result = (Boolean) clazz.getMethod("isAvailable").invoke(null);
				formattingAvailable = result.booleanValue();
			} catch (Throwable e) {
				formattingAvailable = false;
			}

			if (format != null && formattingAvailable) {
				text = new XappSwingTextField();
				if (value != null) {
					text.setData(value);
				}
			} else {
				text = new XappSwingTextField();
				if (value != null) {
					text.setData(value);
				}
			}

			text.setName(name);
			componentStore.addXappComponent(parentName + "." + name, text);
			text.setEditable(false);

			return text;
		} else if (type.equals("slider")) {
			// Slider and progress inputs are handed to their own builders with the same arguments.
			return buildSlider(container, xData, parentName, componentStore);
		} else if (type.equals("progress")) {
			return buildProgress(container, xData, parentName, componentStore);
		} else if (type.equals("colorChooser") || type.equals("color")) {
			XappSwingColorBrowser color;

			color = new XappSwingColorBrowser();
			name = xData.getAttributeValueByName("name");
			color.setName(name);
			setBackground(color, xData);
			setColor(color, xData);

			componentStore.addXappComponent(parentName + "." + name, color);

			value = xData.getAttributeValueByName("value");

			if (value != null) {
				color.setText(value);
			} else {
				color.setText("#000000");
			}

			container.add(color);

			return color;
		} else if (type.equals("text")) {
			// The width defaults to 10; a size attribute that is not an integer throws
			// NumberFormatException out of this method before anything is built.
			int size = 10;
			String sizeV;
			XappTextField text = null;

			sizeV = xData.getAttributeValueByName("size");
			if (sizeV != null) {
				size = Integer.parseInt(sizeV);
			}

			name = xData.getAttributeValueByName("name");

			value = xData.getAttributeValueByName("value");
			if (value != null) {
				value = StringGenerator.convertHtmlToString(value);
			}

			String format = xData.getAttributeValueByName("format");
			boolean formattingAvailable = false;
			Class clazz = null;

			try {
				clazz = Class.forName("org.belnofen.stone.soup.xapp.componentStore.XappTextFormatter");
				Boolean result = (Boolean) clazz.getMethod("isAvailable").invoke(null);
				formattingAvailable = result.booleanValue();
			} catch (Throwable e) {
				formattingAvailable = false;
			}

			// The plain field is used when there is no format attribute or no formatter is
			// available. Otherwise the formatter's static formatText(String, String, Integer)
			// builds the field, and any exception, including a result that is not an
			// XappSwingTextField, falls back to a plain field with the same size and value.
			if (format == null || !formattingAvailable) {
				text = new XappSwingTextField();
				text.setSize(size);
				if (value != null) {
					text.setData(value);
				}
			} else {
				try {
					Method method = clazz.getMethod("formatText", new Class[] { String.class, String.class, Integer.class });
					text = (XappSwingTextField) method.invoke(null, new Object[] { format, value, new Integer(size) });
				} catch (Exception e) {
					text = new XappSwingTextField();
					text.setSize(size);
					if (value != null) {
						text.setData(value);
					}
				}
			}

			text.setName(name);
			componentStore.addXappComponent(parentName + "." + name, text);

			// Only the exact string false in the enabled attribute makes the field read-only; any
			// other value, or none, leaves it editable.
			value = xData.getAttributeValueByName("enabled");
			if (value != null && value.equals("false")) {
				text.setEditable(false);
			}

			setBackground(text, xData);
			setColor(text, xData);
			setTip(text, xData);

			container.add(text);
			// The container receives the field's action events, in the same way it does for the
			// other input types that register it.
			text.addActionListener(container);

			return text;
		} else if (type.equals("file")) {
			XappSwingFileEntryField file;

			name = xData.getAttributeValueByName("name");
			file = new XappSwingFileEntryField();
			file.setName(name);

			componentStore.addXappComponent(parentName + "." + name, file);

			value = xData.getAttributeValueByName("value");

			if (value != null) {
				file.setText(value);
			}

			file.setSelectDirectory(false);

			setBackground(file, xData);
			setColor(file, xData);
			setTip(file, xData);

			container.add(file);

			return file;
		} else if (type.equals("directory")) {
			XappSwingFileEntryField file;

			name = xData.getAttributeValueByName("name");
			file = new XappSwingFileEntryField();
			file.setName(name);

			componentStore.addXappComponent(parentName + "." + name, file);

			value = xData.getAttributeValueByName("value");

			if (value != null) {
				file.setText(value);
			}

			file.setSelectDirectory(true);

			setBackground(file, xData);
			setColor(file, xData);
			setTip(file, xData);

			container.add(file);

			return file;
		} else if (type.equals("password")) {
			// The password field takes a size like text inputs, but no value attribute is read for
			// it.
			int size = 10;
			String sizeV;
			XappPasswordField text = null;

			sizeV = xData.getAttributeValueByName("size");
			if (sizeV != null) {
				size = Integer.parseInt(sizeV);
			}

			name = xData.getAttributeValueByName("name");

			text = new XappSwingPasswordField();
			text.setSize(size);
			text.setName(name);

			componentStore.addXappComponent(parentName + "." + name, text);

			setBackground(text, xData);
			setColor(text, xData);
			setTip(text, xData);

			container.add(text);
			text.addActionListener(container);

			return text;
		} else if (type.equals("checkbox")) {
			XappCheckbox check;

			name = xData.getAttributeValueByName("name");
			check = new XappSwingCheckbox();
			check.setName(name);

			componentStore.addXappComponent(parentName + "." + name, check);

			value = xData.getAttributeValueByName("value");
			if (value != null) {
				if (value.equals("false")) {
					check.setData("false");
				} else {
					check.setData("true");
				}
			}

			// When bgcolor or color is missing, the box copies the container's colours itself,
			// because setBackground and setColor fall back to a parent only once one exists, and
			// the box has no parent until it is added below.
			if (!setBackground(check, xData)) {
				check.setBackground(container.getBackground());
			}
			if (!setColor(check, xData)) {
				check.setForeground(container.getForeground());
			}

			setTip(check, xData);

			container.add(check);

			check.addActionListener(container);

			return check;
		} else if (type.equals("button")) {
			// The container is made the listener before the optional attributes are applied.
			// xappAction is switched on only for the exact value true, and size must be an integer
			// when present.
			XappButton button;

			name = xData.getAttributeValueByName("name");

			value = xData.getAttributeValueByName("value");
			button = new XappSwingButton();
			button.setData(value);
			button.setName(name);

			componentStore.addXappComponent(parentName + "." + name, button);

			button.addActionListener(container);

			value = xData.getAttributeValueByName("xappAction");

			if (value != null && value.equals("true")) {
				button.setXappAction(true);
			}

			value = xData.getAttributeValueByName("size");

			if (value != null) {
				button.setSize(Integer.parseInt(value));
			}

			setBackground(button, xData);
			setColor(button, xData);
			setTip(button, xData);

			container.add(button);

			return button;
		} else if (type.equals("imgButton")) {
			// The border is drawn only for border equal to true, and any other value, or none,
			// turns it off explicitly. Each icon is loaded through getImage(attributeName, xData)
			// only when its attribute exists.
			XappImageButton button;
			String enabled;
			String border;

			name = xData.getAttributeValueByName("name");

			value = xData.getAttributeValueByName("value");
			enabled = xData.getAttributeValueByName("enabled");
			border = xData.getAttributeValueByName("border");

			button = new XappSwingImageButton();
			button.setData(value);
			button.setName(name);

			componentStore.addXappComponent(parentName + "." + name, button);

			if (border != null && border.equals("true")) {
				button.setHasBorder(true);
			} else {
				button.setHasBorder(false);
			}

			if (enabled != null && enabled.equals("false")) {
				button.setEnabled(false);
			}

			if (xData.getAttributeValueByName("icon") != null) {
				button.setIcon(getImage("icon", xData));
			}

			if (xData.getAttributeValueByName("disabledIcon") != null) {
				button.setDisabledIcon(getImage("disabledIcon", xData));
			}

			if (xData.getAttributeValueByName("selectedIcon") != null) {
				button.setSelectedIcon(getImage("selectedIcon", xData));
			}

			setBackground(button, xData);
			setColor(button, xData);
			setTip(button, xData);

			button.addActionListener(container);
			container.add(button);

			return button;
		} else if (type.equals("radio")) {
			// Radio buttons that share a group attribute share one selection field, created on
			// first use and stored with addField under parentName.group; a button without a group
			// joins the group named undefined. For example, two inputs with group size in parent f
			// both land in the field keyed f.size, and each button is also stored as f.name.
			String group;
			XappSwingRadioSelectionField selectionGroup;
			XappSwingRadioSelectionField.XappSwingRadioButton button;

			group = xData.getAttributeValueByName("group");
			if (group == null) {
				group = "undefined";
			}

			selectionGroup = (XappSwingRadioSelectionField) componentStore
					.getField(parentName + "." + group);

			if (selectionGroup == null) {
				selectionGroup = new XappSwingRadioSelectionField(group);
				componentStore.addField(parentName + "." + group,
						selectionGroup);
			}

			name = xData.getAttributeValueByName("name");

			button = (XappSwingRadioSelectionField.XappSwingRadioButton) selectionGroup
					.addOption(name);

			componentStore.addField(parentName + "." + name, button);

			// This branch never adds the button to the container, so the explicit fallback to the
			// container's colours is what lets it match its surroundings.
			if (!setBackground(button, xData)) {
				button.setBackground(container.getBackground());
			}

			if (!setColor(button, xData)) {
				button.setForeground(container.getForeground());
			}

			setTip(button, xData);

			// Every button of a group fires the group name as its action command, so the container
			// learns which group changed, not which option.
			button.getUI().setActionCommand(group);
			button.getUI().addActionListener(container);

			return button;
		} else if (type.equals("submit")) {
			// A submit input always gets the fixed name submit and is stored as parentName.submit,
			// whatever name the element carries.
			XappButton button;

			value = xData.getAttributeValueByName("value");

			button = new XappSwingButton();
			button.setData(value);
			button.setName("submit");

			componentStore.addXappComponent(parentName + ".submit", button);

			button.addActionListener(container);

			setBackground(button, xData);
			setColor(button, xData);
			setTip(button, xData);

			return button;
		}

		return null;
	}

	/**
	 * Instantiates the class named by the class attribute through its public constructor that
	 * takes (XappContainer, XmlElement). A component that also implements XappPersister gets the
	 * same element again through setData. Any failure, such as a missing class or constructor or
	 * an exception thrown inside the constructor, is shown through displayException and yields
	 * null, with nothing added to the container.
	 */
	public XappComponent buildXappComponent(XappContainer container,
			XmlElement xData) {
		try {
			Class clazz = Class.forName(xData.getAttributeValueByName("class"));
			Constructor con;
			XappComponent component;

			con = clazz.getConstructor(new Class[] { XappContainer.class,
					XmlElement.class });

			component = (XappComponent) con
					.newInstance(new Object[] { container, xData });

			if (component instanceof XappPersister) {
				((XappPersister) component).setData(xData);
			}

			container.add(component);

			return component;
		} catch (Exception e) {
			XappRootApplication.displayException(e);
			return null;
		}
	}

	/**
	 * The width starts at 100 and is replaced by the width attribute when present; a width that is
	 * not an integer throws NumberFormatException. The orientation is passed on as the raw string.
	 */
	public XappComponent buildSeparator(XappContainer container,
			XmlElement xData) {
		String width;
		String orientation;
		XappSeparator sep;

		sep = new XappSwingSeparator();
		sep.setWidth(100);

		if ((width = xData.getAttributeValueByName("width")) != null) {
			sep.setWidth(Integer.parseInt(width));
		}

		if ((orientation = xData.getAttributeValueByName("orientation")) != null) {
			sep.setOrientation(orientation);
		}

		setBackground(sep, xData);
		setColor(sep, xData);
		setTip(sep, xData);

		container.add(sep);

		return sep;
	}

	/**
	 * The label text is the element's text content. Only a named label is stored as
	 * parentName.name and added to the container; an unnamed one is returned without being placed.
	 */
	public XappComponent buildLabel(XappContainer container, XmlElement xData,
			String parentName, XappComponentStore componentStore) {
		String data;
		XappLabel label;
		String name;

		data = xData.getValue();

		label = new XappSwingLabel();
		label.setData(data);

		setBackground(label, xData);
		setColor(label, xData);
		setTip(label, xData);

		name = xData.getAttributeValueByName("name");

		if (name != null) {
			label.setName(name);
			componentStore.addXappComponent(parentName + "." + name, label);

			container.add(label);
		}

		return label;
	}

	/**
	 * The min, max and orientation attributes are handed over as raw strings, possibly null, for
	 * the progress bar to interpret. The bar is stored as parentName plus a dot plus name even
	 * when name is null, which gives a key ending in .null.
	 */
	public XappComponent buildProgress(XappContainer container,
			XmlElement xData, String parentName,
			XappComponentStore componentStore) {
		XappProgressBar progress;
		String name;
		String size;
		String title;

		name = xData.getAttributeValueByName("name");
		progress = new XappSwingProgressBar();

		progress.setMinimum(xData.getAttributeValueByName("min"));
		progress.setMaximum(xData.getAttributeValueByName("max"));
		progress.setOrientation(xData.getAttributeValueByName("orientation"));

		size = xData.getAttributeValueByName("size");

		// An empty size attribute is treated like a missing one.
		if (size != null && size.length() != 0) {
			progress.setSize(Integer.parseInt(size));
		}

		title = xData.getAttributeValueByName("title");
		if (title != null) {
			progress.setTitle(title);
		}

		componentStore.addXappComponent(parentName + "." + name, progress);

		progress.setData(xData.getAttributeValueByName("value"));

		setBackground(progress, xData);
		setColor(progress, xData);
		setTip(progress, xData);

		container.add(progress);

		return progress;
	}

	/**
	 * Builds a drop-down from two sources in order: first the pairs from XappDB.findList for the
	 * dataSource attribute, then each option child. An option's text is its key, and its value
	 * attribute is the value, defaulting to the text. The option whose value equals the select's
	 * value attribute becomes the selection; when several match, the last one wins.
	 */
	public XappComponent buildSelect(XappContainer container, XmlElement xData,
			String parentName, XappComponentStore componentStore) {
		XappSelectionField list;
		String name;
		String value;
		Vector options;
		Vector<KeyValuePair> optionData;
		KeyValuePair option;
		String key;
		String keyValue;
		KeyValuePair selectedItem;
		String editable;
		String sort;
		String dataSource;

		name = xData.getAttributeValueByName("name");
		value = xData.getAttributeValueByName("value");
		sort = xData.getAttributeValueByName("sort");

		optionData = new Vector<KeyValuePair>();
		dataSource = xData.getAttributeValueByName("dataSource");
		if (dataSource != null){
			Hashtable optionsMap;
			Vector pairs;
			
			optionsMap = XappDB.findList(dataSource);
			pairs = KeyValuePair.createKeyValuePairVector(optionsMap);
			optionData.addAll(pairs);
		}

		selectedItem = null;

		options = xData.getElementsByName("option");

		for (int loop = 0; loop < options.size(); loop++) {
			key = ((XmlElement) options.elementAt(loop)).getValue();
			keyValue = ((XmlElement) options.elementAt(loop))
					.getAttributeValueByName("value");
			if (keyValue == null)
				keyValue = key;

			// For example, an option with value 2 and text Two gives the pair Two and 2, and with
			// value 2 on the select that pair becomes selectedItem.
			option = new KeyValuePair(key, keyValue);

			if (value != null && keyValue.equals(value))
				selectedItem = option;

			optionData.add(option);
		}
		
		// Only ascending and descending are recognised, passed to KeyValuePair.sort as 1 and -1;
		// any other sort value leaves the options in the order they were read.
		if (sort != null){
			if (sort.equals("ascending")){
				optionData = KeyValuePair.sort(optionData, 1);
			}
			if (sort.equals("descending")){
				optionData = KeyValuePair.sort(optionData, -1);
			}
		}

		list = new XappSwingSelectionField();
		list.appendOptions(optionData.toArray(new KeyValuePair[0]));

		list.setName(name);
		componentStore.addXappComponent(parentName + "." + name, list);

		editable = xData.getAttributeValueByName("editable");
		// For an editable list the raw value attribute is set first, so text that matches no
		// option still shows; if an option matched, setData is called again with that option's
		// value.
		if (editable != null && editable.equals("true")) {
			list.setEditable(true);
			if (value != null) {
				list.setData(value);
			}
		}

		if (selectedItem != null)
			list.setData(selectedItem.value);

		setBackground(list, xData);
		setColor(list, xData);
		setTip(list, xData);

		list.addActionListener(container);
		container.add(list);

		return list;
	}

	/**
	 * The parsed min, max and value default to 0, 100 and 50, and a missing or non-integer
	 * attribute silently keeps its default. When value exceeds max, max is raised to match; for
	 * example, value 150 with max 100 gives a maximum of 150.
	 */
	public XappComponent buildSlider(XappContainer container, XmlElement xData,
			String parentName, XappComponentStore componentStore) {
		String name;
		int min = 0;
		int max = 100;
		int value = 50;
		XappSlider slider;
		String editable;

		name = xData.getAttributeValueByName("name");

		try {
			min = Integer.parseInt(xData.getAttributeValueByName("min"));
		} catch (Exception e) {
			// Do nothing
		}

		try {
			max = Integer.parseInt(xData.getAttributeValueByName("max"));
		} catch (Exception e) {
			// Do nothing
		}

		try {
			value = Integer.parseInt(xData.getAttributeValueByName("value"));
		} catch (Exception e) {
			// Do nothing
		}

		if (value > max) {
			max = value;
		}

		slider = new XappSwingSlider();
		slider.setMinimum(xData.getAttributeValueByName("min"));
		slider.setMaximum(xData.getAttributeValueByName("max"));
		// The raw min and max strings are passed first. Only when a value attribute exists is the
		// maximum overwritten with the possibly raised max and the value applied, so without one
		// the slider keeps whatever value it holds after setMinimum and setMaximum.
		if (xData.getAttributeValueByName("value") != null) {
			slider.setMaximum(String.valueOf(max));
			slider.setData(String.valueOf(value));
		}

		slider.setName(name);
		componentStore.addXappComponent(parentName + "." + name, slider);

		slider.setOrientation(xData.getAttributeValueByName("orientation"));

		editable = xData.getAttributeValueByName("editable");
		// Only the exact value false makes the slider read-only; every other case switches editing
		// on explicitly.
		if (editable != null && editable.equals("false")) {
			slider.setEditable(false);
		} else {
			slider.setEditable(true);
		}

		setBackground(slider, xData);
		setColor(slider, xData);
		setTip(slider, xData);

		container.add(slider);

		return slider;
	}

	/**
	 * Stores the sheet under its bare name attribute with no parent prefix; buildContainer's
	 * spreadsheet branch stores it again under the same key.
	 */
	public XappComponent buildSpreadsheet(XmlElement xData, XappComponentStore componentStore) {
		XappSwingSpreadsheet spreadsheet;
		String name;

		spreadsheet = new XappSwingSpreadsheet(xData);
		name = xData.getAttributeValueByName("name");
		spreadsheet.setName(name);

		componentStore.addXappComponent(name, spreadsheet);

		return spreadsheet;
	}

	/**
	 * cols and rows are required: a missing or non-integer attribute throws NumberFormatException
	 * before the area exists. The style attribute is applied last, after the area is in the
	 * container.
	 */
	public XappComponent buildTextArea(XappComponent parent,
			XappContainer container, XmlElement xData, String parentName,
			XappComponentStore componentStore) {
		String name;
		String editable;
		XappTextArea text;
		int cols;
		int rows;
		StringBuffer buffer;

		name = xData.getAttributeValueByName("name");
		editable = xData.getAttributeValueByName("editable");
		cols = Integer.parseInt(xData.getAttributeValueByName("cols"));
		rows = Integer.parseInt(xData.getAttributeValueByName("rows"));
		text = new XappSwingTextArea();

		text.setRows(rows);
		text.setColumns(cols);

		text.setName(name);
		componentStore.addXappComponent(parentName + "." + name, text);

		setBackground(text, xData);
		setColor(text, xData);
		setTip(text, xData);

		if (editable != null && editable.equals("false")) {
			text.setEditable(false);
		}

		buffer = new StringBuffer();

		// Every child entry from getData is appended in order with no separator, so entries a and
		// b become ab.
		for (int loop = 0; loop < xData.getElementCount(); loop++) {
			buffer.append(xData.getData(loop));
		}

		text.setData(buffer.toString());

		container.add(text);

		text.setStyle(xData.getAttributeValueByName("style"));

		return text;
	}

	/* Image methods */
	public XappImage getImage(String attributeName, XmlElement xData) {
		String src;
		XappImage image = null;

		src = xData.getAttributeValueByName(attributeName);

		if (src != null && src.length() > 0) {
			image = getImage(src);

			if (image == null) {
				return getImage("jar://resources/bad-file.png");
			}

			return image;
		}

		return null;
	}

	/**
	 * Always creates a new image bound to the current resource manager and hands it the name as
	 * its data; the loading itself is left to XappSwingImage.
	 */
	public XappImage getImage(String imageName) {
		XappImage image;

		image = new XappSwingImage(resourceManager);
		image.setData(imageName);

		return image;
	}

	/**
	 * Affects only images created afterwards, because each image receives the manager reference at
	 * construction.
	 */
	public void setResourceManager(XuiResourceManager manager) {
		resourceManager = manager;
	}

	/**
	 * Returns true only when bgcolor is given and applied through ColorHelper.htmlToColor.
	 * Otherwise, if the component already has a parent, it copies the parent's background and
	 * still returns false; the checkbox and radio branches rely on that false result to apply
	 * their own fallback. Without bgcolor the component must be an AWT Component, or the cast
	 * throws ClassCastException.
	 */
	public boolean setBackground(XappComponent component, XmlElement table) {
		String bgColor;

		bgColor = table.getAttributeValueByName("bgcolor");
		if (bgColor != null) {
			component.setBackground(ColorHelper.htmlToColor(bgColor));
			return true;
		} else if (((Component) component).getParent() != null) {
			component
					.setBackground(((Component) component).getParent()
							.getBackground());
		}

		return false;
	}

	/**
	 * Mirrors setBackground for the foreground, using the color attribute, and returns true only
	 * when that attribute was given.
	 */
	public boolean setColor(XappComponent component, XmlElement table) {
		String color;
		color = table.getAttributeValueByName("color");

		if (color != null) {
			component.setForeground(ColorHelper.htmlToColor(color));
			return true;
		} else if (((Component) component).getParent() != null) {
			component
					.setForeground(((Component) component).getParent()
							.getForeground());
		}

		return false;
	}

	/**
	 * Leaves any tip the component already has in place when the tip attribute is absent.
	 */
	public void setTip(XappComponent component, XmlElement xData) {
		String tip;

		tip = xData.getAttributeValueByName("tip");
		if (tip != null) {
			component.setTip(tip);
		}
	}

	public XappMenuBar buildXappMenuBar(XmlElement xMenuBar, XappComponentStore store) {
		// Building the bar's menus from the element is left to XappSwingMenuBar.
		return new XappSwingMenuBar(xMenuBar, store);
	}

	public XappPopup buildXappPopup(XmlElement xPopup) {
		return new XappSwingPopup(xPopup);
	}

	/**
	 * Walks the direct children of a menu element in order: separator adds a separator, item
	 * builds a menu item, and menu builds a submenu recursively, while other tags are ignored. The
	 * owner is treated as a popup when it is an XappPopupMenu and as a menu otherwise, so the
	 * owner must also be a JPopupMenu or JMenu for the separator casts to succeed.
	 */
	public void buildMenu(XmlElement xMenu, ActionListener listener,
			XappField owner, XappComponentStore componentStore) {
		XmlElement xItem;
		boolean isPopup = false;

		if (owner instanceof XappPopupMenu) {
			isPopup = true;
		}

		for (int loopO = 0; loopO < xMenu.getElementCount(); loopO++) {
			xItem = xMenu.getElementByIndex(loopO);

			if (xItem.getName().equals("separator")) {
				if (isPopup) {
					((JPopupMenu) owner).addSeparator();
				} else {
					((JMenu) owner).addSeparator();
				}
			} else if (xItem.getName().equals("item")) {
				buildMenuItem(xItem, listener, owner, isPopup, componentStore);
			} else if (xItem.getName().equals("menu")) {
				XappMenu menu = new XappSwingMenu();

				menu.setName(xItem.getAttributeValueByName("name"));
				// Submenus and items are keyed by the owner's alias plus a dot plus their name;
				// for example, alias file and name recent give file.recent.
				componentStore.addXappComponent(owner.getAlias() + "."
						+ xItem.getAttributeValueByName("name"), menu);

				String enabled = xItem.getAttributeValueByName("enabled");

				if (enabled != null && enabled.equals("false")) {
					menu.setEnabled(false);
				}

				// The submenu is filled recursively, with itself as the owner, before it is
				// attached to its own owner and given the listener.
				buildMenu(xItem, listener, menu, componentStore);

				if (isPopup) {
					((XappPopupMenu) owner).add(menu);
				} else {
					((XappMenu) owner).add(menu);
				}

				menu.addActionListener(listener);
			}
		}
	}

	/**
	 * The command defaults to the item's name, so an item named open with no command attribute
	 * sends open; the command is stored as the item's data. The icon attribute is loaded directly
	 * by name through getImage(String), and enabled equal to false is applied through
	 * setEditable(false).
	 */
	public void buildMenuItem(XmlElement xItem, ActionListener listener,
			XappField owner, boolean isPopup,
			XappComponentStore componentStore) {
		XappMenuItem item;
		String command;
		String icon;

		item = new XappSwingMenuItem();

		item.setName(xItem.getAttributeValueByName("name"));

		command = xItem.getAttributeValueByName("command");

		if (command == null) {
			command = item.getName();
		}

		item.setData(command);

		icon = xItem.getAttributeValueByName("icon");
		if (icon != null && icon.length() > 0) {
			item.setIcon(getImage(icon));
		}

		componentStore.addXappComponent(owner.getAlias() + "."
				+ xItem.getAttributeValueByName("name"), item);

		String enabled = xItem.getAttributeValueByName("enabled");

		if (enabled != null && enabled.equals("false")) {
			item.setEditable(false);
		}

		if (isPopup) {
			((XappPopupMenu) owner).add(item);
		} else {
			((XappMenu) owner).add(item);
		}

		// The listener is attached last, after the item has been stored and added to its owner.
		item.addActionListener(listener);
	}

	private void buildApplications(XappDesktop desktop, Vector applications,
			XappComponentStore componentStore) {
		// Each application element is handed to the desktop unchanged, in document order.
		for (int loop = 0; loop < applications.size(); loop++) {
			XmlElement application;

			application = (XmlElement) applications.elementAt(loop);

			desktop.addApplication(application);
		}
	}

	/**
	 * Chooses a builder from the type attribute or, when that is absent, from the tag name:
	 * XFormTable, table and form map to table, XTree to tree, spreadsheet and application to
	 * themselves, and any other tag yields a blank component. Named results are stored under their
	 * bare name. Returns null for a null element, for a type no branch handles, and after a
	 * reflective or application build fails and its exception is displayed.
	 */
	public XappComponent buildContainer(XmlElement xui,
			XappComponentStore componentStore) {
		String type;
		String name;

		if (xui == null) {
			return null;
		}

		type = xui.getAttributeValueByName("type");
		name = xui.getAttributeValueByName("name");

		if (type == null) {
			if (xui.getName().equals("XFormTable") || xui.getName().equals("table") || xui.getName().equals("form")) {
				type = "table";
			} else if (xui.getName().equals("XTree")) {
				type = "tree";
			} else if (xui.getName().equals("spreadsheet")) {
				type = "spreadsheet";
			} else if (xui.getName().equals("application")) {
				type = "application";
			} else {
				return new XappSwingBlank();
			}
		}

		// A type of the form class:name instantiates that class through its no-argument
		// constructor. The length check needs at least one character after the prefix, so class:
		// on its own matches no branch and returns null.
		if (type.length() > 6 && type.substring(0, 6).equals("class:")) {
			XappComponent component;

			try {
				component = (XappComponent) Class
						.forName(type.substring(6)).newInstance();

				if (name != null) {
					componentStore.addXappComponent(name, component);
				}

				return component;
			} catch (Exception e) {
				XappRootApplication.displayException(e);
				return null;
			}
		} else if (type.equals("application")) {
			try {
				XmlApplication app;
				String fileName;
				XappDethreader dethreader;
				XappApplicationFrame frame;

				// The sub-application frame is created first and handed to the dethreader. With no
				// name attribute, the resolved definition file name serves as the name, the title
				// and the store key.
				fileName = xui.getAttributeValueByName("definitionFile");
				// A relative definition file is taken from the host application's folder.
				if (fileName != null) {
					fileName = XappRootApplication.getRoot().resolveFileName(fileName);
				}
				frame = buildSubApplicationFrame();

				if (name == null) {
					name = fileName;
				}

				dethreader = new XappDethreader(name, fileName, frame);

				// The loaded application is titled with that name, while the frame, not the
				// application, is what gets stored and returned.
				app = dethreader.getXapp();

				app.setTitle(name);

				componentStore.addXappComponent(name, frame);

				return frame;
			} catch (Exception e) {
				XappRootApplication.displayException(e);
				return null;
			}
		} else if (type.equals("spreadsheet")) {
			XappComponent spreadsheet;

			spreadsheet = buildSpreadsheet(xui, componentStore);

			if (name != null) {
				componentStore.addXappComponent(name, spreadsheet);
			}

			return spreadsheet;
		} else if (type.equals("tabbedPane")) {
			XmlElement tab;
			XappComponent tabComponent;
			Vector tabs;
			XappTabs tabPane;
			String iconFile;

			// Each tab element's first child is built recursively as the tab body and added under
			// the tab's title; its icon is then attached by looking the tab up again by that
			// title.
			tabs = xui.getElementsByName("tab");
			tabPane = new XappSwingTabs();
			tabPane.setOrientation(xui.getAttributeValueByName("orientation"));
			tabPane.setLayout(xui.getAttributeValueByName("layout"));

			for (int loop = 0; loop < tabs.size(); loop++) {
				tab = (XmlElement) tabs.elementAt(loop);
				tabComponent = buildContainer(tab.getElementByIndex(0),
						componentStore);

				tabPane.add(tab.getAttributeValueByName("title"), tabComponent);

				iconFile = tab.getAttributeValueByName("icon");

				if (iconFile != null) {
					tabPane.getTab(tab.getAttributeValueByName("title"))
							.setIcon(iconFile);
				}
			}

			if (name != null) {
				componentStore.addXappComponent(name, tabPane);
			}

			return tabPane;
		} else if (type.equals("splitPane")) {
			XmlElement top;
			XmlElement bottom;
			XappSplitPane splitPane;
			String split;

			// Without a split attribute the pane is vertical; top and bottom are each optional and
			// are built from the first child of their element.
			split = xui.getAttributeValueByName("split");
			if (split == null) {
				split = "vertical";
			}

			splitPane = new XappSwingSplitPane();
			splitPane.setOrientation(split);

			if ((top = xui.getElementByName("top")) != null) {
				splitPane.setTop(buildContainer(top.getElementByIndex(0),
						componentStore));
			}
			if ((bottom = xui.getElementByName("bottom")) != null) {
				splitPane.setBottom(buildContainer(bottom.getElementByIndex(0),
						componentStore));
			}

			if (name != null) {
				componentStore.addXappComponent(name, splitPane);
			}

			return splitPane;
		} else if (type.equals("scrollPane")) {
			XappComponent centre;
			String bars;
			XmlElement contents;
			XappScrollPane scrollPane;

			// Only the first child element becomes the scrolled content; scrollBars is passed on
			// as a raw string and may be null.
			bars = xui.getAttributeValueByName("scrollBars");
			scrollPane = new XappSwingScrollPane();
			scrollPane.setBars(bars);

			if ((contents = xui.getElementByIndex(0)) != null) {
				centre = buildContainer(contents, componentStore);
				scrollPane.add(centre);
			}

			if (name != null) {
				componentStore.addXappComponent(name, scrollPane);
			}

			return scrollPane;
		} else if (type.equals("desktop")) {
			XappDesktop desktop;
			Vector applications;

			desktop = new XappSwingDesktop();

			// The desktop is stored before its applications are added, so the store already holds
			// it while they are being built.
			if (name != null) {
				componentStore.addXappComponent(name, desktop);
			}

			applications = xui.getElementsByName("application");

			buildApplications(desktop, applications, componentStore);

			return desktop;
		} else if (type.equals("table")) {
			XmlElement cloneTable;
			XSwingForm table;

			// Build the form from a clone of the table definition
			cloneTable = XmlCloner.getClone(xui);
			table = new XSwingForm(cloneTable, componentStore);

			// Layout runs once here, before the form is returned and stored under the name that
			// XSwingForm reports.
			table.doLayout();

			if (table.getName() != null) {
				componentStore.addXappComponent(table.getName(), table);
			}

			return table;
		}

		return null;
	}

	public void buildContainers(XmlElement xui,
			XappComponentStore componentStore) {
		// Builds the top-level UI from the root element and stores the result under the fixed key
		// root.
		componentStore.addXappComponent("root", buildContainer(xui,
				componentStore));
	}

	public XappApplicationFrame buildApplicationFrame() {
		return new XappSwingApplicationFrame();
	}

	public XappApplicationFrame buildSubApplicationFrame() {
		return new XappSwingSubApplicationFrame();
	}

	public XappDragAndDropFacotry getDragAndDropFactory() {
		return dragAndDropFactory;
	}

	public XForm buildForm(XmlElement xActionsForm) {
		// Uses a new, empty store, so the form's components are registered only there and not in
		// any store the caller holds.
		return buildForm(xActionsForm, new XappComponentStore());
	}

	public XForm buildForm(XmlElement xActionsForm,
			XappComponentStore componentStore) {
		return new XSwingForm(xActionsForm, componentStore);
	}

	public XappFrame buildFrame() {
		return new XappSwingFrame();
	}

	public XappFileBrowser buildFileBrowser(String title, String fileTypeName,
			String fileExtension) {
		return new XappSwingFileBrowser(title, fileTypeName, fileExtension);
	}

	public XappConsole buildConsole() {
		return new XappSwingConsole();
	}

	public XappSplashPage buildSplashPage(XmlElement table) {
		return new XappSwingSplashPage(table);
	}

	public XTree buildXTree(XmlElement modelRoot,
			XmlSchemaViewController viewController) {
		return new XSwingTree(modelRoot, viewController);
	}

	/**
	 * Adds the component's location to the location of each ancestor up the parent chain,
	 * including the top-most one. For example, a button at (5, 10) in a panel at (20, 30) in a
	 * frame at (100, 50) gives (125, 90). A component that is not an AWT Container gives null, and
	 * the loop also stops if a parent ever equals the component being climbed from.
	 */
	public Point getComponentPosition(XappComponent component) {
		Container jComponent;
		Container jParent;
		Point position;

		if (!(component instanceof Container)) {
			return null;
		}

		position = new Point(0, 0);

		jComponent = (Container) component;

		position.x += jComponent.getLocation().x;
		position.y += jComponent.getLocation().y;

		jParent = jComponent.getParent();
		while (jParent != jComponent && jParent != null) {
			position.x += jParent.getLocation().x;
			position.y += jParent.getLocation().y;

			jComponent = jParent;
			jParent = jComponent.getParent();
		}

		return position;
	}

	/**
	 * Starts at the root application's frame, or its content pane for a JFrame, and descends with
	 * getComponentAt, moving the point into each child's coordinates by subtracting the child's x
	 * and y. For example, the point (50, 40) over a panel at (10, 10) becomes (40, 30) before the
	 * panel's children are searched. The deepest XappComponent met on the way is returned, or null
	 * if none is met. The position argument is changed in place, so callers that still need it
	 * must pass a copy.
	 */
	public XappComponent getComponentAtPosition(Point position) {
		Component component;
		Component newComponent;
		XappComponent found = null;

		component = (Component) XappRootApplication.getRoot().getFrame();
		if (component instanceof JFrame) {
			component = ((JFrame) component).getContentPane();
		}

		component.getLocation();
		newComponent = component.getComponentAt(position.x, position.y);

		// The descent ends when getComponentAt returns null or returns the same component, meaning
		// no deeper child holds the point.
		while (newComponent != null && newComponent != component) {
			if (newComponent instanceof XappComponent) {
				found = (XappComponent) newComponent;
			}

			component = newComponent;
			position.x -= component.getX();
			position.y -= component.getY();

			// When the descent reaches a JFrame, the search continues in its content pane, as it
			// does for the root.
			if (component instanceof JFrame) {
				component = ((JFrame) component).getContentPane();
			}

			newComponent = component.getComponentAt(position);
		}

		return found;
	}
}
