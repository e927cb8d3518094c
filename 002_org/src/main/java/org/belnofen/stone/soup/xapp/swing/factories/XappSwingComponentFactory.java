/*
 * Swing-backed component factory that turns XML user-interface descriptions into Xapp components.
 * buildXappComponent dispatches on the element's tag name, and buildInput dispatches on the
 * input's type attribute. Each builder creates a Swing-backed component and styles it through
 * setBackground, setColor and setTip. Most builders add the component to the given container and
 * register it in the component store under an "alias.name" key. buildContainer builds nested
 * layout containers recursively (tabs, split panes, scroll panes, desktops, forms), registering
 * them under their bare name. Images share the resourceManager field, and the last two methods map
 * between component positions and screen points.
 */
package org.belnofen.stone.soup.xapp.swing.factories;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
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
 * Apart from the two factory fields, state is held only in the static Class caches at the bottom,
 * which the reflective lookups fill lazily and every instance shares.
 */
public class XappSwingComponentFactory implements XappComponentFactory {

  /**
   * Each image built by getImage(String) is handed the reference held here at that moment.
   * Replacing it through setResourceManager affects only images built afterwards.
   */
  private XuiResourceManager resourceManager = new DefaultXuiResourceManager();
  /**
   * Created once per factory, and getDragAndDropFactory returns this same instance on every call.
   */
  private XappDragAndDropFacotry dragAndDropFactory = new XappSwingDragAndDropFactory();

  /**
   * Only creates the frame and sets its title; nothing is added to it or registered.
   */
  public XappFrame buildXappFrame(String title) {
    XappFrame result = new XappSwingFrame();
    result.setTitle(title);

    return result;
  }

  /**
   * The app argument is ignored: the whole JVM exits with status 0, ending every application
   * running in it, not only the one passed.
   */
  public void closeApplication(XApplication app) {
    System.exit(0);
  }

  /**
   * The anchor's text is the element's body. href becomes its link target unless a command
   * attribute turns it into an action source.
   */
  public XappComponent buildAnchor(XappContainer container, XmlElement el, String alias, XappComponentStore componentStore) {
    final String name = el.getAttributeValueByName("name");
    final String url = el.getAttributeValueByName("href");
    final String cmd = el.getAttributeValueByName("command");
    XappAnchor result = new XappSwingAnchor(el.getValue(), url);
    setBackground(result, el);
    setColor(result, el);
    setTip(result, el);
    // A non-empty command switches the anchor off link behaviour and routes the click to the
    // container as an action. For example, <a command="open">Open</a> delivers the action command
    // "open" to the container's listener.
    if (cmd != null && cmd.length() > 0) {
      result.setHref(false);
      result.setActionCommand(cmd);
      result.addActionListener(container);
    }
    // Only named anchors are registered, e.g. alias "main" and name "help" give key "main.help".
    // Unnamed anchors are still added to the container below.
    if (name != null) {
      result.setName(name);
      componentStore.addXappComponent(alias + "." + name, result);
    }
    container.add(result);
    return result;
  }

  /**
   * Accepts a String, a Vector or an XmlElement. Any other data type, and an unknown tag, gives
   * null.
   */
  public XappComponent buildXappComponent(XappContainer container, Object data, String alias, XappComponentStore componentStore) {
    if (data instanceof String) {
      // Each tab becomes four spaces, then parseFields splits the text with '\n' as the delimiter
      // and the pieces become a Vector, which the branch below joins back into label text.
      data = StringArrayHelper.stringArrayToVector(StringArrayHelper.parseFields(((String) data).replaceAll("\\t", "    "), '\n'));
    }
    // Only String entries are kept, each followed by '\n', so non-empty text always ends with a
    // newline. The resulting label is returned without being added to the container or stored.
    if (data instanceof Vector) {
      Vector d = (Vector) data;
      XappSwingLabel result = new XappSwingLabel();
      StringBuffer resultData = new StringBuffer();
      for (int cc = 0; cc < d.size(); cc++) {
        Object el = d.elementAt(cc);
        if (el instanceof String) {
          resultData.append(el);
          resultData.append('\n');
        }
      }
      result.setText(resultData.toString());
      return result;
    } else if (data instanceof XmlElement) {
      XappComponent result = null;
      XmlElement el = (XmlElement) data;
      // Tag names are compared case-sensitively, and "a" and "anchor" are treated alike.
      if (el.getName().equals("xappComponent")) {
        result = buildXappComponent(container, el);
      } else if (el.getName().equals("separator")) {
        result = buildSeparator(container, el);
      } else if (el.getName().equals("h")) {
        result = buildHeading(container, el, alias, componentStore);
      } else if (el.getName().equals("label")) {
        result = buildLabel(container, el, alias, componentStore);
      } else if ((el.getName().equals("a")) || (el.getName().equals("anchor"))) {
        result = buildAnchor(container, el, alias, componentStore);
      } else if (el.getName().equals("input")) {
        result = buildInput(container, el, alias, componentStore);
      } else if (el.getName().equals("select")) {
        result = buildSelect(container, el, alias, componentStore);
      } else if (el.getName().equals("textarea")) {
        // The first argument is whatever the store holds under the bare alias. The text area
        // itself is added to container through the second argument.
        result = buildTextArea((XappComponent) componentStore.getXappComponent(alias), container, el, alias, componentStore);
      } else if (el.getName().equals("spreadsheet")) {
        // buildSpreadsheet registers the sheet under its bare name. Here the container is also
        // subscribed as a receiver when it implements XappReceiver, and then the sheet is added.
        result = buildSpreadsheet(el, componentStore);
        if (container instanceof XappReceiver) {
          ((XappSwingSpreadsheet) result).addReceiver((XappReceiver) container);
        }
        container.add(result);
      } else if (el.getName().equals("table") || el.getName().equals("form") || el.getName().equals("XFormTable")) {
        // A missing name attribute is written into the passed element as the alias, so the element
        // keeps that name for any later build from it.
        if (el.getAttributeValueByName("name") == null) {
          el.addAttribute("name", alias);
        }
        XappComponent result2 = new XSwingForm(el, componentStore);
        if (container instanceof XappReceiver) {
          ((XSwingForm) result2).addReceiver((XappReceiver) container);
        }
        container.add(result2);
        result = result2;
      } else if (el.getName().equals("img")) {
        // getImage returns null only when the attribute is missing or empty, so value is consulted
        // only when src gives nothing.
        result = getImage("src", el);
        if (result == null && el.getAttributeValueByName("value") != null) {
          result = getImage("value", el);
        }
        final String name = el.getAttributeValueByName("name");
        // An image is added to the container only when it has a name, and it is never put into the
        // store.
        if (name != null && result != null) {
          result.setName(name);
          container.add(result);
        }
      } else if (el.getName().equals("container")) {
        // The result is registered under its bare name, without the alias. buildContainer already
        // registers most container types under this same key, so that entry is written twice.
        XappComponent cmp = buildContainer(el, componentStore);
        final String name = el.getAttributeValueByName("name");
        if (name != null) {
          cmp.setName(name);
          componentStore.addXappComponent(name, cmp);
        }
        container.add(cmp);
        result = cmp;
      } else {
        // Unknown tags are only reported on standard output, and the method returns null.
        System.out.println("Unknown type: " + el.getName());
      }
      return result;
    }
    return null;
  }

