/*
 * Turns parsed XML user-interface elements into Swing-backed widgets and containers. The
 * Object-taking buildXappComponent dispatches on the element name, and buildInput dispatches
 * further on the type attribute. Most builders read colour, tip and size attributes, register the
 * widget in the component store, usually under "parentName.name", and add it to the given
 * container, which also receives the widget's actions. buildContainer recursively assembles
 * layouts such as tabs, split panes, scroll panes, desktops and forms. buildMenu and buildMenuItem
 * fill menus recursively, and the last two methods convert between a component and its position in
 * the window. Shared state is limited to the resource manager used for every image and one
 * drag-and-drop factory.
 */
package org.belnofen.stone.soup.xapp.swing.factories;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionListener;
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
 * Swing implementation of XappComponentFactory; it holds no per-build state, so one instance can
 * be reused for any number of elements, but images pick up whatever resource manager is set at the
 * time they are built.
 */
public class XappSwingComponentFactory implements XappComponentFactory
  {
    /**
     * Handed to every XappSwingImage that getImage creates; setResourceManager replaces it for
     * images built afterwards only.
     */
    private XuiResourceManager resourceManager = new DefaultXuiResourceManager();
    /**
     * Created once per factory, so every caller of getDragAndDropFactory gets the same instance.
     */
    private XappDragAndDropFacotry dragAndDropFactory = new XappSwingDragAndDropFactory();

    public XappFrame buildXappFrame(String title)
      {
        XappFrame frame = new XappSwingFrame();
        frame.setTitle(title);
        return frame;
      }
    
    /**
     * The app argument is not consulted; the call ends the whole JVM with status 0, closing every
     * window at once.
     */
    public void closeApplication(XApplication app)
      {
        System.exit(0);
      }


    /**
     * The visible text comes from the element body and the link target from href; without a name
     * the anchor is still added to the container but cannot be found through the store.
     */
    public XappComponent buildAnchor(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore)
      {
        String name = xData.getAttributeValueByName("name");
        String href = xData.getAttributeValueByName("href");
        String command = xData.getAttributeValueByName("command");
        XappAnchor anchor = new XappSwingAnchor(xData.getValue(), href);
        setBackground(anchor, xData);
        setColor(anchor, xData);
        setTip(anchor, xData);
        // An empty command is treated like a missing one; with a real command the anchor leaves
        // link mode and reports that command to the container, which is registered as its action
        // listener.
        if (command != null && command.length() > 0)
          {
            anchor.setHref(false);
            anchor.setActionCommand(command);
            anchor.addActionListener(container);
          }
        if (name != null)
          {
            anchor.setName(name);
            // Keys are qualified by the parent, e.g. parentName "main" and name "home" give the
            // key "main.home".
            componentStore.addXappComponent(parentName + "." + name, anchor);
          }
        container.add(anchor);
        return anchor;
      }
    
    /**
     * Accepts three kinds of data: a raw String becomes a multi-line label, a Vector of strings
     * becomes a multi-line label, and an XmlElement is routed by element name to the matching
     * builder. Any other kind of data, and any unknown element name, yields null.
     */
    public XappComponent buildXappComponent(XappContainer container, Object data, String parentName, XappComponentStore componentStore)
      {
        if (data instanceof String)
          {
            // The pattern "\\t" matches a tab character, so each tab becomes four spaces before
            // the text is split on newlines into a Vector, which the next branch turns into a
            // label.
            data = ((String) data).replaceAll("\\t", "    ");
            data = StringArrayHelper.stringArrayToVector(StringArrayHelper.parseFields((String) data, '\n'));
          }
        
        // This branch returns the label without adding it to the container or registering it in
        // the store, so the caller decides where it goes.
        if (data instanceof Vector)
          {
            Vector vect = (Vector) data;
            XappSwingLabel label = new XappSwingLabel();
            StringBuffer buffer = new StringBuffer();
            // Non-String entries are skipped, and each String gets a trailing newline, including
            // the last one; e.g. "a\tb\nc" yields the label text "a    b\nc\n".
            for (int loop = 0; loop < vect.size(); loop++)
              {
                data = vect.elementAt(loop);
                if (data instanceof String)
                  {
                    buffer.append(data);
                    buffer.append('\n');
                  }
              }
            label.setText(buffer.toString());
            return label;
          }
        else
          if (data instanceof XmlElement)
            {
              XmlElement xData = (XmlElement) data;
              
              // The first two checks are separate ifs rather than part of the else-if chain, but
              // each returns, so at most one builder ever runs for an element.
              if (xData.getName().equals("xappComponent"))
                {
                  return buildXappComponent(container, xData);
                }
              if (xData.getName().equals("separator"))
                {
                  return buildSeparator(container, xData);
                }
              if (xData.getName().equals("h"))
                {
                  return buildHeading(container, xData, parentName, componentStore);
                }
              else if (xData.getName().equals("label"))
                {
                  return buildLabel(container, xData, parentName, componentStore);
                }
              else if (xData.getName().equals("a") || xData.getName().equals("anchor"))
                {
                  return buildAnchor(container, xData, parentName, componentStore);
                }
              else if (xData.getName().equals("input"))
                {
                  return buildInput(container, xData, parentName, componentStore);
                }
              else if (xData.getName().equals("select"))
                {
                  return buildSelect(container, xData, parentName, componentStore);
                }
              else if (xData.getName().equals("textarea"))
                {
                  // The textarea receives the component already registered under parentName as its
                  // parent argument, so that lookup happens before the text area exists.
                  return buildTextArea(componentStore.getXappComponent(parentName),container, xData, parentName, componentStore);
                }
              else if (xData.getName().equals("spreadsheet"))
                {
                  // buildSpreadsheet registers the spreadsheet under its bare name rather than a
                  // parent-qualified key; a container that is an XappReceiver is attached so that
                  // it receives the spreadsheet's updates.
                  XappSwingSpreadsheet spreadsheet = (XappSwingSpreadsheet)buildSpreadsheet(xData, componentStore);
                  if (container instanceof XappReceiver)
                    spreadsheet.addReceiver((XappReceiver)container);
                  container.add(spreadsheet);
                  return spreadsheet;
                }
              else if (xData.getName().equals("table") || xData.getName().equals("form") || xData.getName().equals("XFormTable"))
                {
                  // A form without a name takes the parent's name; addAttribute changes the
                  // caller's element itself, so the default persists if the same element is built
                  // again.
                  if (xData.getAttributeValueByName("name") == null) xData.addAttribute("name", parentName);
                  XSwingForm table = new XSwingForm(xData, componentStore);
                  if (container instanceof XappReceiver)
                    table.addReceiver((XappReceiver)container);
                  container.add(table);
                  return table;
                } 
              else if (xData.getName().equals("img"))
                {
                  // The src attribute is tried first and value is the fallback; getImage returns
                  // null only when the attribute is missing or empty, so a present but unloadable
                  // source yields the bad-file image instead.
                  XappImage img = getImage("src", xData);
                  if (img == null && xData.getAttributeValueByName("value") != null)
                    img = getImage("value", xData); 
                  // Unnamed images are returned but not added to the container, and named ones are
                  // added without being registered in the store.
                  String name = xData.getAttributeValueByName("name");
                  if (name != null && img != null)
                    {
                      img.setName(name);
                      container.add(img);
                    }
                  return img;
                }
              else if (xData.getName().equals("container"))
                {
                  // Unlike most other widgets, nested containers are registered under their bare
                  // name, not under "parentName.name".
                  XappComponent component = buildContainer(xData, componentStore);
                  String name = xData.getAttributeValueByName("name");
                  if (name != null)
                    {
                      component.setName(name);
                      componentStore.addXappComponent(name, component);
                    } 
                  container.add(component);
                  return component;
                } 
            else
              System.out.println("Unknown type: " + xData.getName());
            }
        return null;
      }

    /**
     * The size, face and style attributes are passed to setFont as raw strings, any of which may
     * be null; only named headings are added to the container and registered.
     */
    public XappComponent buildHeading(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore)
      {
        String value = xData.getValue();
        String size = xData.getAttributeValueByName("size");
        String face = xData.getAttributeValueByName("face");
        String style = xData.getAttributeValueByName("style");
        XappLabel label = new XappSwingLabel();
        label.setData(value);
        
        setColor(label, xData);
        setBackground(label, xData);
        
        label.setFont(face, style, size);
        String name = xData.getAttributeValueByName("name");
        if (name != null)
          {
            label.setName(name);
            container.add(label);
            componentStore.addXappComponent(parentName + "." + name, label);
          }
        return label;
      }
    
    /**
     * A missing type attribute means a plain text field. Each branch builds one widget, names it
     * and registers it under "parentName.name"; an unrecognised type returns null and registers
     * nothing.
     */
    public XappComponent buildInput(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore)
      {
        String type = xData.getAttributeValueByName("type");
        if (type == null) type = "text";
        
        // A hidden input is a read-only text field that is registered but never added to the
        // container, so its value can be read through the store without appearing on screen.
        if (type.equals("hidden"))
          {
            String name = xData.getAttributeValueByName("name");
            XappTextField text = null;
            
            String data = (xData.getAttributeValueByName("value"));
            if (data != null)
              {
                // The value attribute is stored in HTML-escaped form, so it is decoded to plain
                // text before it becomes the field's data.
                data = StringGenerator.convertHtmlToString(data);
              }
            
            String format = xData.getAttributeValueByName("format");
            boolean formattingAvailable = false;
            Class clazz = null;
            try
            {
                // The formatter is probed by reflection, and isAvailable is called as a static
                // method (null target). A missing class, a missing method, a thrown exception or a
                // null result all end in the catch block, so formatting simply counts as
                // unavailable.
                clazz = Class.forName("org.belnofen.stone.soup.xapp.componentStore.XappTextFormatter");
                Boolean result = (Boolean)clazz.getMethod("isAvailable").invoke(null);
                formattingAvailable = result;
            }
            catch (Throwable e)
            {
                formattingAvailable = false;
            }
            if (format != null && formattingAvailable == true)
                {
                	text = new XappSwingTextField();
                	if (data != null)
                        text.setData(data);
                }
            else
                {
                	text = new XappSwingTextField();
                	if (data != null)
                        text.setData(data);
                }
            
            text.setName(name);
            componentStore.addXappComponent(parentName + "." + name, text);
            text.setEditable(false);
            return text;
          }
        else if (type.equals("slider"))
          {
            return buildSlider(container, xData, parentName, componentStore);
          }
        else if (type.equals("progress"))
          {
            return buildProgress(container, xData, parentName, componentStore);
          }
        else if (type.equals("colorChooser") || type.equals("color"))
          {
            XappSwingColorBrowser color = new XappSwingColorBrowser();
            String name = xData.getAttributeValueByName("name");
            color.setName(name);
            
            setBackground(color, xData);
            setColor(color, xData);
            
            componentStore.addXappComponent(parentName + "." + name, color);
            String data = xData.getAttributeValueByName("value");
            if (data != null)
              {
                color.setText(data);
              }
            else
              color.setText("#000000");
            
            container.add(color);
            return color;
            
          }
        else if (type.equals("text"))
          {
            // The default width is 10 columns; a size that is not a number throws
            // NumberFormatException out of this method, since nothing here catches it.
            int size = 10;
            String sizeV = xData.getAttributeValueByName("size"); 
            if (sizeV != null)
              size = Integer.parseInt(sizeV);
            String name = xData.getAttributeValueByName("name");
            XappTextField text = null;
            
            String data = (xData.getAttributeValueByName("value"));
            if (data != null)
              {
                data = StringGenerator.convertHtmlToString(data);
              }
            
            String format = xData.getAttributeValueByName("format");
            boolean formattingAvailable = false;
            Class clazz = null;
            try
            {
                clazz = Class.forName("org.belnofen.stone.soup.xapp.componentStore.XappTextFormatter");
                Boolean result = (Boolean)clazz.getMethod("isAvailable").invoke(null);
                formattingAvailable = result;
            }
            catch (Throwable e)
            {
                formattingAvailable = false;
            }
            
            // When a format is given and the formatter is present, its static formatText(format,
            // value, size) must return the text field itself. Any failure, including a result of
            // the wrong type, falls back to a plain field of the same size and value.
            if (format != null && formattingAvailable == true)
                {
            		try
                    {
                        Method method = clazz.getMethod("formatText", String.class, String.class, Integer.class);
                        text = (XappSwingTextField)method.invoke(null, format, data, new Integer(size));
                    }
                    catch (Exception e)
                    {
                    	text = new XappSwingTextField();
                    	text.setSize(size);
                    	if (data != null)
                        text.setData(data);
                    }
                }
            else
                {
                	text = new XappSwingTextField();
                	text.setSize(size);
                	if (data != null)
                    text.setData(data);
                }
            // From here on both kinds of field are treated alike; only enabled="false" makes the
            // field read-only, and any other value leaves it editable.
            text.setName(name);
            componentStore.addXappComponent(parentName + "." + name, text);
            String enabled = xData.getAttributeValueByName("enabled");
            if (enabled != null && enabled.equals("false")) 
              text.setEditable(false);
            setBackground(text, xData);
            setColor(text, xData);
            setTip(text, xData);
            container.add(text);
            // Registering the container as action listener lets it react when the user presses
            // Enter in the field.
            text.addActionListener(container);
            return text;
          }
        else if (type.equals("file"))
          {
            String name = xData.getAttributeValueByName("name");
            
            XappSwingFileEntryField file = new XappSwingFileEntryField();
            file.setName(name);
            componentStore.addXappComponent(parentName + "." + name, file);
            String data = (xData.getAttributeValueByName("value"));
            if (data != null)
              file.setText(data);
            // The file and directory branches differ only in this flag, which decides whether the
            // chooser picks files or directories.
            file.setSelectDirectory(false);
            
            setBackground(file, xData);
            setColor(file, xData);
            setTip(file, xData);
            container.add(file);
            return file;
          }
        else if (type.equals("directory"))
          {
            String name = xData.getAttributeValueByName("name");
            
            XappSwingFileEntryField file = new XappSwingFileEntryField();
            file.setName(name);
            componentStore.addXappComponent(parentName + "." + name, file);
            String data = (xData.getAttributeValueByName("value"));
            if (data != null)
              file.setText(data);
            file.setSelectDirectory(true);
            
            setBackground(file, xData);
            setColor(file, xData);
            setTip(file, xData);
            container.add(file);
            return file;
          }
        else if (type.equals("password"))
          {
            // Unlike the text input, a password field ignores the value attribute and always
            // starts empty.
            int size = 10;
            String sizeV = xData.getAttributeValueByName("size"); 
            if (sizeV != null)
              size = Integer.parseInt(sizeV);
            
            String name = xData.getAttributeValueByName("name");
            XappPasswordField text = new XappSwingPasswordField();
            text.setSize(size);
            text.setName(name);
            componentStore.addXappComponent(parentName + "." + name, text);
            
            setBackground(text, xData);
            setColor(text, xData);
            setTip(text, xData);
            container.add(text);
            text.addActionListener(container);
            return text;
          }
        else if (type.equals("checkbox"))
          {
            String name = xData.getAttributeValueByName("name");
            
            XappCheckbox check = new XappSwingCheckbox();
            check.setName(name);
            componentStore.addXappComponent(parentName + "." + name, check);
            String data = (xData.getAttributeValueByName("value"));
            // Any value other than exactly "false" checks the box, e.g. value="yes" sets the data
            // "true"; without a value attribute the checkbox keeps its default state.
            if (data != null)
              {
                if (data.equals("false"))
                  check.setData("false");
                else
                  check.setData("true");
              }
            // setBackground and setColor return false when the attribute is absent, and the
            // checkbox then takes the container's colours explicitly, because it has not yet been
            // added and so has no parent to inherit from.
            if (!setBackground(check, xData))
              check.setBackground(container.getBackground());
            
            if (!setColor(check, xData))
              check.setForeground(container.getForeground());
            setTip(check, xData);
            container.add(check);
            check.addActionListener(container);
            return check;
          }
        else if (type.equals("button"))
          {
            String name = xData.getAttributeValueByName("name");
            String value = xData.getAttributeValueByName("value");
            
            XappButton button = new XappSwingButton();
            button.setData(value);
            button.setName(name);
            componentStore.addXappComponent(parentName + "." + name, button);
            button.addActionListener(container);
            String xappAction = xData.getAttributeValueByName("xappAction");
            // Only the exact string "true" marks the button as an xapp action; any other value
            // leaves the flag at its default.
            if (xappAction != null && xappAction.equals("true"))
              {
                button.setXappAction(true);
              }
            // The size attribute sets the button width and must be a number, because parseInt
            // throws on any other text.
            String width = xData.getAttributeValueByName("size");
            if (width != null)
              button.setSize(Integer.parseInt(width));
            
            setBackground(button, xData);
            setColor(button, xData);
            setTip(button, xData);
            
            container.add(button);
            return button;
          }
        else if (type.equals("imgButton"))
          {
            String name = xData.getAttributeValueByName("name");
            String value = xData.getAttributeValueByName("value");
            String enabled = xData.getAttributeValueByName("enabled");
            String border = xData.getAttributeValueByName("border");
            
            XappImageButton button = new XappSwingImageButton();
            button.setData(value);
            button.setName(name);
            componentStore.addXappComponent(parentName + "." + name, button);
            // The border is drawn only for border="true"; a missing or different value removes it.
            if (border != null && border.equals("true"))
              button.setHasBorder(true);
            else
              button.setHasBorder(false);
            
            if(enabled != null && enabled.equals("false"))
              button.setEnabled(false);
            // Each icon goes through getImage(attribute, element), so a source that cannot be
            // resolved shows the bad-file image rather than no icon.
            if (xData.getAttributeValueByName("icon") != null)
              button.setIcon(getImage("icon", xData));
            if (xData.getAttributeValueByName("disabledIcon") != null)
              button.setDisabledIcon(getImage("disabledIcon", xData));
            if (xData.getAttributeValueByName("selectedIcon") != null)
              button.setSelectedIcon(getImage("selectedIcon", xData));
            setBackground(button, xData);
            setColor(button, xData);
            setTip(button, xData);
            button.addActionListener(container);
            container.add(button);
            return button;
          }
        else if (type.equals("radio"))
          {
            // Radio buttons that share a group attribute (default "undefined") share one selection
            // field, stored with addField under "parentName.group". The first button of a group
            // creates that field and later ones reuse it, e.g. two radios with group "size" under
            // "dlg" both join "dlg.size".
            String group = xData.getAttributeValueByName("group");
            if (group == null)
              group = "undefined"; 
            XappSwingRadioSelectionField selectionGroup =
                (XappSwingRadioSelectionField) componentStore.getField(parentName + "." + group);
            if (selectionGroup == null)
              {
                selectionGroup = new XappSwingRadioSelectionField(group);
                componentStore.addField(parentName + "." + group, selectionGroup);
              } 
            String name = xData.getAttributeValueByName("name");

            XappSwingRadioSelectionField.XappSwingRadioButton button =
                (XappSwingRadioSelectionField.XappSwingRadioButton)selectionGroup.addOption(name);
            // Each button is also stored as a field under its own name, alongside the group field.
            componentStore.addField(parentName + "." + name, button); 
            
            if (!setBackground(button, xData))
              button.setBackground(container.getBackground());
            
            if (!setColor(button, xData))
              button.setForeground(container.getForeground());
            setTip(button, xData);
            ((JRadioButton) button.getUI()).setActionCommand(group);
            ((JRadioButton) button.getUI()).addActionListener(container);
            return button;
          }
        else if (type.equals("submit"))
          {
            // The name is fixed as "submit", so each submit button under a parent uses the same
            // key "parentName.submit"; this branch returns the button without adding it to the
            // container.
            String value = xData.getAttributeValueByName("value");

            XappButton button = new XappSwingButton();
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
     * Instantiates the class named in the class attribute through its (XappContainer, XmlElement)
     * constructor. A component that is also an XappPersister receives the element a second time
     * through setData. A missing class, a missing constructor or a throwing constructor is shown
     * through displayException, and null is returned; the component is never registered in the
     * store.
     */
    public XappComponent buildXappComponent(XappContainer container, XmlElement xData)
      {
        try
          {
            Class clazz = Class.forName(xData.getAttributeValueByName("class"));
            XappComponent component = (XappComponent) clazz
                .getConstructor(new Class[]
                    { XappContainer.class, XmlElement.class }).newInstance(
                        new Object[] { container, xData });
            if (component instanceof XappPersister)
              ((XappPersister) component).setData(xData);
            container.add(component);
            return component;
          }
        catch (Exception e)
          {
            XappRootApplication.displayException(e);
          } 
        return null;
      }
    
    /**
     * The default width of 100 applies unless a numeric width attribute overrides it, and the
     * orientation is passed on as raw text.
     */
    public XappComponent buildSeparator(XappContainer container, XmlElement xData)
      {
        XappSeparator sep = new XappSwingSeparator();
        sep.setWidth(100);
        String width = xData.getAttributeValueByName("width");
        if (width != null)
          {
            sep.setWidth(Integer.parseInt(width));
          }
        String orientation = xData.getAttributeValueByName("orientation");
        if (orientation != null)
          {
            sep.setOrientation(orientation);
          }
        setBackground(sep, xData);
        setColor(sep, xData);
        setTip(sep, xData);
        container.add(sep);
        return sep;
      }
    
    /**
     * As with headings, an unnamed label is returned but neither added to the container nor
     * registered.
     */
    public XappComponent buildLabel(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore)
      {
        String data = xData.getValue();
        XappLabel label = new XappSwingLabel();
        label.setData(data);
        setBackground(label, xData);
        setColor(label, xData);
        setTip(label, xData);
        
        String name = xData.getAttributeValueByName("name");
        if (name != null)
          {
            label.setName(name);
            componentStore.addXappComponent(parentName + "." + name, label);
            container.add(label);
          } 
        return label;
      }
    
    /**
     * The min, max and orientation attributes are passed to the progress bar as raw strings,
     * possibly null, so the widget must handle absent values itself.
     */
    public XappComponent buildProgress(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore)
      {
        String name = xData.getAttributeValueByName("name");
        
        XappProgressBar progress = new XappSwingProgressBar();
        
        progress.setMinimum(xData.getAttributeValueByName("min"));
        progress.setMaximum(xData.getAttributeValueByName("max"));
        
        progress.setOrientation(xData.getAttributeValueByName("orientation"));
        
        String size = xData.getAttributeValueByName("size");
        // An empty size is skipped, but a non-numeric size still throws NumberFormatException.
        if (size != null && size.length() != 0)
          progress.setSize(Integer.parseInt(size));
        
        String title = xData.getAttributeValueByName("title");
        if (title != null)
          progress.setTitle(title);
        
        componentStore.addXappComponent(parentName + "." + name, progress);
        progress.setData(xData.getAttributeValueByName("value"));
        
        setBackground(progress, xData);
        setColor(progress, xData);
        setTip(progress, xData);
        container.add(progress);
        return progress;
      }

    /**
     * Options from a dataSource list come first, followed by the inline option elements. The
     * selection is the last inline option whose value equals the value attribute; options from
     * dataSource are never chosen here.
     */
    public XappComponent buildSelect(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore)
      {
        String name = xData.getAttributeValueByName("name");
        String value = xData.getAttributeValueByName("value");
        String sort = xData.getAttributeValueByName("sort");
        
        Vector optionData = new Vector();
        
        String dataSource = xData.getAttributeValueByName("dataSource");
        if (dataSource != null)
          {
            Hashtable optionsMap = XappDB.findList(dataSource);
            Vector list = KeyValuePair.createKeyValuePairVector(optionsMap);
            optionData.addAll(list);
          }
        
        KeyValuePair selectedItem = null;
        Vector options = xData.getElementsByName("option");
        for (int loop = 0; loop < options.size(); loop++)
          {
            // The option text is the displayed key and the value attribute is the stored value,
            // defaulting to the text; e.g. <option value="2">Two</option> with value="2" becomes
            // the selected pair ("Two", "2").
            String key = ((XmlElement) options.elementAt(loop)).getValue();
            String keyValue = ((XmlElement) options.elementAt(loop)).getAttributeValueByName("value");
            if (keyValue == null) keyValue = key;
            KeyValuePair option = new KeyValuePair(key, keyValue);
            if (value != null && keyValue.equals(value))
              selectedItem = option;
            optionData.add(option);
          }
        
        // Sorting covers both sources together; 1 means ascending and -1 descending, and any other
        // sort value keeps the original order.
        if (sort != null)
          {
            if (sort.equals("ascending"))
              optionData = KeyValuePair.sort(optionData, 1);
            if (sort.equals("descending"))
              optionData = KeyValuePair.sort(optionData, -1);
          }
        
        XappSelectionField list = new XappSwingSelectionField();
        list.appendOptions((KeyValuePair[]) optionData.toArray(new KeyValuePair[0]));
        list.setName(name);
        componentStore.addXappComponent(parentName + "." + name, list);
        String editable = xData.getAttributeValueByName("editable");
        // An editable list first takes the raw value, even one that is not among the options; a
        // matching option found above is applied afterwards and replaces it.
        if (editable != null && editable.equals("true"))
          {
            list.setEditable(true); 
            
            if (value != null)
              {
                list.setData(value);
              }
          }
        
        if (selectedItem != null)
          {
            list.setData(selectedItem.value);
          }
        setBackground(list, xData);
        setColor(list, xData);
        setTip(list, xData);
        list.addActionListener(container);
        container.add(list);
        return list;
      }
    
    /**
     * The slider falls back to 0, 100 and 50 for min, max and value when an attribute is missing
     * or not a number, and a value above max raises max. For example, max="10" with value="25"
     * gives a maximum of 25 and data 25.
     */
    public XappComponent buildSlider(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore)
      {
        String name = xData.getAttributeValueByName("name");
        
        int min=0, max=100, value=50;
        
        try { min = Integer.parseInt(xData.getAttributeValueByName("min")); } catch (Exception e) {};
        try { max = Integer.parseInt(xData.getAttributeValueByName("max")); } catch (Exception e) {};
        
        try { value = Integer.parseInt(xData.getAttributeValueByName("value")); } catch (Exception e) {};
        if (value > max) max = value;
        
        XappSlider slider = new XappSwingSlider();
        // The raw min and max strings are applied first; the corrected maximum and the value
        // replace them only when a value attribute exists, so without one the parsed fallbacks are
        // not used.
        slider.setMinimum(xData.getAttributeValueByName("min"));
        slider.setMaximum(xData.getAttributeValueByName("max"));
        if (xData.getAttributeValueByName("value") != null)
          {
            slider.setMaximum(String.valueOf(max));
            slider.setData(String.valueOf(value));
          }
        slider.setName(name);
        componentStore.addXappComponent(parentName + "." + name, slider);
        
        slider.setOrientation(xData.getAttributeValueByName("orientation"));
        String editable = xData.getAttributeValueByName("editable");
        // The slider stays editable unless editable is exactly "false".
        if (editable != null && editable.equals("false"))
          slider.setEditable(false);
        else
          slider.setEditable(true);
        setBackground(slider, xData);
        setColor(slider, xData);
        setTip(slider, xData);
        container.add(slider);
        return slider;
      }
    
    /**
     * The spreadsheet is registered under its bare name with no parent prefix, and no container is
     * involved, so callers must add it themselves.
     */
    public XappComponent buildSpreadsheet(XmlElement xData, XappComponentStore componentStore)
      {
        XappSwingSpreadsheet spreadsheet = new XappSwingSpreadsheet(xData);
        
        String name = xData.getAttributeValueByName("name");
        spreadsheet.setName(name);
        
        componentStore.addXappComponent(name, spreadsheet);
        return spreadsheet;
      }
    
    public XappComponent buildTextArea(XappComponent parent, XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore)
      {
        String name = xData.getAttributeValueByName("name");
        String editable = xData.getAttributeValueByName("editable");
        
        // The cols and rows attributes are required: Integer.parseInt throws NumberFormatException
        // for a missing or non-numeric value before any widget is made.
        int cols = Integer.parseInt(xData.getAttributeValueByName("cols"));
        int rows = Integer.parseInt(xData.getAttributeValueByName("rows"));
        
        XappTextArea text = new XappSwingTextArea();
        text.setRows(rows);
        text.setColumns(cols);
        
        text.setName(name);
        componentStore.addXappComponent(parentName + "." + name, text);
        
        setBackground(text, xData);
        setColor(text, xData);
        setTip(text, xData);
        
        if (editable != null && editable.equals("false"))
          {
            text.setEditable(false);
          }
        
        // The initial text joins every child data entry of the element, each followed by a
        // newline, e.g. entries "a" and "b" give "a\nb\n".
        StringBuffer buffer = new StringBuffer();
        for (int loop = 0; loop < xData.getElementCount(); loop++)
          {
            buffer.append(xData.getData(loop) + "\n");
          } 
        text.setData(buffer.toString());
        container.add(text);
        
        // The style is applied only after the text area has been added to the container.
        text.setStyle(xData.getAttributeValueByName("style"));
        return text;
      }
    
    /**
     * Returns null only when the attribute is missing or empty; a source that yields no image is
     * replaced by the bundled bad-file image.
     */
    public XappImage getImage(String attributeName, XmlElement xData)
      {
        String src = xData.getAttributeValueByName(attributeName);
        XappImage image = null;
        if (src != null && src.length() > 0)
          {
            image = getImage(src);
            if (image == null)
              return getImage("jar://resources/bad-file.png");
          }
        else
          return null;
        
        return image;
      }
    
    /**
     * The image is bound to the resource manager current at this moment and receives the source
     * string as data; loading it is left to XappSwingImage.
     */
    public XappImage getImage(String imageName)
      {
        XappImage image = new XappSwingImage(resourceManager);
        image.setData(imageName);
        return image;
      }
    
    public void setResourceManager(XuiResourceManager manager)
      {
        resourceManager = manager;
      }
    
    /**
     * Every component passed in must be a java.awt.Component, because of the cast. Without bgcolor
     * the parent's background is copied when a parent already exists, and the method still returns
     * false so that callers can apply their own fallback.
     */
    public boolean setBackground(XappComponent component, XmlElement table)
      {
        String bgColor = table.getAttributeValueByName("bgcolor");
        if (bgColor != null)
          {
            component.setBackground(ColorHelper.htmlToColor(bgColor));
            return true;
          }
        else
          if (((Component)component).getParent() != null)
            component.setBackground(((Component)component).getParent().getBackground());
        
        return false;
      }
    
    /**
     * Mirrors setBackground for the color attribute and the foreground: it returns true only when
     * the attribute was present and applied.
     */
    public boolean setColor(XappComponent component, XmlElement table)
      {
        String color = table.getAttributeValueByName("color");
        if (color != null)
          {
            component.setForeground(ColorHelper.htmlToColor(color));
            return true;
          }
        else
          if (((Component)component).getParent() != null)
            component.setForeground(((Component)component).getParent().getForeground());

        return false;
      }
    
    public void setTip(XappComponent component, XmlElement xData)
      {
        String tip = xData.getAttributeValueByName("tip");
        if (tip != null)
          component.setTip(tip);
        
      }

    public XappMenuBar buildXappMenuBar(XmlElement xMenuBar, XappComponentStore store)
      {
        return new XappSwingMenuBar(xMenuBar, store);
      }
    
    public XappPopup buildXappPopup(XmlElement xPopup)
      {
        return new XappSwingPopup(xPopup);
      }
    
    /**
     * The owner must be a Swing JPopupMenu or JMenu, since separators are added through those
     * casts. Child elements named separator, item and menu are handled and any other child is
     * ignored. A nested menu is filled recursively before it is attached, and its key chains from
     * the owner's alias, e.g. alias "file" and name "recent" give "file.recent".
     */
    public void buildMenu(XmlElement xMenu, ActionListener listener, XappField owner, XappComponentStore componentStore) 
      {
        boolean isPopup=false;
        if (owner instanceof XappPopupMenu)
          isPopup = true;
        
        for (int loopO = 0; loopO < xMenu.getElementCount(); loopO++)
          {
            XmlElement xItem = xMenu.getElementByIndex(loopO);
            if (xItem.getName().equals("separator"))
              {
                if (isPopup)
                  ((JPopupMenu)owner).addSeparator();
                else
                  ((JMenu)owner).addSeparator();
              } 
           else 
             if (xItem.getName().equals("item"))
               { 
                 buildMenuItem(xItem, listener, owner, isPopup, componentStore);
               } 
             else
               if (xItem.getName().equals("menu"))
                 {
                   XappMenu menu = new XappSwingMenu();
                   menu.setName(xItem.getAttributeValueByName("name"));
                   componentStore.addXappComponent(owner.getAlias() + "." + 
                       xItem.getAttributeValueByName("name"), menu);
                   
                   String enabled = xItem.getAttributeValueByName("enabled");
                   if (enabled != null && enabled.equals("false"))
                     {
                       menu.setEnabled(false);
                     }
                   // The submenu becomes the owner in the recursive call; it is not an
                   // XappPopupMenu, so its own children take the JMenu path.
                   buildMenu(xItem, listener, menu, componentStore);
                   if (isPopup)
                     ((XappPopupMenu)owner).add(menu);
                   else
                     ((XappMenu)owner).add(menu);
                   menu.addActionListener(listener);
                 }
          }
      }
    
    /**
     * The command defaults to the item's name and becomes the item's data. The icon path goes
     * straight to getImage(String), so it gets no bad-file fallback. The item is registered under
     * the owner's alias plus its name, and enabled="false" makes it non-editable.
     */
    public void buildMenuItem(XmlElement xItem, ActionListener listener, XappField owner, boolean isPopup, XappComponentStore componentStore)
      {
        XappMenuItem item = new XappSwingMenuItem();
        item.setName(xItem.getAttributeValueByName("name"));
        String command = xItem.getAttributeValueByName("command");
        if (command == null)
          command = item.getName();
        item.setData(command);
        String icon = xItem.getAttributeValueByName("icon");
        if (icon != null && icon.length() > 0)
          {
            item.setIcon(getImage(icon));
          }
        componentStore.addXappComponent(owner.getAlias() + "." + 
            xItem.getAttributeValueByName("name"), item);
        
        String enabled = xItem.getAttributeValueByName("enabled");
        if (enabled != null && enabled.equals("false"))
          {
            item.setEditable(false);
          }
        
        if (isPopup)
          {
            ((XappPopupMenu)owner).add(item);
          } 
        else 
          {
            ((XappMenu)owner).add(item);
          } 
        // The listener is attached only after the item has been added to its owner.
        item.addActionListener(listener);
      }

    /**
     * Hands each application element to the desktop in document order; the desktop builds them
     * itself.
     */
    private void buildApplications(XappDesktop desktop, Vector applications, XappComponentStore componentStore)
      {
        for (int loop = 0; loop < applications.size(); loop++)
          {
            XmlElement application = (XmlElement)applications.elementAt(loop);
            desktop.addApplication(application);
          }
      }
    
    /**
     * Takes the type from the type attribute, or infers it from the element name when the
     * attribute is absent; an unrecognised element name gives an empty XappSwingBlank. A type with
     * no matching branch below, "tree" included, returns null.
     */
    public XappComponent buildContainer(XmlElement xui, XappComponentStore componentStore)
      {
        if (xui == null)
          return null;
        
        String type = xui.getAttributeValueByName("type");
        String name = xui.getAttributeValueByName("name");
        if (type == null)
          {
            if (xui.getName().equals("XFormTable") ||
                  xui.getName().equals("table") || xui.getName().equals("form")) 
              type="table";
            else
              if (xui.getName().equals("XTree"))
                {
                  type="tree";
                } 
            else
              if (xui.getName().equals("spreadsheet"))
                {
                  type="spreadsheet";
                } 
            else
              if (xui.getName().equals("application"))
                {
                  type="application";
                }
            else
              return new XappSwingBlank();
          }
        // A type such as "class:com.example.Panel" loads the named class through its no-argument
        // constructor; the length check ensures that some text follows the six-character prefix.
        // Any failure is displayed and null returned.
        if (type.length() > 6 && type.substring(0,6).equals("class:"))
          {
            try
              {
                XappComponent component = (XappComponent)Class.forName(type.substring(6)).newInstance();
                if (name != null)
                  componentStore.addXappComponent(name, component);
                return component;
              }
            catch (Exception e)
              {
                XappRootApplication.displayException(e);
              }
            return null;
          }
        
        if (type.equals("application"))
          {
            try
              {
                // A named sub-application is loaded from its definition file into a new
                // sub-application frame by XappDethreader. Without a name, the file name serves as
                // both title and store key, and the frame, not the application, is what gets
                // registered.
                String fileName = xui.getAttributeValueByName("definitionFile");
                XappApplicationFrame frame = buildSubApplicationFrame();
                if (name == null)
                  name = fileName;
                XappDethreader dethreader = new XappDethreader(name, fileName, frame);
                XmlApplication app = dethreader.getXapp();
                app.setTitle(name);
                componentStore.addXappComponent(name, frame);
                return frame;
              }
            catch (Exception e)
              {
                XappRootApplication.displayException(e);
              }
            return null;
          }
        if (type.equals("spreadsheet"))
          {
            // buildSpreadsheet has already registered the spreadsheet under the same name, so this
            // adds the same entry a second time.
            XappComponent spreadsheet = buildSpreadsheet(xui, componentStore);
            if (name != null)
              componentStore.addXappComponent(name, spreadsheet);
            return spreadsheet;
          }
        
        if (type.equals("tabbedPane"))
          {
            // Each tab element's first child is built recursively as its page, and the tab's title
            // attribute labels it; the orientation and layout strings are passed through
            // unchecked.
            Vector tabs = xui.getElementsByName("tab");
            XappTabs tabPane = new XappSwingTabs();
            tabPane.setOrientation(xui.getAttributeValueByName("orientation"));
            tabPane.setLayout(xui.getAttributeValueByName("layout"));
            
            for (int loop = 0; loop < tabs.size(); loop++)
              {
                XmlElement tab = (XmlElement)tabs.elementAt(loop);
                tabPane.add(tab.getAttributeValueByName("title"), 
                    buildContainer(tab.getElementByIndex(0), componentStore));
              }
            if (name != null)
              componentStore.addXappComponent(name, tabPane);
            return tabPane;
          }
        
        if (type.equals("splitPane"))
          {
            // The split defaults to vertical. Top and bottom are each the first child of the
            // matching element, and a missing side is simply left empty.
            String split=xui.getAttributeValueByName("split");
            if (split == null)
              split = "vertical";
            XappSplitPane splitPane = new XappSwingSplitPane();
            splitPane.setOrientation(split);
            XmlElement top = xui.getElementByName("top");
            if (top != null)
              splitPane.setTop(buildContainer(top.getElementByIndex(0), componentStore));
            XmlElement bottom = xui.getElementByName("bottom");
            if (bottom != null)
              splitPane.setBottom(buildContainer(bottom.getElementByIndex(0), componentStore));
            if (name != null)
              componentStore.addXappComponent(name, splitPane);
            return splitPane;
          }
        if (type.equals("scrollPane"))
          {
            // Only the first child element becomes the scrolled content, and the scrollBars value
            // is passed to the pane as raw text.
            String bars = xui.getAttributeValueByName("scrollBars");
            XappScrollPane scrollPane = new XappSwingScrollPane();
            scrollPane.setBars(bars);
            XmlElement contents = xui.getElementByIndex(0);
            if (contents != null)
              scrollPane.add(buildContainer(contents, componentStore));
            if (name != null)
              componentStore.addXappComponent(name, scrollPane);
            return scrollPane;
          }
        if (type.equals("desktop"))
          {
            XappDesktop desktop = new XappSwingDesktop();
            // The desktop is registered before its applications are built, so it can already be
            // found while they load.
            if (name != null)
              componentStore.addXappComponent(name, desktop);
            Vector applications = xui.getElementsByName("application");
            buildApplications(desktop, applications, componentStore);
            return desktop;
          }
        if (type.equals("table"))
          {
            // The form works on a clone, so the layout of the form cannot alter the caller's
            // element, and it is registered under the name the form reports, skipped when that is
            // null.
            XmlElement xTable = (XmlElement)XmlCloner.getClone(xui);
            XSwingForm table = new XSwingForm(xTable, componentStore);
            table.doLayout();
            if (table.getName() != null)
              componentStore.addXappComponent(table.getName(), table);
            return table;
          }
        return null;
      }
    
    public void buildContainers(XmlElement xui, XappComponentStore componentStore)
      {
        // The top-level container is stored under the fixed key "root", even when buildContainer
        // returns null.
        componentStore.addXappComponent("root", buildContainer(xui, componentStore));
      }

    public XappApplicationFrame buildApplicationFrame()
      {
        return new XappSwingApplicationFrame();
      }
    
    public XappApplicationFrame buildSubApplicationFrame()
      {
        return new XappSwingSubApplicationFrame();
      }

    public XappDragAndDropFacotry getDragAndDropFactory()
      {
        return this.dragAndDropFactory;
      }

    public XForm buildForm(XmlElement xActionsForm)
      {
        // The form gets a fresh store of its own, so its widgets cannot be reached through the
        // application's store.
        return buildForm(xActionsForm, new XappComponentStore());
      }
    
    public XForm buildForm(XmlElement xActionsForm, XappComponentStore store)
      {
        return new XSwingForm(xActionsForm, store);
      }
    
    public XappFrame buildFrame()
      {
        return new XappSwingFrame();
      }

   
    public XappFileBrowser buildFileBrowser(String title, String fileTypeName, String fileExtension)
      {
        return new XappSwingFileBrowser(title, fileTypeName, fileExtension);
      }

    public XappConsole buildConsole()
      {
        return new XappSwingConsole();
      }

    public XappSplashPage buildSplashPage(XmlElement table)
      {
        return new XappSwingSplashPage(table);
      }
    
    public XTree buildXTree(XmlElement modelRoot, XmlSchemaViewController viewController)
      {
        return new XSwingTree(modelRoot, viewController);
      }
    
    /**
     * Adds up the component's location and each ancestor's location until no parent remains, which
     * includes the top-level window's own position. For example, (5,10) inside a panel at (20,30)
     * inside a frame at (100,200) gives (125,240); a component that is not an AWT Container gives
     * null.
     */
    public Point getComponentPosition(XappComponent component)
      {
        if (!(component instanceof Container)) return null;
        Point position = new Point(0, 0);
        Container jComponent = (Container) component;
        
        position.x += jComponent.getLocation().x;
        position.y += jComponent.getLocation().y;
        Container jParent = jComponent.getParent();
        // The self-parent check also ends the loop, so a component that is its own parent cannot
        // cause an endless walk.
        while (jParent != jComponent && jParent != null)
          {
            position.x += jParent.getLocation().x;
            position.y += jParent.getLocation().y;
            jComponent = jParent;
            jParent = jComponent.getParent();
          } 
        return position;
      }
    
    
    /**
     * Descends from the root frame's content pane, choosing at each level the child under the
     * point and shifting the point into that child's coordinates. It returns the deepest
     * XappComponent passed on the way, or null. The caller's Point is changed in place, and it
     * must be given in content-pane coordinates.
     */
    public XappComponent getComponentAtPosition(Point position)
      {
        Component component = (Component) XappRootApplication.getRoot().getFrame();
        if (component instanceof JFrame)
          component = ((JFrame) component).getContentPane();
        component.getLocation();
        Component newComponent = component.getComponentAt(position.x, position.y);
        XappComponent found = null;
        
        // The walk stops when getComponentAt finds nothing or returns the same component, meaning
        // there is no deeper child at that point.
        while (newComponent != null && newComponent != component)
          {
            if (newComponent instanceof XappComponent) found = (XappComponent) newComponent;
            component = newComponent;
            // Subtracting the child's offset converts the point into the child's own coordinates,
            // e.g. (50,40) over a child at (10,15) becomes (40,25).
            position.x -= component.getX();
            position.y -= component.getY();
            if (component instanceof JFrame)
              component = ((JFrame) component).getContentPane();
            newComponent = component.getComponentAt(position);
          } 
        return found;
      }
  }
