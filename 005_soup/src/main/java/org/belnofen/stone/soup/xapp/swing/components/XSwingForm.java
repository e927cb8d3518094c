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

/**
 * A layered pane that is both a container of form elements and a sender and receiver of XML data;
 * the unchecked warnings come from the raw Hashtable and Vector collections.
 */
@SuppressWarnings("unchecked")
public class XSwingForm
        extends JLayeredPane
        implements XappContainer, XappSender, XappReceiver, XappPersister, XForm, ScreenCapture {

    /**
     * Table layout built by initialize and null until then, so replaceElement and the border
     * painting in _paint need an initialised form.
     */
    private XSwingFormLayout layout;
    /**
     * Single destination for outgoing data; addReceiver also gives it to the child forms listed in
     * childTables.
     */
    private XappReceiver receiver;
    /**
     * Optional transformer applied to outgoing data in getData and receiveXappData and to incoming
     * data in setData.
     */
    private XFormAdapter adapter;
    /**
     * Sent as the source attribute by getData; set from the table's name attribute, or from a
     * source attribute passed to setData.
     */
    private String formSource;
    /**
     * Cleared while the metadata script runs at setup, so isInitialised reports false during that
     * run.
     */
    private boolean initialised = false;
    /**
     * True only while processJavascript runs a submit pass; actionPerformed leaves it false on
     * every exit path.
     */
    private boolean submitting = false;
    /**
     * The script object registered as "Form", its engine and its source text; all three are null
     * when the metadata has no javascript child.
     */
    @SuppressWarnings ("unused")
    private XappFormAPI api;
    @SuppressWarnings ("unused")
    private JavascriptEngine engine;
    @SuppressWarnings ("unused")
    private String javascript;
    /**
     * Extra named values carried with the form; copied into getData output except for the
     * javascript child, and updated by setData for names that match no element.
     */
    private XmlElement metaData;

    /**
     * Radio button groups keyed by group name, used by the name-based listener methods and to name
     * a group in getElementData.
     */
    private Hashtable groups = new Hashtable();
    /**
     * The form's elements in insertion order, including nested forms; searches, data collection,
     * enabling and hit testing walk this list, not the Swing child list.
     */
    private Vector elements = new Vector();
    /**
     * Nested forms added through add(String, XappComponent), kept so addReceiver can pass the
     * receiver down.
     */
    private Vector childTables = new Vector();
    /**
     * Optional tile image; when set, _paint draws it instead of calling the normal Swing paint.
     */
    private Image background = null;
    /**
     * border asks _paint for cell colour fills and an outline; cellBorder asks for grid lines
     * between rows and columns.
     */
    private boolean border = false, cellBorder = false;
    /**
     * When true, events from ordinary input components send a refresh packet at once.
     */
    private boolean realtimeUpdate = false;
    /**
     * Object whose hash code is sent as _targetHash; propagated to nested forms.
     */
    private Object target = null;

    private String alias;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Leaves the form uninitialised; initialize must run before layout-dependent methods are used.
     */
    public XSwingForm() {
    }

    /**
     * Uses the application's shared component store.
     */
    public XSwingForm(XmlElement table) {
        this(table, XappRootApplication.getComponentStore());
    }

    public XSwingForm(
            XmlElement table, XappComponentStore componentStore) {
        initialize(table, componentStore);
        // The table's name attribute becomes the source value sent with the data.
        formSource = table.getAttributeValueByName("name");
    }

    public XSwingForm(
            XmlElement table, XmlElement data, XappComponentStore componentStore) {
        initialize(table, componentStore);
        // Applying data may set the source from its source attribute, but the table name set next
        // overrides it.
        setData(data);
        formSource = table.getAttributeValueByName("name");
    }

    /**
     * Attributes are compared with "true" exactly, so any other value, or a missing attribute,
     * leaves the option off.
     */
    public void initialize(
            XmlElement table,
            XappComponentStore componentStore) {
        if (table.getAttributeValueByName("border") != null
                && table.getAttributeValueByName("border").equals("true")) {
            // With a title, Swing draws a titled border and border stays false; without one,
            // _paint draws its own outline and the cell colours.
            String title = table.getAttributeValueByName("title");
            if (title == null) border = true;
            else {
                setBorder(BorderFactory.createTitledBorder(title));
                border = false;
            }
        }
        if (table.getAttributeValueByName("cellBorder") != null
                && table.getAttributeValueByName("cellBorder").equals("true")) {
            cellBorder = true;
        }
        if (table.getAttributeValueByName("realtime") != null
                && table.getAttributeValueByName("realtime").equals("true")) {
            realtimeUpdate = true;
        }
        // Padding values must be integer strings or parseInt throws NumberFormatException; missing
        // ones count as zero, and the table is padded only when at least one is non-zero, before
        // the layout reads it.
        int cellPadding = 0, rowPadding = 0;
        if (table.getAttributeValueByName("cellPadding") != null
                || table.getAttributeValueByName("rowPadding") != null) {
            if (table.getAttributeValueByName("cellPadding") != null) {
                cellPadding = Integer.parseInt(table
                        .getAttributeValueByName("cellPadding"));
            }
            if (table.getAttributeValueByName("rowPadding") != null) {
                rowPadding = Integer.parseInt(table
                        .getAttributeValueByName("rowPadding"));
            }
        }
        if (cellPadding != 0 || rowPadding != 0) {
            XFormTableHelper.padTable(table, cellPadding, rowPadding);
        }
        XappRootApplication.getComponentFactory().setColor(
                this,
                table);
        // Loads any background image before the layout is built.
        setBackground(this, table);
        // Builds the cell layout from the table as padded above; replaceElement,
        // setBackground(Color) and painting rely on it afterwards.
        layout = XSwingFormLayout.buildTableLayout(this, table, componentStore);
        // Repeated after the layout is built; setBackground(Color) only pushes cell colours to
        // labels and anchors once the form has children, so a colour applied before this point
        // reaches the form alone.
        XappRootApplication.getComponentFactory().setBackground(
                this,
                table);
        setOpaque(true);
        // Attaching metadata also runs any script it carries; the flag is set true on the next
        // line even if that script threw.
        if (table.getElementByName("_metaData") != null ) {
            setMetaData(table.getElementByName("_metaData"));
        }
        initialised = true;
    }

    public boolean isInitialised() {
        return initialised;
    }

    public boolean isSubmitting() {
        return submitting;
    }

    public String getFormSource() {
        return formSource;
    }

    public void setFormSource(String source) {
        formSource = source;
    }

    /**
     * Same as fire.
     */
    public void submit() {
        fire();
    }

    /**
     * Cause the form data to be delivered to the Xapp Receiver as if it had been
     * submitted (press submit button)
     */

    public void fire() {
        // Sets the action command of each named button other than submit to "false", skipping
        // anchors that are hyperlinks, so later reads of those buttons through getElementData
        // report "false".
        for (int loop = 0; loop < elements.size(); loop++) {
            if (elements.elementAt(loop) instanceof JButton
                    && (!(elements.elementAt(loop) instanceof JAnchor) || !((JAnchor) elements.elementAt(loop)).isHref())) {
                JButton button = (JButton) elements.elementAt(loop);
                if (button.getName() != null && !button.getName().equals("submit")) button.setActionCommand("false");
            }
        }
        // Packet shape: a packet named after the data, holding the data element and an item named
        // refresh; a form named orders gives a packet named orders with those two children.
        XmlElement packet = new XmlElement("packet");
        XmlElement data = getData(false);
        packet.addChild(data);
        packet.addAttribute("name", data.getAttributeValueByName("name"));
        XmlElement item = packet.addChild("item");
        item.addAttribute("name", "refresh");
        // Unnamed child forms are flattened, their items added into this form's data, which is
        // already inside the packet. Named child forms fire on their own and send separate packets
        // to the receiver before this one.
        for (int loop = 0; loop < elements.size(); loop++) {
            if (elements.elementAt(loop) instanceof XSwingForm) {
                XSwingForm childTable = (XSwingForm) elements.elementAt(loop);
                if (childTable.getName()== null || childTable.getName().length() == 0) {
                    XmlElement childData = childTable.getData();
                    for (int loopD = 0; loopD < childData.getElementCount(); loopD++) {
                        XmlElement childItem = childData.getElementByIndex(loopD);
                        data.addChild(childItem);
                    }
                } else childTable.fire();
            }
        }
        // A check pass returning "false" stops the send; the submit pass result is not tested
        // here.
        if (!processJavascript(false)) return;
        processJavascript(true);
        if (receiver != null) {
            receiver.receiveXappData(packet);
        }
    }

    /**
     * Called from setMetaData, so metaData is non-null here. The script runs once at setup with
     * initialised and submitting both false; an exception from register or the run is printed, and
     * if the run throws, initialised stays false.
     */
    private void initialiseJavascript () {
        if (metaData.getElementByName("javascript") == null) {
            api = null;
            engine = null;
            javascript = null;
        } else {
            javascript = metaData.getElementByName("javascript").getValue();
            api = new XappFormAPI(this);
            engine = new JavascriptEngine();
            try {
                engine.register(api, "Form");
                initialised = false;
                submitting = false;
                engine.runJavascript(javascript);
                initialised = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the whole script again with submitting set to the pass type, so isSubmitting reports
     * which pass is running; only the exact result "false" vetoes, and with no script every pass
     * succeeds.
     */
    private boolean processJavascript (boolean submit) {
        submitting = submit;
        if (javascript != null && engine != null) {
            String result = engine.runJavascript(javascript);
            if (result.equals("false")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Routes an event by source: anchors send their own value, a button named submit sends the
     * whole form, other buttons send an action element, and other sources send a refresh packet
     * only in realtime mode. Every route starts with a check pass and every exit leaves submitting
     * false.
     */
    public void actionPerformed(ActionEvent e) {
        if (!processJavascript(false)) return;
        if (e.getSource() instanceof JAnchor) {
            if (receiver != null) {
                // The anchor packet is a data element named after the form with one child; an
                // anchor named next whose action command is go gives a child next holding go.
                XmlElement data = new XmlElement("data");
                data.addAttribute("name", getName());
                data.addChild(getElementData(e.getSource()));
                // A vetoed submit pass resets submitting itself because it returns before the last
                // line.
                if (!processJavascript(true)) { submitting = false; return; }
                receiver.receiveXappData(data);
            }
        } else if (e.getSource() instanceof XappSwingButton) {
            ((XappSwingButton) e.getSource()).setPressed();
            // The button has already been marked with setPressed, before any receiver test; its
            // name must be non-null for this comparison.
            if (((JButton) e.getSource()).getName().equals("submit") && receiver != null) {
                if (!processJavascript(true)) { submitting = false; return; }
                receiver.receiveXappData(getData());
            } else if (receiver != null) {
                // Other buttons send an action element holding only their own value, after one
                // more check pass.
                XmlElement data = new XmlElement("action");
                data.addAttribute("name", getName());
                data.addChild(getElementData(e.getSource()));
                if (!processJavascript(false)) return;
                receiver.receiveXappData(data);
            }
        } else if (realtimeUpdate && receiver != null) {
            XmlElement packet = new XmlElement("packet");
            XmlElement data = getData();
            packet.addChild(data);
            packet.addAttribute("name", data.getAttributeValueByName("name"));
            XmlElement item = packet.addChild("item");
            item.addAttribute("name", "refresh");
            processJavascript(true);
            receiver.receiveXappData(packet);
        }
        submitting = false;
    }

    /**
     * Adds the listener to the first element with the given name that is a text field, button,
     * radio button, check box or combo box, then stops; a matching element of another type is
     * skipped. Only when no element takes it does the listener go to every radio button of the
     * group with that name.
     */
    public void addActionListener(String name, ActionListener listener) {
        for (int loop = 0; loop < elements.size(); loop++) {
            if (elements.elementAt(loop) instanceof Component) {
                Component comp = (Component) elements.elementAt(loop);
                if (comp.getName() != null && comp.getName().equals(name)) {
                    if (comp instanceof JTextField) {
                        ((JTextField) comp).addActionListener(listener);
                        return;
                    }
                    if (comp instanceof JButton) {
                        ((JButton) comp).addActionListener(listener);
                        return;
                    }
                    if (comp instanceof JRadioButton) {
                        ((JRadioButton) comp).addActionListener(listener);
                        return;
                    }
                    if (comp instanceof JCheckBox) {
                        ((JCheckBox) comp).addActionListener(listener);
                        return;
                    }
                    if (comp instanceof JComboBox) {
                        ((JComboBox) comp).addActionListener(listener);
                        return;
                    }
                }
            }
        }
        ButtonGroup group = (ButtonGroup) groups.get(name);
        if (group != null) {
            Enumeration enumeration = group.getElements();
            while (enumeration.hasMoreElements()) {
                JRadioButton radio = (JRadioButton) enumeration.nextElement();
                radio.addActionListener(listener);
            }
        }
    }

    /**
     * Records the component in elements only; it is not added to the Swing hierarchy here.
     */
    public void add(XappComponent component) {
        elements.addElement(component);
    }

    /**
     * Adds the element as a Swing child under the given constraint name and remembers nested forms
     * for receiver propagation; it does not add to elements.
     */
    public void add(String name, XappComponent element) {
        Component component = super.add(name, (Component) element);
        if (component instanceof XSwingForm) {
            childTables.addElement(component);
        }
    }

    /**
     * The layout cell key is read while the old component is still in the container, then the new
     * component takes that cell. In elements the new component is appended at the end, so its
     * place in getData output and hit testing moves.
     */
    public void replaceElement(Component oldElement, Component newElement) {
        String layoutKey = layout.getCellName(oldElement);
        remove(oldElement);
        add(newElement.getName(), newElement);
        layout.replaceLayoutComponent(oldElement, newElement, layoutKey);
        elements.remove(oldElement);
        elements.add(newElement);
    }

    public XmlElement getData() {
        return getData(false);
    }

    /**
     * Each named field becomes a child named after it holding its value, each other persister adds
     * its own data element, and buttons are skipped unless includeButtons. A form named login with
     * field user holding bob gives data with source, name login and child user holding bob, then
     * metadata copies; the adapter, if any, transforms the finished element.
     */
    public XmlElement getData(boolean includeButtons) {
        XmlElement data = new XmlElement("data");
        data.addAttribute("source", formSource);
        data.addAttribute("name", getName());
        if (target != null) data.addAttribute("_targetHash", "" + target.hashCode());
        for (int loop = 0; loop < elements.size(); loop++) {
            // Every entry of elements must be an XappComponent or this cast throws
            // ClassCastException.
            XappComponent src = (XappComponent) elements.elementAt(loop);
            if (!(src instanceof XappButton) || includeButtons) {
                if (src instanceof XappField && src.getName() != null) {
                    data.addChild(src.getName()).addValue(((XappField) src).getData());
                } else if (src instanceof XappPersister) {
                    data.addChild(((XappPersister) src).getData());
                }
            }
        }
        if (metaData != null) {
            for (int loop = 0; loop < metaData.getElementCount(); loop++) {
                if (!metaData.getElementByIndex(loop).getName().equals("javascript")) 
                    data.addChild(metaData.getElementByIndex(loop));
            }
        }
        if (hasAdapter()) {
            data = adapter.transformFromFormData(data);
        }
        return data;
    }

    public Vector getElements() {
        return elements;
    }

    /**
     * Hit test over elements in insertion order using each element's own coordinates; an element
     * at (10, 20) tests the point (15, 25) as (5, 5). The first match wins, and Swing children not
     * listed in elements are never returned.
     */
    public Component getComponentAt(int x, int y) {
        for (int loop = 0; loop < elements.size(); loop++) {
            Component component = (Component) elements.elementAt(loop);
            Point pos = component.getLocation();
            if (component.contains(x - pos.x, y - pos.y)) return component;
        }
        return null;
    }

    /**
     * Unnamed nested forms are searched recursively as if their elements were this form's, named
     * nested forms match only by their own name, and the first match wins; returns null when
     * nothing matches.
     */
    public XappComponent getElement(String name) {
        for (int loop = 0; loop < elements.size(); loop++) {
            if (elements.elementAt(loop) instanceof XSwingForm) {
                XSwingForm childTable = (XSwingForm) elements.elementAt(loop);
                if (childTable.getName() == null || childTable.getName().length() == 0) {
                    XappComponent element = childTable.getElement(name);
                    if (element != null) return element;
                } else if (childTable.getName().equals(name)) {
                    return childTable;
                }
            } else if (elements.elementAt(loop) instanceof Component) {
                if (((Component) elements.elementAt(loop)).getName() != null
                        && ((XappComponent) elements.elementAt(loop)).getName().equals(name)) {
                    return (XappComponent) elements.elementAt(loop);
                }
            }
        }
        return null;
    }

    /**
     * Turns one component into an element named after it holding its current value; check boxes
     * give "true" or "false", and unhandled types, including hyperlink anchors, give null. The
     * first matching branch wins, so a subclass tested after its superclass takes the superclass
     * branch.
     */
    public XmlElement getElementData(Object src) {
        XmlElement container = null;
        if (src instanceof JSlider) {
            container = new XmlElement(((JSlider) src).getName());
            container.addValue("" + ((JSlider) src).getValue());
        } else if (src instanceof JColorChooser) {
            container = new XmlElement(((JColorChooser) src).getName());
            container.addValue(ColorHelper.colorToHtml(((JColorChooser) src).getColor()));
        } else if (src instanceof XappSwingColorBrowser) {
            container = new XmlElement(((XappSwingColorBrowser) src).getName());
            container.addValue(((XappSwingColorBrowser) src).getText());
        } else if (src instanceof JTextField) {
            container = new XmlElement(((JTextField) src).getName());
            container.addValue(((JTextField) src).getText());
        } else if (src instanceof XappSwingFileEntryField) {
            container = new XmlElement(((XappSwingFileEntryField) src).getName());
            container.addValue(((XappSwingFileEntryField) src).getText());
        } else if (src instanceof JPasswordField) {
            container = new XmlElement(((JPasswordField) src).getName());
            container.addValue(new String(((JPasswordField) src).getPassword()));
        } else if (src instanceof JAnchor && !((JAnchor) src).isHref()) {
            container = new XmlElement(((JAnchor) src).getName());
            container.addValue(((JAnchor) src).getActionCommand());
        } else if (src instanceof JButton && !(src instanceof JAnchor)) {
            container = new XmlElement(((JButton) src).getName());
            container.addValue(((JButton) src).getActionCommand());
        } else if (src instanceof JTextArea) {
            container = new XmlElement(((JTextArea) src).getName());
            container.addValue(((JTextArea) src).getText());
        } else if (src instanceof JLabel) {
            container = new XmlElement(((JLabel) src).getName());
            container.addValue(((JLabel) src).getText());
        } else if (src instanceof JCheckBox) {
            container = new XmlElement(((JCheckBox) src).getName());
            if (((JCheckBox) src).isSelected()) container.addValue("true");
            else container.addValue("false");
        } else if (src instanceof JComboBox) {
            container = new XmlElement(((JComboBox) src).getName());
            // A combo box with no selection gives an element with no value; a KeyValuePair
            // selection sends its value field, others their text.
            if (((JComboBox) src).getSelectedItem() != null) {
                Object selected = ((JComboBox) src).getSelectedItem();
                if (selected instanceof KeyValuePair) {
                    container.addValue(((KeyValuePair) selected).value);
                } else {
                    container.addValue(selected.toString());
                }
            }
        } else if (src instanceof ButtonGroup) {
            // The value is the name of the selected radio button, and if none is selected the loop
            // ends on the last one. Group size with radios small and large, large selected, gives
            // an element size holding large; the name is found by identity in groups and is null
            // for an unregistered group.
            ButtonGroup group = (ButtonGroup) src;
            JRadioButton button = null;
            Enumeration enumeration = group.getElements();
            while (enumeration.hasMoreElements()) {
                button = (JRadioButton) enumeration.nextElement();
                if (button.isSelected()) break;
            }
            String groupName = null;
            enumeration = groups.keys();
            while (enumeration.hasMoreElements()) {
                String key = enumeration.nextElement().toString();
                if (groups.get(key) == group) {
                    groupName = key;
                    break;
                }
            }
            container = new XmlElement(groupName);
            container.addValue(button.getName());
        } else if (src instanceof XSwingForm) {
            // A nested form returns its full data element rather than a single value.
            return ((XSwingForm) src).getData();
        }
        return container;
    }

    /**
     * Finds the registered group containing the given object by identity, or null.
     */
    public ButtonGroup getGroup(Object item) {
        Enumeration enumeration = groups.elements();
        while (enumeration.hasMoreElements()) {
            ButtonGroup group = (ButtonGroup) enumeration.nextElement();
            Enumeration enumg = group.getElements();
            while (enumg.hasMoreElements()) {
                if (enumg.nextElement() == item) return group;
            }
        }
        return null;
    }

    /**
     * Passes null as the container, so the layout must work out its size without it.
     */
    public Dimension getPreferredSize() {
        Dimension dimension = getLayout().preferredLayoutSize(null);
        return dimension;
    }

    /**
     * Tile counts round up by one: a 250 pixel wide form with a 100 pixel tile draws 3 columns at
     * 0, 100 and 200. With a tile image the normal Swing paint is skipped.
     */
    public void _paint(Graphics grfx) {
        if (background != null) {
            int imgWidth = background.getWidth(this);
            int imgHeight = background.getHeight(this);
            int x = (getWidth() / imgWidth) + 1;
            int y = (getHeight() / imgHeight) + 1;
            for (int loop = 0; loop < x; loop++) {
                for (int loop2 = 0; loop2 < y; loop2++) {
                    grfx.drawImage(
                            background,
                            loop * imgWidth,
                            loop2 * imgHeight,
                            getBackground(),
                            null);
                }
            }
        } else super.paint(grfx);
        // Cell colours are filled by walking cumulative column and row sizes; a null cell colour
        // leaves that cell as painted, and the outline uses the colour current on entry.
        if (border || cellBorder) {
            if (border) {
                int rowPos = 0;
                Color tempCol = grfx.getColor();
                for (int loopR = 0; loopR < layout.getRowCount(); loopR++) {
                    int colPos = 0;
                    for (int loopC = 0; loopC < layout.getColumnCount(); loopC++) {
                        Color bgColor = layout.getCellBgColor(loopR, loopC);
                        if (bgColor != null) {
                            grfx.setColor(bgColor);
                            grfx.fillRect(
                                    colPos,
                                    rowPos,
                                    layout.getColumnSize(loopC),
                                    layout.getRowSize(loopR));
                        }
                        colPos += layout.getColumnSize(loopC);
                    }
                    rowPos += layout.getRowSize(loopR);
                }
                grfx.setColor(tempCol);
                grfx.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            }
            // Grid lines sit at each cumulative offset plus a closing line; rows of 20 and 30
            // pixels give horizontal lines at y 0, 20 and 50.
            if (cellBorder) {
                int rowPos = 0;
                for (int loopR = 0; loopR < layout.getRowCount(); loopR++) {
                    grfx.drawLine(0, rowPos, getWidth(), rowPos);
                    rowPos += layout.getRowSize(loopR);
                }
                grfx.drawLine(0, rowPos, getWidth(), rowPos);
                int colPos = 0;
                for (int loopC = 0; loopC < layout.getColumnCount(); loopC++) {
                    grfx.drawLine(colPos, 0, colPos, getHeight());
                    colPos += layout.getColumnSize(loopC);
                }
                grfx.drawLine(colPos, 0, colPos, getHeight());
            }
        }
        // Children are drawn last so they sit above the tiles, fills and grid.
        paintChildren(grfx);
    }

    /**
     * Mirror of addActionListener(String, ActionListener): removes from the first matching element
     * of a supported type, otherwise from every radio button of the named group.
     */
    public void removeActionListener(String name, ActionListener listener) {
        for (int loop = 0; loop < elements.size(); loop++) {
            if (elements.elementAt(loop) instanceof Component) {
                Component comp = (Component) elements.elementAt(loop);
                if (comp.getName() != null && comp.getName().equals(name)) {
                    if (comp instanceof JTextField) {
                        ((JTextField) comp).removeActionListener(listener);
                        return;
                    }
                    if (comp instanceof JButton) {
                        ((JButton) comp).removeActionListener(listener);
                        return;
                    }
                    if (comp instanceof JRadioButton) {
                        ((JRadioButton) comp).removeActionListener(listener);
                        return;
                    }
                    if (comp instanceof JCheckBox) {
                        ((JCheckBox) comp).removeActionListener(listener);
                        return;
                    }
                    if (comp instanceof JComboBox) {
                        ((JComboBox) comp).removeActionListener(listener);
                        return;
                    }
                }
            }
        }
        ButtonGroup group = (ButtonGroup) groups.get(name);
        if (group != null) {
            Enumeration enumeration = group.getElements();
            while (enumeration.hasMoreElements()) {
                JRadioButton radio = (JRadioButton) enumeration.nextElement();
                radio.removeActionListener(listener);
            }
        }
    }

    /**
     * Removes from both the elements list and the Swing container.
     */
    public void removeElement(Component element) {
        elements.removeElement(element);
        remove(element);
    }

    /**
     * Pushes the colour to labels and anchors in each layout cell, with a cell's own colour taking
     * precedence; returns early when the form has no Swing children.
     */
    public void setBackground(Color color) {
        super.setBackground(color);
        if (getComponentCount() == 0) return;
        for (int loopR = 0; loopR < layout.getRowCount(); loopR++) {
            for (int loopC = 0; loopC < layout.getColumnCount(); loopC++) {
                Color cellColor = layout.getCellBgColor(loopR, loopC);
                if (cellColor == null) cellColor = color;
                Component comp = layout.getCell(loopR, loopC);
                if (comp != null) {
                    if (comp instanceof JAnchor) {
                        comp.setBackground(cellColor);
                    } else if (comp instanceof JLabel) {
                        comp.setBackground(cellColor);
                    }
                }
            }
        }
    }

    /**
     * The image must come back as an XappSwingImage; any failure is printed and leaves the
     * previous image in place, and the factory's background handling runs either way.
     */
    public void setBackground(Container container, XmlElement xData) {
        String data = xData.getAttributeValueByName("background");
        if (data != null && data.length() > 0) {
            try {
		background= ((XappSwingImage) XappRootApplication.getComponentFactory().getImage(data)).getImage(); 
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        XappRootApplication.getComponentFactory().setBackground(this, xData);
    }

    /**
     * Replaces the tile image used by _paint; null returns to normal painting.
     */
    public void setBackgroundImage(Image img) {
        background = img;
    }

    /**
     * The adapter runs first, then source and name attributes apply, then each child: _metaData
     * replaces the metadata and reruns its script, a name found by getElement sets that field, and
     * other names overwrite the first value of a matching metadata child. A child user holding bob
     * sets field user to bob; unknown names are ignored.
     */
    public void setData(XmlElement data) {
        if (hasAdapter()) {
            data = adapter.transformToFormData(data);
        }
        String source = data.getAttributeValueByName("source");
        if (source != null) setFormSource(source);
        String name = data.getAttributeValueByName("name");
        if (name != null) setName(name);
        for (int loop = 0; loop < data.getElementCount(); loop++) {
            XmlElement element = data.getElementByIndex(loop);
            XappComponent component = getElement(element.getName());
            if (element.getName().equals("_metaData")) {
                setMetaData(element);
            } else if (component != null) {
                if (component instanceof XappField) ((XappField) component).setData(element.getValue());
            } else if (metaData != null) {
                XmlElement metaElement = metaData.getElementByName(element.getName());
                if (metaElement != null) {
                    metaElement.setValue(element.getValue(), 0);        
                }
            }
        }
    }

    /**
     * Only sets this pane's foreground; children keep theirs.
     */
    public void setForeground(Color color) {
        super.setForeground(color);
        if (getComponentCount() == 0) return;
    }

    /**
     * Propagates recursively to nested forms in childTables, so their sends reach the same
     * receiver.
     */
    public void addReceiver(XappReceiver receiver) {
        this.receiver = receiver;
        for (int loop = 0; loop < childTables.size(); loop++) {
            XSwingForm form = (XSwingForm) childTables.elementAt(loop);
            form.addReceiver(receiver);
        }
    }

    /**
     * Clears this form's receiver whatever object is passed; nested forms keep theirs.
     */
    public void removeReceiver(XappReceiver receiver) {
        this.receiver = null;
    }

    /**
     * Data without a name makes this form fire as a whole; named data is prefixed with this form's
     * name, so address inside order becomes order.address, then passes through the adapter and is
     * forwarded. Always returns -1.
     */
    public long receiveXappData(XmlElement data) {
        String sourceName = data.getAttributeValueByName("name");
        if (sourceName == null || sourceName.length() == 0) {
            fire();
        } else {
            data.setAttributeValue("name", getName() + "." + data.getAttributeValueByName("name"));
            if (hasAdapter()) {
                data = adapter.transformFromFormData(data);
            }
            if (receiver != null) receiver.receiveXappData(data);
        }
        return -1;
    }

    /**
     * Lets change events from components such as sliders take the action route with the command
     * "changed".
     */
    public void stateChanged(ChangeEvent e) {
        ActionEvent event = new ActionEvent(e.getSource(), 0, "changed");
        actionPerformed(event);
    }

    /**
     * Applied recursively to nested forms held in elements.
     */
    public void setTarget(Object target) {
        this.target = target;
        for (int loop = 0; loop < elements.size(); loop++) {
            Object src = elements.elementAt(loop);
            if (src instanceof XSwingForm) {
                ((XSwingForm) src).setTarget(target);
            }
        }
    }

    public Object getTarget() {
        return target;
    }

    /**
     * Changes each element but not the form's own enabled flag; nested forms are Components, so
     * the first branch reaches them and they recurse through this override.
     */
    public void setEnabled(boolean state) {
        for (int loop = 0; loop < elements.size(); loop++) {
            if (elements.elementAt(loop) instanceof Component) {
                ((Component) elements.elementAt(loop)).setEnabled(state);
            } else if (elements.elementAt(loop) instanceof XSwingForm) {
                ((XSwingForm) elements.elementAt(loop)).setEnabled(state);
            }
        }
    }

    public void setAdapter(XFormAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * If this form has an adapter, return true.
     */

    public boolean hasAdapter() {
        if (adapter == null) return false;
        return true;
    }

    /**
     * Return the form adapter associated with this form
     */

    public XFormAdapter getAdapter() {
        return adapter;
    }

    public String toString() {
        return "XForm " + getName();
    }

    public String getValue() {
        return null;
    }

    public void refresh() {
        doLayout();
    }

    public void addActionListener(ActionListener actionListener) {
    }

    public void setTip(String text) {
        setToolTipText(text);
    }

    public XmlElement getMetaData() {
        return metaData;
    }

    /**
     * Each call replaces the script state built from the previous metadata.
     */
    public void setMetaData(XmlElement metaData) {
        this.metaData = metaData;
        initialiseJavascript();
    }

    
    /**
     * While a snapshot is pending, drawing goes into the off-screen buffer, which postPaint copies
     * onto the given graphics; only the buffer graphics created here is disposed.
     */
    public void paint(Graphics grfx) {
        if (!waitingForSnapshot) _paint(grfx); else {
            Graphics original = grfx;
            grfx = prePaint(grfx, getWidth(), getHeight());
            _paint(grfx);
            postPaint(this);
            if (grfx != original) grfx.dispose();
        }
    }

    /**
     * Volatile because getSnapshot polls it while painting may run on another thread; set by
     * getSnapshot and cleared by postPaint.
     */
    private volatile boolean waitingForSnapshot = false;
    /**
     * Graphics passed to the paint that fills the buffer, so postPaint can copy the buffer onto
     * it.
     */
    private Graphics heldGraphics;
    /**
     * Off-screen buffer returned by getSnapshot.
     */
    private BufferedImage renderedImage;

    /**
     * While a snapshot is pending, stores the caller's graphics and returns graphics for the
     * buffer; otherwise returns the argument unchanged.
     */
    public Graphics prePaint(Graphics grfx, int width, int height) {
        if (waitingForSnapshot) {
            heldGraphics = grfx;
            if (renderedImage == null || renderedImage.getWidth() != width || renderedImage.getHeight() != height) {
                // Created at the snapshot's size and reused while the form keeps that size.
                renderedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            }
            grfx = renderedImage.getGraphics();
        }
        return grfx;
    }

    /**
     * Copies the buffer to the held graphics at the origin and clears the pending flag, ending the
     * wait in getSnapshot.
     */
    public void postPaint(ImageObserver observer) {
        if (waitingForSnapshot && renderedImage != null) {
            heldGraphics.drawImage(renderedImage, 0, 0, observer);
            waitingForSnapshot = false;
        }
    }

    /**
     * The nested paint passes through prePaint and postPaint, which fill renderedImage and
     * normally clear the flag before the loop starts; otherwise it waits up to 100 sleeps of 100
     * ms, about ten seconds. It returns renderedImage, not the scratch image, and null for a form
     * with zero width or height.
     */
    public Image getSnapshot() {
        waitingForSnapshot = true;
        int count = 0;
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) { waitingForSnapshot = false; return null; }
        BufferedImage image;
        image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics imageGraphics = image.getGraphics();
        paint(imageGraphics);
        imageGraphics.dispose();
        while (waitingForSnapshot && count < 100) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                
            }
            count++;
        }
        return renderedImage;
    }
    
}