  /**
   * Font face, style and size come from attributes as raw strings, possibly null. Only named
   * headings are added to the container and registered; an unnamed heading is returned only.
   */
  public XappComponent buildHeading(XappContainer container, XmlElement el, String alias, XappComponentStore componentStore) {
    String data = el.getValue();
    final String size = el.getAttributeValueByName("size");
    final String face = el.getAttributeValueByName("face");
    final String style = el.getAttributeValueByName("style");
    XappLabel h = new XappSwingLabel();
    h.setData(data);
    setColor(h, el);
    setBackground(h, el);
    h.setFont(face, style, size);
    final String name = el.getAttributeValueByName("name");
    if (name != null) {
      h.setName(name);
      container.add(h);
      componentStore.addXappComponent(alias + "." + name, h);
    }
    return h;
  }

  /**
   * Requires a type attribute, because equals is called on it directly. An unrecognised type
   * returns null without building anything.
   */
  public XappComponent buildInput(XappContainer container, XmlElement el, String alias, XappComponentStore componentStore) {
    final String type = el.getAttributeValueByName("type");
    // A hidden input is a read-only text field that is registered under alias.name but never added
    // to the container, so it carries a value without being displayed.
    if (type.equals("hidden")) {
      final String name = el.getAttributeValueByName("name");
      XappTextField result = null;
      String value = el.getAttributeValueByName("value");
      if (value != null) {
        // Values are stored in HTML-escaped form in the XML and converted back to plain text
        // before use.
        value = StringGenerator.convertHtmlToString(value);
      }
      String format = el.getAttributeValueByName("format");
      int size = 0;
      Object params[] = null;
      boolean isFormatterAvailable = false;
      // The formatter is probed reflectively through a static isAvailable() on a class looked up
      // by name. Any failure, including an absent class, a missing method or a non-Boolean result,
      // counts as unavailable.
      try {
        Class formatterClass = Class.forName("org.belnofen.stone.soup.xapp.componentStore.XappTextFormatter");
        Method isAvailableMethod = formatterClass.getMethod("isAvailable");
        isFormatterAvailable = ((Boolean) isAvailableMethod.invoke(null)).booleanValue();
      } catch (Throwable e) {
        isFormatterAvailable = false;
      }
      if (format != null && isFormatterAvailable) {
        result = new XappSwingTextField();
        if (value != null) {
          ((XappSwingTextField) result).setData(value);
        }
      } else {
        result = new XappSwingTextField();
        if (value != null) {
          ((XappSwingTextField) result).setData(value);
        }
      }
      result.setName(name);
      componentStore.addXappComponent(alias + "." + name, result);
      result.setEditable(false);
      return result;
    } else if (type.equals("slider")) {
      return buildSlider(container, el, alias, componentStore);
    } else if (type.equals("progress")) {
      return buildProgress(container, el, alias, componentStore);
    } else if (type.equals("colorChooser") || type.equals("color")) {
      XappSwingColorBrowser result = new XappSwingColorBrowser();
      final String name = el.getAttributeValueByName("name");
      result.setName(name);
      setBackground(result, el);
      setColor(result, el);
      componentStore.addXappComponent(alias + "." + name, result);
      String value = el.getAttributeValueByName("value");
      if (value != null) {
        result.setText(value);
      } else {
        result.setText("#000000");
      }
      container.add(result);
      return result;
    } else if (type.equals("text")) {
      // The size defaults to 10 columns. A non-numeric size attribute throws NumberFormatException
      // out of this method.
      int size = 10;
      final String sizeString = el.getAttributeValueByName("size");
      if (sizeString != null) {
        size = Integer.parseInt(sizeString);
      }
      final String name = el.getAttributeValueByName("name");
      Object params[] = null;
      String value = el.getAttributeValueByName("value");
      if (value != null) {
        value = StringGenerator.convertHtmlToString(value);
      }
      XappTextField result = null;
      String format = el.getAttributeValueByName("format");
      int cc = 0;
      boolean isFormatterAvailable = false;
      Class formatterClass = null;
      try {
        formatterClass = Class.forName("org.belnofen.stone.soup.xapp.componentStore.XappTextFormatter");
        Method isAvailableMethod = formatterClass.getMethod("isAvailable");
        isFormatterAvailable = ((Boolean) isAvailableMethod.invoke(null)).booleanValue();
      } catch (Throwable e) {
        isFormatterAvailable = false;
      }
      // With a format and an available formatter, the static formatText(format, value, size)
      // builds the field. Any exception, including a ClassCastException when its result is not an
      // XappSwingTextField, falls back to a plain field of the same size and value.
      if (format != null && isFormatterAvailable) {
        try {
          // The parameter types come from the lazily filled static Class caches, resolved on first
          // use.
          Method formatMethod = formatterClass.getMethod("formatText", new Class[] { stringClass == null ? (stringClass = classForName("java.lang.String"))
              : stringClass, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
              integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass });
          result = (XappSwingTextField) formatMethod.invoke(null, new Object[] { format, value, new Integer(size) });
        } catch (Exception e) {
          result = new XappSwingTextField();
          result.setSize(size);
          if (value != null) {
            ((XappSwingTextField) result).setData(value);
          }
        }
      } else {
        result = new XappSwingTextField();
        result.setSize(size);
        if (value != null) {
          ((XappSwingTextField) result).setData(value);
        }
      }
      result.setName(name);
      componentStore.addXappComponent(alias + "." + name, result);
      // Only the exact string "false" makes the field read-only; any other value, or none, leaves
      // it editable.
      final String enabled = el.getAttributeValueByName("enabled");
      if (enabled != null && enabled.equals("false")) {
        result.setEditable(false);
      }
      setBackground(result, el);
      setColor(result, el);
      setTip(result, el);
      container.add(result);
      // The container receives the field's action events, such as Enter being pressed.
      result.addActionListener(container);
      return result;
    } else if (type.equals("file")) {
      final String name = el.getAttributeValueByName("name");
      XappSwingFileEntryField fileEntryField = new XappSwingFileEntryField();
      fileEntryField.setName(name);
      // The cast to XappComponent is checked at run time, so the file entry field must implement
      // that interface.
      componentStore.addXappComponent(alias + "." + name, (XappComponent) fileEntryField);
      String value = el.getAttributeValueByName("value");
      if (value != null) {
        fileEntryField.setText(value);
      }
      // The file and directory inputs are built identically; this flag is their only difference.
      fileEntryField.setSelectDirectory(false);
      setBackground(fileEntryField, el);
      setColor(fileEntryField, el);
      setTip(fileEntryField, el);
      container.add(fileEntryField);
      return fileEntryField;
    } else if (type.equals("directory")) {
      final String name = el.getAttributeValueByName("name");
      XappSwingFileEntryField fileEntryField = new XappSwingFileEntryField();
      fileEntryField.setName(name);
      componentStore.addXappComponent(alias + "." + name, (XappComponent) fileEntryField);
      String value = el.getAttributeValueByName("value");
      if (value != null) {
        fileEntryField.setText(value);
      }
      fileEntryField.setSelectDirectory(true);
      setBackground(fileEntryField, el);
      setColor(fileEntryField, el);
      setTip(fileEntryField, el);
      container.add(fileEntryField);
      return fileEntryField;
    } else if (type.equals("password")) {
      // Like text fields, the size defaults to 10. No value attribute is read, so a password field
      // always starts empty.
      int size = 10;
      final String sizeString = el.getAttributeValueByName("size");
      if (sizeString != null) {
        size = Integer.parseInt(sizeString);
      }
      final String name = el.getAttributeValueByName("name");
      XappPasswordField result = new XappSwingPasswordField();
      result.setSize(size);
      result.setName(name);
      componentStore.addXappComponent(alias + "." + name, result);
      setBackground(result, el);
      setColor(result, el);
      setTip(result, el);
      container.add(result);
      result.addActionListener(container);
      return result;
    } else if (type.equals("checkbox")) {
      final String name = el.getAttributeValueByName("name");
      XappCheckbox result = new XappSwingCheckbox();
      result.setName(name);
      componentStore.addXappComponent(alias + "." + name, result);
      final String value = el.getAttributeValueByName("value");
      if (value != null) {
        // Any value other than exactly "false", including an empty string, checks the box. A
        // missing value leaves the checkbox's default state.
        if (value.equals("false")) {
          ((XappSwingCheckbox) result).setData("false");
        } else {
          ((XappSwingCheckbox) result).setData("true");
        }
      }
      // The component has no parent yet when styled, so setBackground's parent fallback cannot
      // apply. Here the container's colours are copied explicitly when the element gives none.
      if (!setBackground(result, el)) {
        result.setBackground(container.getBackground());
      }
      if (!setColor(result, el)) {
        result.setForeground(container.getForeground());
      }
      setTip(result, el);
      container.add(result);
      result.addActionListener(container);
      return result;
    } else if (type.equals("button")) {
      final String name = el.getAttributeValueByName("name");
      final String value = el.getAttributeValueByName("value");
      XappButton result = new XappSwingButton();
      result.setData(value);
      result.setName(name);
      componentStore.addXappComponent(alias + "." + name, result);
      result.addActionListener(container);
      final String xappAction = el.getAttributeValueByName("xappAction");
      // Only the exact string "true" enables the Xapp action flag.
      if (xappAction != null && xappAction.equals("true")) {
        ((XappSwingButton) result).setXappAction(true);
      }
      String sizeString = el.getAttributeValueByName("size");
      if (sizeString != null) {
        result.setSize(Integer.parseInt(sizeString));
      }
      setBackground(result, el);
      setColor(result, el);
      setTip(result, el);
      container.add(result);
      return result;
    } else if (type.equals("imgButton")) {
      final String name = el.getAttributeValueByName("name");
      final String value = el.getAttributeValueByName("value");
      final String enabled = el.getAttributeValueByName("enabled");
      final String border = el.getAttributeValueByName("border");
      XappImageButton result = new XappSwingImageButton();
      result.setData(value);
      result.setName(name);
      componentStore.addXappComponent(alias + "." + name, result);
      // The border is drawn only when border is exactly "true"; it is off when the attribute is
      // missing or has any other value.
      if (border != null && border.equals("true")) {
        ((XappImageButton) result).setHasBorder(true);
      } else {
        ((XappImageButton) result).setHasBorder(false);
      }
      if (enabled != null && enabled.equals("false")) {
        ((XappImageButton) result).setEnabled(false);
      }
      // Each icon is set only when its attribute exists. An attribute that is present but empty
      // makes getImage return null, which is passed to the setter.
      if (el.getAttributeValueByName("icon") != null) {
        ((XappImageButton) result).setIcon(getImage("icon", el));
      }
      if (el.getAttributeValueByName("disabledIcon") != null) {
        ((XappImageButton) result).setDisabledIcon(getImage("disabledIcon", el));
      }
      if (el.getAttributeValueByName("selectedIcon") != null) {
        ((XappImageButton) result).setSelectedIcon(getImage("selectedIcon", el));
      }
      setBackground(result, el);
      setColor(result, el);
      setTip(result, el);
      result.addActionListener(container);
      container.add(result);
      return result;
    } else if (type.equals("radio")) {
      final String grp = el.getAttributeValueByName("group");
      String group = grp;
      // Radios without a group share the group "undefined" within the alias.
      if (group == null) {
        group = "undefined";
      }
      // One selection field exists per alias and group. It is created and stored by the first
      // radio of the group, and later radios join it. For example, two radios in alias "f" with
      // group "size" both become options of "f.size", and each button is also stored as
      // "f.<name>".
      XappSwingRadioSelectionField radioSet = (XappSwingRadioSelectionField) componentStore.getField(alias + "." + group);
      if (radioSet == null) {
        radioSet = new XappSwingRadioSelectionField(group);
        componentStore.addField(alias + "." + group, radioSet);
      }
      final String name = el.getAttributeValueByName("name");
      XappSwingRadioSelectionField.XappSwingRadioButton result = (XappSwingRadioSelectionField.XappSwingRadioButton) radioSet.addOption(name);
      componentStore.addField(alias + "." + name, result);
      if (!setBackground(result, el)) {
        result.setBackground(container.getBackground());
      }
      if (!setColor(result, el)) {
        result.setForeground(container.getForeground());
      }
      setTip(result, el);
      ((JRadioButton) result.getUI()).setActionCommand(group);
      ((JRadioButton) result.getUI()).addActionListener(container);
      return result;
    } else if (type.equals("submit")) {
      final String value = el.getAttributeValueByName("value");
      XappButton result = new XappSwingButton();
      result.setData(value);
      // Every submit button gets the name "submit" and the key alias + ".submit", so two submits
      // in one alias use the same key. The button is not added to the container.
      result.setName("submit");
      componentStore.addXappComponent(alias + ".submit", result);
      result.addActionListener(container);
      setBackground(result, el);
      setColor(result, el);
      setTip(result, el);
      return result;
    }
    return null;
  }

