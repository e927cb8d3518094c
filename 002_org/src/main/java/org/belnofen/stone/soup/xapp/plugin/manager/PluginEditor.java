package org.belnofen.stone.soup.xapp.plugin.manager;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JFrame;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.containers.XappFrame;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;

/**
 * An abstract class dealing with the generic parts of a plugin editor
 */
public abstract class PluginEditor implements XappReceiver
{
    private Hashtable frames;
    private XappPlugin plugin;
    private Hashtable forms;

    /**
     * Creates an editor for the given plugin
     *
     * @param formsElement An xml element representing a collection of sub definitions the editors can use
     * @param plugin The plugin being edited
     */
    public PluginEditor(XmlElement formsElement, XappPlugin plugin)
    {
        // Form definitions are keyed by their "name" attribute. If two share a name, the later one
        // replaces the earlier.
        frames = new Hashtable();
        this.plugin = plugin;
        forms = new Hashtable();
        for (int loop = 0; loop < formsElement.getElementCount(); loop++)
        {
            XmlElement element = formsElement.getElementByIndex(loop);
            forms.put(element.getAttributeValueByName("name"), element);
        }
    }

    /**
     * Gets the definition for the named form
     *
     * @param formName The name to get
     * @return A copy of the named definition
     */
    public XmlElement getFormDefinition(String formName)
    {
        // Returns a clone so callers can change the definition without altering the stored one.
        return XmlCloner.getClone((XmlElement)forms.get(formName));
    }

    /**
     * Gets the named form built from the supplied sub definition
     *
     * @param formName The sub definition to use
     * @return The required form
     */
    public XForm getForm(String formName)
    {
        return XappRootApplication.getComponentFactory().buildForm(getFormDefinition(formName));
    }

    /**
     * Places the supplied form in a frame, shows it and listens to it
     *
     * @param form The form to show
     */
    public void showForm(XForm form)
    {
        // One frame is kept per form name and reused on later calls, with the new form put in
        // place of the old one.
        XappFrame frame = (XappFrame)frames.get(form.getName());
        if (frame == null)
        {
            frame = XappRootApplication.getComponentFactory().buildFrame();
            frames.put(form.getName(), frame);
        }
        frame.setComponent(form);
        frame.show();
        form.addReceiver(this);
    }

    /**
     * Hides a form already being displayed
     *
     * @param formName The form to hide
     */
    public void hideForm(String formName)
    {
        XappFrame frame = (XappFrame)frames.get(formName);
        if (frame != null)
        {
            frame.hide();
        }
    }

    /**
     * Gets the data from the displayed form
     *
     * @param formName The form to process
     * @return An element containing the data, modified according to the form
     */
    public XmlElement getFormData(String formName)
    {
        // This relies on the frame being a JFrame whose first content component is the form. It
        // returns null if no form of that name has ever been shown.
        JFrame frame = (JFrame)frames.get(formName);
        if (frame != null)
        {
            XForm form = (XForm)frame.getContentPane().getComponent(0);
            return form.getData();
        }
        return null;
    }

    /**
     * The plugin being edited
     *
     * @return The plugin
     */
    public XappPlugin getPlugin()
    {
        return plugin;
    }

    /**
     * Saves the new plugin definition to its current location
     */
    public void save()
    {
        // After writing the file, the plugin is removed and loaded again from that file. The
        // plugin field then refers to the reloaded instance, not the one passed to the
        // constructor.
        FileHelper.buildFile(plugin.getPluginFileName(), plugin.getDefinition().toXml(), true, "Changed at "+new Date().toString());
        XappRootApplication.removePlugin(plugin);
        plugin = XappRootApplication.loadPlugin(new File(plugin.getPluginFileName()));
    }

    /**
     * Asks for a new file name and saves the plugin definition there
     */
    public void saveAs()
    {
        // Only the base file name is offered as the default. If the dialog returns null, the file
        // name and plugin stay unchanged.
        String fileName = new File(plugin.getPluginFileName()).getName();
        String newFile = XappRootApplication.getComponentFactory().buildFileBrowser(" plugin", "Xapp Plugin", "plugin").getSaveAsFile(fileName);
        if (newFile != null)
        {
            plugin.setPluginFileName(newFile);
            save();
        }
    }
}