  /**
   * The class attribute must name a class with a public constructor taking exactly (XappContainer,
   * XmlElement). Any Exception, including a missing class, constructor or failed cast, is shown
   * through displayException and gives null. A NoClassDefFoundError from classForName is an Error
   * and is not caught here.
   */
  public XappComponent buildXappComponent(XappContainer container, XmlElement el) {
    Class cls = null;
    XappComponent result = null;
    try {
      cls = Class.forName(el.getAttributeValueByName("class"));
      result = (XappComponent) cls.getConstructor(new Class[] { containerClass == null ? (containerClass = classForName("org.belnofen.stone.soup.xapp.containers.XappContainer"))
          : containerClass, xmlElementClass == null ? (xmlElementClass = classForName("org.belnofen.stone.soup.xml.XmlElement")) : xmlElementClass }).newInstance(
          new Object[] { container, el });
      // Persisters are handed the full element after construction, so they can restore their state
      // from it.
      if (result instanceof XappPersister) {
        ((XappPersister) result).setData(el);
      }
      container.add(result);
      return result;
    } catch (Exception e) {
      XappRootApplication.displayException(e);
      return null;
    }
  }

  public XappComponent buildSeparator(XappContainer container, XmlElement el) {
    XappSeparator result = new XappSwingSeparator();
    // The width defaults to 100. A non-numeric width attribute throws NumberFormatException.
    result.setWidth(100);
    final String width = el.getAttributeValueByName("width");
    if (width != null) {
      result.setWidth(Integer.parseInt(width));
    }
    final String orientation = el.getAttributeValueByName("orientation");
    if (orientation != null) {
      result.setOrientation(orientation);
    }
    setBackground(result, el);
    setColor(result, el);
    setTip(result, el);
    container.add(result);
    return result;
  }

  /**
   * The label text is the element body. Only named labels are registered and added to the
   * container; an unnamed one is returned only.
   */
  public XappComponent buildLabel(XappContainer container, XmlElement el, String alias, XappComponentStore componentStore) {
    String value = el.getValue();
    XappLabel result = new XappSwingLabel();
    result.setData(value);
    setBackground(result, el);
    setColor(result, el);
    setTip(result, el);
    final String name = el.getAttributeValueByName("name");
    if (name != null) {
      result.setName(name);
      componentStore.addXappComponent(alias + "." + name, result);
      container.add(result);
    }
    return result;
  }

  public XappComponent buildProgress(XappContainer container, XmlElement el, String alias, XappComponentStore componentStore) {
    XappComponent result = null;
    final String name = el.getAttributeValueByName("name");
    XappProgressBar progress = new XappSwingProgressBar();
    // Minimum, maximum and orientation are passed on as raw strings and may be null; their parsing
    // is left to the progress bar.
    progress.setMinimum(el.getAttributeValueByName("min"));
    progress.setMaximum(el.getAttributeValueByName("max"));
    progress.setOrientation(el.getAttributeValueByName("orientation"));
    String sizeString = el.getAttributeValueByName("size");
    // The size is parsed only when present and non-empty, so size="" keeps the default.
    if (sizeString != null && sizeString.length() != 0) {
      progress.setSize(Integer.parseInt(sizeString));
    }
    String title = el.getAttributeValueByName("title");
    if (title != null) {
      progress.setTitle(title);
    }
    // The component is registered even without a name; Java string concatenation then yields a key
    // such as "main.null".
    componentStore.addXappComponent(alias + "." + name, progress);
    progress.setData(el.getAttributeValueByName("value"));
    setBackground(progress, el);
    setColor(progress, el);
    setTip(progress, el);
    container.add(progress);
    result = progress;
    return result;
  }

  public XappComponent buildSelect(XappContainer container, XmlElement el, String alias, XappComponentStore componentStore) {
    final String name = el.getAttributeValueByName("name");
    final String value = el.getAttributeValueByName("value");
    Vector options = new Vector();
    final String dataSource = el.getAttributeValueByName("dataSource");
    // Options from the dataSource list come first. The option children follow, and only those can
    // be preselected by the value attribute.
    if (dataSource != null) {
      options.addAll(KeyValuePair.createKeyValuePairVector(XappDB.findList(dataSource)));
    }
    Vector menuItems = el.getElementsByName("option");
    KeyValuePair selectedOption = null;
    for (int cc = 0; cc < menuItems.size(); cc++) {
      String optionName = ((XmlElement) menuItems.elementAt(cc)).getValue();
      String optionValue = ((XmlElement) menuItems.elementAt(cc)).getAttributeValueByName("value");
      // An option without a value attribute uses its text as its value, e.g. <option>Red</option>
      // becomes pair ("Red", "Red").
      if (optionValue == null) {
        optionValue = optionName;
      }
      KeyValuePair kvp = new KeyValuePair(optionName, optionValue);
      // When several options match, the last one wins, since each match replaces selectedOption.
      if (value != null && optionValue.equals(value)) {
        selectedOption = kvp;
      }
      options.add(kvp);
    }
    // The combined options are reordered by KeyValuePair.sort before they reach the selector, so
    // the document order is not preserved.
    options = KeyValuePair.sort(options, 1);
    XappSelectionField selector = new XappSwingSelectionField();
    selector.appendOptions((KeyValuePair[]) options.toArray(new KeyValuePair[0]));
    selector.setName(name);
    componentStore.addXappComponent(alias + "." + name, selector);
    final String editable = el.getAttributeValueByName("editable");
    // An editable selector first takes the raw value, which may be text absent from the options. A
    // matching option found above then overrides it at the next step.
    if (editable != null && editable.equals("true")) {
      ((XappSwingSelectionField) selector).setEditable(true);
      if (value != null) {
        ((XappSwingSelectionField) selector).setData(value);
      }
    }
    if (selectedOption != null) {
      ((XappSwingSelectionField) selector).setData(selectedOption.value);
    }
    setBackground(selector, el);
    setColor(selector, el);
    setTip(selector, el);
    selector.addActionListener(container);
    container.add(selector);
    return (XappComponent) selector;
  }

  public XappComponent buildSlider(XappContainer container, XmlElement el, String alias, XappComponentStore componentStore) {
    XappComponent result = null;
    final String name = el.getAttributeValueByName("name");
    int min = 0;
    try {
      // Missing or non-numeric min, max and value attributes silently keep the defaults 0, 100 and
      // 50.
      min = Integer.parseInt(el.getAttributeValueByName("min"));
    } catch (Exception e) {
    }
    int max = 100;
    try {
      max = Integer.parseInt(el.getAttributeValueByName("max"));
    } catch (Exception e) {
    }
    int value = 50;
    try {
      value = Integer.parseInt(el.getAttributeValueByName("value"));
    } catch (Exception e) {
    }
    // The value is limited only from above: value 150 with max 100 becomes 100, while a value
    // below min passes through unchanged.
    if (value > max) {
      value = max;
    }
    XappSlider slider = new XappSwingSlider();
    // The slider receives min and max as the original attribute strings, not as the parsed
    // numbers.
    slider.setMinimum(el.getAttributeValueByName("min"));
    slider.setMaximum(el.getAttributeValueByName("max"));
    slider.setData(String.valueOf(value));
    slider.setName(name);
    componentStore.addXappComponent(alias + "." + name, slider);
    slider.setOrientation(el.getAttributeValueByName("orientation"));
    final String editable = el.getAttributeValueByName("editable");
    // The slider is editable unless editable is exactly "false".
    if (editable != null && editable.equals("false")) {
      slider.setEditable(false);
    } else {
      slider.setEditable(true);
    }
    setBackground(slider, el);
    setColor(slider, el);
    setTip(slider, el);
    container.add((XappField) slider);
    result = (XappComponent) slider;
    return result;
  }

  /**
   * Registers the sheet under its bare name without the alias and does not add it to any
   * container; callers add it themselves.
   */
  public XappComponent buildSpreadsheet(XmlElement el, XappComponentStore componentStore) {
    XappSwingSpreadsheet result = new XappSwingSpreadsheet(el);
    final String name = el.getAttributeValueByName("name");
    result.setName(name);
    componentStore.addXappComponent(name, result);
    return result;
  }

  public XappComponent buildTextArea(XappComponent container, XappContainer containerRef, XmlElement el, String alias, XappComponentStore componentStore) {
    final String name = el.getAttributeValueByName("name");
    final String editable = el.getAttributeValueByName("editable");
    // Both cols and rows are required: a missing or non-numeric attribute makes parseInt throw
    // before anything is built.
    final int cols = Integer.parseInt(el.getAttributeValueByName("cols"));
    final int rows = Integer.parseInt(el.getAttributeValueByName("rows"));
    XappTextArea result = new XappSwingTextArea();
    result.setRows(rows);
    result.setColumns(cols);
    result.setName(name);
    componentStore.addXappComponent(alias + "." + name, result);
    setBackground(result, el);
    setColor(result, el);
    setTip(result, el);
    if (editable != null && editable.equals("false")) {
      result.setEditable(false);
    }
    StringBuffer buffer = new StringBuffer();
    // The initial text is every child's data followed by '\n'. For example, children "a" and "b"
    // give "a\nb\n".
    for (int cc = 0; cc < el.getElementCount(); cc++) {
      buffer.append(el.getData(cc) + "\n");
    }
    result.setData(buffer.toString());
    containerRef.add(result);
    // The style is applied after the area is added to containerRef.
    result.setStyle(el.getAttributeValueByName("style"));
    return (XappComponent) result;
  }

  /**
   * Builds an image from the location held in the named attribute. A missing or
   * empty attribute returns null.
   */
  public XappImage getImage(String urlProp, XmlElement el) {
    XappImage image = null;
    String imageUrl = el.getAttributeValueByName(urlProp);
    if (imageUrl != null && imageUrl.length() > 0) {
      image = getImage(imageUrl);
      if (image == null) {
        image = getImage("jar://resources/bad-file.png");
      }
    }
    return image;
  }

  /**
   * Never returns null: each call creates a new image bound to the current resourceManager and
   * passes the location to it as data.
   */
  public XappImage getImage(String imageUrl) {
    XappImage image = null;
    image = new XappSwingImage(resourceManager);
    image.setData(imageUrl);
    return image;
  }

  public void setResourceManager(XuiResourceManager resourceManager) {
    this.resourceManager = resourceManager;
  }

  /**
   * Returns true only when a bgcolor attribute was applied, parsed by ColorHelper.htmlToColor.
   * Otherwise the parent's background is copied, but only if the component is already parented.
   * comp must be an AWT Component, or the cast throws.
   */
  public boolean setBackground(XappComponent comp, XmlElement el) {
    final String bgcolor = el.getAttributeValueByName("bgcolor");
    if (bgcolor != null) {
      comp.setBackground(ColorHelper.htmlToColor(bgcolor));
      return true;
    }
    if (((Component) comp).getParent() != null) {
      comp.setBackground(((Component) comp).getParent().getBackground());
    }
    return false;
  }

  /**
   * Does the same as setBackground, but for the color attribute and the foreground. The boolean
   * result lets callers supply their own fallback colour.
   */
  public boolean setColor(XappComponent comp, XmlElement el) {
    final String color = el.getAttributeValueByName("color");
    if (color != null) {
      comp.setForeground(ColorHelper.htmlToColor(color));
      return true;
    }
    if (((Component) comp).getParent() != null) {
      comp.setForeground(((Component) comp).getParent().getForeground());
    }
    return false;
  }

  /**
   * The tip is set only when the attribute is present; an absent tip leaves any existing tip
   * unchanged.
   */
  public void setTip(XappComponent comp, XmlElement el) {
    final String tip = el.getAttributeValueByName("tip");
    if (tip != null) {
      comp.setTip(tip);
    }
  }

  public XappMenuBar buildXappMenuBar(XmlElement el, XappComponentStore store) {
    XappMenuBar result = null;
    // Reading the menu definition and registering its items are left to the menu bar's
    // constructor, which receives the store.
    result = new XappSwingMenuBar(el, store);
    return result;
  }

  public XappPopup buildXappPopup(XmlElement el) {
    XappPopup result = null;
    // The popup's constructor reads the element; no store is passed.
    result = new XappSwingPopup(el);
    return result;
  }

  /**
   * Walks the children of el in order and recurses into submenus. isPopup is worked out again for
   * each level from that level's parent, and it decides whether casts go to
   * JPopupMenu/XappPopupMenu or to JMenu/XappMenu. Children must be XmlElements, and tags other
   * than separator, item and menu are ignored.
   */
  public void buildMenu(XmlElement el, ActionListener listener, XappField parent, XappComponentStore componentStore) {
    XappMenu menu = null;
    boolean isPopup = false;
    if (parent instanceof XappPopupMenu) {
      isPopup = true;
    }
    for (int cc = 0; cc < el.getElementCount(); cc++) {
      Object element = el.getElementByIndex(cc);
      XmlElement e = (XmlElement) element;
      if (e.getName().equals("separator")) {
        if (isPopup) {
          ((JPopupMenu) parent).addSeparator();
        } else {
          ((JMenu) parent).addSeparator();
        }
      } else if (e.getName().equals("item")) {
        buildMenuItem(e, listener, parent, isPopup, componentStore);
      } else if (e.getName().equals("menu")) {
        XappMenu newMenu = new XappSwingMenu();
        newMenu.setName(e.getAttributeValueByName("name"));
        // Submenus are registered under the parent's alias plus the submenu name.
        componentStore.addXappComponent(parent.getAlias() + "." + e.getAttributeValueByName("name"), newMenu);
        String enabled = e.getAttributeValueByName("enabled");
        if (enabled != null && enabled.equals("false")) {
          newMenu.setEnabled(false);
        }
        // The submenu is filled recursively before it is attached to its parent.
        buildMenu(e, listener, newMenu, componentStore);
        menu = (XappMenu) newMenu;
        if (isPopup) {
          ((XappPopupMenu) parent).add(menu);
        } else {
          ((XappMenu) parent).add(menu);
        }
        menu.addActionListener(listener);
      }
    }
  }

  public void buildMenuItem(XmlElement e, ActionListener listener, XappField parent, boolean isPopup, XappComponentStore componentStore) {
    XappMenuItem newMenuItem = new XappSwingMenuItem();
    newMenuItem.setName(e.getAttributeValueByName("name"));
    String command = e.getAttributeValueByName("command");
    // Without a command attribute, the item's name serves as its command and is stored as its
    // data.
    if (command == null) {
      command = newMenuItem.getName();
    }
    newMenuItem.setData(command);
    String icon = e.getAttributeValueByName("icon");
    if (icon != null && icon.length() > 0) {
      ((XappSwingMenuItem) newMenuItem).setIcon(getImage(icon));
    }
    componentStore.addXappComponent(parent.getAlias() + "." + e.getAttributeValueByName("name"), newMenuItem);
    String enabled = e.getAttributeValueByName("enabled");
    if (enabled != null && enabled.equals("false")) {
      // Only the exact "false" disables the item, through setEditable.
      newMenuItem.setEditable(false);
    }
    if (isPopup) {
      ((XappPopupMenu) parent).add(newMenuItem);
    } else {
      ((XappMenu) parent).add(newMenuItem);
    }
    // The listener is attached last, after the item is in its menu.
    newMenuItem.addActionListener(listener);
  }

  private void buildApplications(XappDesktop desktop, Vector applications, XappComponentStore componentStore) {
    // Each entry must be an XmlElement, and each is passed unchanged to the desktop, which builds
    // its application itself.
    for (int cc = 0; cc < applications.size(); cc++) {
      XmlElement el = (XmlElement) applications.elementAt(cc);
      desktop.addApplication(el);
    }
  }

  /**
   * A null element gives null. When there is no type attribute, the type is derived from the tag
   * name. An unrecognised tag without a type gives an unregistered XappSwingBlank, while an
   * unrecognised explicit type gives null.
   */
  public XappComponent buildContainer(XmlElement el, XappComponentStore componentStore) {
    if (el == null) {
      return null;
    }
    String type = null;
    type = el.getAttributeValueByName("type");
    final String name = el.getAttributeValueByName("name");
    if (type == null) {
      if (el.getName().equals("XFormTable") || el.getName().equals("table") || el.getName().equals("form")) {
        type = "table";
      } else if (el.getName().equals("XTree")) {
        type = "tree";
      } else if (el.getName().equals("spreadsheet")) {
        type = "spreadsheet";
      } else if (el.getName().equals("application")) {
        type = "application";
      } else {
        return new XappSwingBlank();
      }
    }
    // "class:<fully qualified name>" instantiates the named component class
    if (type.length() > 6 && type.substring(0, 6).equals("class:")) {
      Class cls = null;
      XappComponent result = null;
      try {
        cls = Class.forName(type.substring(6));
        result = (XappComponent) cls.newInstance();
        if (name != null) {
          componentStore.addXappComponent(name, result);
        }
        return result;
      } catch (Exception e) {
        XappRootApplication.displayException(e);
        return null;
      }
    } else if (type.equals("application")) {
      String definitionFile = null;
      try {
        definitionFile = el.getAttributeValueByName("definitionFile");
        XappApplicationFrame container = buildSubApplicationFrame();
        String providedName = name;
        // Without a name, the definition file path serves as both title and registry key.
        if (providedName == null) {
          providedName = definitionFile;
        }
        // A XappDethreader is built from the name, the definition file and the new sub-application
        // frame. Its application gets the name as its title, and the frame is returned.
        XappDethreader dethreader = new XappDethreader(providedName, definitionFile, container);
        dethreader.getXapp().setTitle(providedName);
        componentStore.addXappComponent(providedName, container);
        return container;
      } catch (Exception e) {
        XappRootApplication.displayException(e);
        return null;
      }
    } else if (type.equals("spreadsheet")) {
      XappComponent result = buildSpreadsheet(el, componentStore);
      // buildSpreadsheet already registered the sheet under this same name.
      if (name != null) {
        componentStore.addXappComponent(name, result);
      }
      return result;
    } else if (type.equals("tabbedPane")) {
      final Vector items = el.getElementsByName("tab");
      XappTabs result = new XappSwingTabs();
      result.setOrientation(el.getAttributeValueByName("orientation"));
      result.setLayout(el.getAttributeValueByName("layout"));
      // Each tab's content is its first child, built recursively with this method, and the tab
      // title comes from the tab's title attribute.
      for (int cc = 0; cc < items.size(); cc++) {
        XmlElement tab = (XmlElement) items.elementAt(cc);
        String tabName = tab.getAttributeValueByName("title");
        XappComponent el2 = buildContainer((XmlElement) tab.getElementByIndex(0), componentStore);
        result.add(tabName, el2);
      }
      if (name != null) {
        componentStore.addXappComponent(name, result);
      }
      return result;
    } else if (type.equals("splitPane")) {
      String split = null;
      split = el.getAttributeValueByName("split");
      // The split defaults to "vertical". Each of top and bottom is optional and built from its
      // own first child.
      if (split == null) {
        split = "vertical";
      }
      XappSplitPane result = new XappSwingSplitPane();
      result.setOrientation(split);
      XmlElement isect = el.getElementByName("top");
      if (isect != null) {
        result.setTop(buildContainer((XmlElement) isect.getElementByIndex(0), componentStore));
      }
      isect = el.getElementByName("bottom");
      if (isect != null) {
        result.setBottom(buildContainer((XmlElement) isect.getElementByIndex(0), componentStore));
      }
      if (name != null) {
        componentStore.addXappComponent(name, result);
      }
      return result;
    } else if (type.equals("scrollPane")) {
      String scrollBars = null;
      scrollBars = el.getAttributeValueByName("scrollBars");
      XappScrollPane result = new XappSwingScrollPane();
      result.setBars(scrollBars);
      // Only the first child becomes the scroll pane's content; further children are ignored.
      XmlElement isect = (XmlElement) el.getElementByIndex(0);
      if (isect != null) {
        result.add(buildContainer(isect, componentStore));
      }
      if (name != null) {
        componentStore.addXappComponent(name, result);
      }
      return result;
    } else if (type.equals("desktop")) {
      XappDesktop result = new XappSwingDesktop();
      if (name != null) {
        // The desktop is registered before its applications are added.
        componentStore.addXappComponent(name, result);
      }
      Vector applications = el.getElementsByName("application");
      buildApplications((XappDesktop) result, applications, componentStore);
      return result;
    } else if (type.equals("table")) {
      // The form is built from XmlCloner.getClone(el) rather than el itself, and its layout is
      // done before the method returns.
      final XmlElement clone = XmlCloner.getClone(el);
      XSwingForm form = new XSwingForm(clone, componentStore);
      form.doLayout();
      // It is registered under whatever name the form reports, if any.
      if (form.getName() != null) {
        componentStore.addXappComponent(form.getName(), form);
      }
      return form;
    }
    return null;
  }

  public void buildContainers(XmlElement el, XappComponentStore componentStore) {
    // The top-level container is stored as "root"; when buildContainer returns null, null is
    // stored under that key.
    componentStore.addXappComponent("root", buildContainer(el, componentStore));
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

  public XForm buildForm(XmlElement el) {
    // The form registers into a fresh store, so its components are not visible to lookups in any
    // other store.
    return buildForm(el, new XappComponentStore());
  }

  public XForm buildForm(XmlElement el, XappComponentStore componentStore) {
    return new XSwingForm(el, componentStore);
  }

  public XappFrame buildFrame() {
    return new XappSwingFrame();
  }

  public XappFileBrowser buildFileBrowser(String rootPath, String rootName, String browserName) {
    return new XappSwingFileBrowser(rootPath, rootName, browserName);
  }

  public XappConsole buildConsole() {
    return new XappSwingConsole();
  }

  public XappSplashPage buildSplashPage(XmlElement el) {
    return new XappSwingSplashPage(el);
  }

  public XTree buildXTree(XmlElement el, XmlSchemaViewController controller) {
    return new XSwingTree(el, controller);
  }

  /**
   * Adds up each location along the parent chain, and each location is relative to its parent. For
   * example, a component at (10,5) inside a panel at (20,30) inside a window at (100,200) gives
   * (130,235). Returns null for any component that is not an AWT Container.
   */
  public Point getComponentPosition(XappComponent comp) {
    if (!(comp instanceof Container)) {
      return null;
    }
    Point result = new Point(0, 0);
    Container c1 = (Container) comp;
    result.x = result.x + c1.getLocation().x;
    result.y = result.y + c1.getLocation().y;
    Container c2 = c1.getParent();
    // The c2 != c1 test stops the walk should a component report itself as its own parent.
    while (c2 != c1 && c2 != null) {
      result.x = result.x + c2.getLocation().x;
      result.y = result.y + c2.getLocation().y;
      c1 = c2;
      c2 = c1.getParent();
    }
    return result;
  }

  /**
   * Translates the caller's Point in place, so p2 is changed after the call. It descends from the
   * root frame's content pane one child at a time, turning p2 into each child's coordinates, and
   * returns the deepest XappComponent on that path. Non-Xapp wrappers are passed through.
   */
  public XappComponent getComponentAtPosition(Point p2) {
    XappComponent result = null;
    Component c1 = (Component) XappRootApplication.getRoot().getFrame();
    if (c1 instanceof JFrame) {
      c1 = ((JFrame) c1).getContentPane();
    }
    Point p = c1.getLocation();
    p2.x -= p.x;
    p2.y -= p.y;
    // The first subtraction turns p2 from the pane's parent coordinates into the pane's own. For
    // example, p2 (50,40) with the pane at (0,0) and a child at (10,10) becomes (40,30) inside
    // that child.
    Component c2 = c1.getComponentAt(p2.x, p2.y);
    // The loop ends when the point falls outside c1 (null) or on no child, in which case
    // getComponentAt returns c1 itself.
    while (c2 != null && c2 != c1) {
      if (c2 instanceof XappComponent) {
        result = (XappComponent) c2;
      }
      c1 = c2;
      p2.x -= c1.getX();
      p2.y -= c1.getY();
      if (c1 instanceof JFrame) {
        c1 = ((JFrame) c1).getContentPane();
      }
      c2 = c1.getComponentAt(p2);
    }
    return result;
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
   * cause, so the inline lookups of fixed class names need no try block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * The four caches are filled on first use by an inline null check and assignment, then reused by
   * every instance.
   */
  static Class stringClass;

  static Class integerClass;

  static Class containerClass;

  static Class xmlElementClass;

}
