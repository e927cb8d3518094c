/*
 * Lets the user edit one plugin action, held as an XML element, through a generated form. showForm
 * renders the action into form XML using the filler and template, parses it, builds the form and
 * hands it to the parent editor to display. update copies the form's values back into the same
 * action element, then rebuilds the form. Each add and remove method calls update first, so typed
 * values are kept, changes one child list of the action, then shows the form again.
 */
package org.belnofen.stone.soup.xapp.plugin.process;

import org.belnofen.stone.soup.javahelper.JavaNameHelper;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParser;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class ProcessPluginActionEditor {

    private ProcessPluginEditor editor;
    /**
     * Shared with the parent editor: a looked-up action belongs to the plugin definition, and a
     * new one is added to it by the parent before update runs.
     */
    private XmlElement action;
    /**
     * Set only by showForm, so showForm must run before update or any add/remove method reads the
     * form data.
     */
    private XForm       actionForm;
    /**
     * True only when the constructor had to create a placeholder; the parent uses it to decide
     * whether to insert the action into the definition.
     */
    private boolean     newAction = false;

    public ProcessPluginActionEditor(ProcessPluginEditor editor, XmlElement action) {
        this.editor = editor;
        // A null action means "create a new one"; the placeholder gets title, name and type
        // attributes so the filler's getters have values to show.
        if (action == null) {
            action = new XmlElement("action");
            action.addAttribute("title", "no title");
            action.addAttribute("name", "no name");
            action.addAttribute("type", "no type");
            newAction = true;
        }
        this.action = action;
    }

    public XmlElement getAction() {
        return action;
    }

    public boolean isNew() {
        return newAction;
    }

    public void showForm() {
        StringBuffer                formDefinition = new StringBuffer();
        ProcessPluginFormFiller     filler         = new ProcessPluginFormFiller(action);
        ProcessPluginFormTemplate   template       = new ProcessPluginFormTemplate(filler);
        XmlElement                  xFormDefinition;
        
        // The template pulls values from the filler and returns the form XML in chunks; they are
        // joined until the template reports it is finished.
        while (!template.isFinished()) {
            formDefinition.append(template.process());
        }

        // A parse or build failure goes to displayException, and actionForm keeps whatever form it
        // held before.
        try {
            XmlParser         parser = new XmlParser();
            xFormDefinition = parser.parseElement(formDefinition.toString());
            actionForm     = XappRootApplication.getComponentFactory().buildForm(xFormDefinition);
            editor.showForm("Plugin Action Editor", actionForm);
        } catch (Exception e) {
            XappRootApplication.displayException(e);
        }
    }
    
    public void update() {
        XmlElement      actionData = actionForm.getData();
        XmlPathSearch    search     = new XmlPathSearch(actionData);
        // The form field "name" holds the display title; it is stored unchanged as the title
        // attribute, and its titleToDataName form becomes the name attribute that the parent uses
        // to find actions and to name their buttons.
        String          title      = actionData.getElementByName("name").getValue();

        action.setAttributeValue("title", title);
        title = JavaNameHelper.titleToDataName(title);
        action.setAttributeValue("name", title);

        String  type = actionData.getElementByName("type").getValue();
        String  target = actionData.getElementByName("target").getValue();
        action.setAttributeValue("type", type);
        // A telnet target is split at its first colon, e.g. "srv:2323" gives host "srv" and port
        // "2323", while "srv" alone keeps port "23"; for "a:b:c" the port becomes "b:c".
        if (type.equals("telnet")) {
            String host = target;
            String port = "23";
            if (target.indexOf(":") != -1) {
                host = target.substring(0, target.indexOf(":"));
                port = target.substring(target.indexOf(":") + 1);
            }
            // The telnet, host and port children are created first so that the getElementByName
            // chains below never meet a missing element.
            if (action.getElementByName("telnet") == null) {
                XmlElement xHost = action.addChild("telnet");
                xHost.addChild("host").addValue(".");
                xHost.addChild("port").addValue("23");
            }
            action.getElementByName("telnet").getElementByName("host").setValue(host);
            action.getElementByName("telnet").getElementByName("port").setValue(port);
        } else if (type.equals("local")) {
            if (action.getElementByName("local") == null) {
                action.addChild("local").addChild("workingDirectory").addValue(".");
            }
            action.getElementByName("local").getElementByName("workingDirectory").setValue(target);
        }
    
        XmlElement      spreadsheet = action.getElementByName("spreadsheet");
        // The spreadsheet child is created if missing so the setValue call below always has a
        // target.
        if (spreadsheet == null) {
            spreadsheet = action.addChild("spreadsheet");
        }
        action.getElementByName("spreadsheet").setValue(actionData.getElementByName("spreadsheet").getValue(), 0);
    
        String      script  = actionData.getElementByName("script").getValue();
        XmlElement  xScript = action.getElementByName("script");
        // A non-empty script replaces all existing content of the script element, while an empty
        // script removes the element entirely.
        if (script.length() > 0) {
            if (xScript == null){
                xScript = action.addChild("script");
                xScript.addAttribute("isTemplate", "false");
            }
            while (xScript.getElementCount() > 0) {
                xScript.removeData(0);
            }
            xScript.addValue(script);
            // dataSource is written only for template scripts; for a non-template script any
            // existing dataSource attribute is left as it was.
            if (actionData.getElementByName("isTemplate").getValue().equals("true")) {
                xScript.setAttributeValue("isTemplate", "true");
                if (xScript.getAttributeValueByName("dataSource") == null) {
                    xScript.addAttribute("dataSource", actionData.getElementByName("dataSource").getValue());
                }
                else {
                    xScript.setAttributeValue("dataSource", actionData.getElementByName("dataSource").getValue());
                }
            }
            else
                xScript.setAttributeValue("isTemplate", "false");
        }
        else if (xScript != null) {
            action.removeChild(xScript);
        }

        XmlElement      preActions = action.getElementByName("preActions");
        XmlElement      preAction;
        if (preActions != null) {
            // Form fields are named by position, so "preAction.0.value" maps to the first child,
            // matching the indexes the filler wrote when the form was built.
            for (int loop = 0; loop < preActions.getElementCount(); loop++) {
                preAction = preActions.getElementByIndex(loop);
                preAction.setValue(actionData.getElementByName("preAction." + loop + ".value").getValue(), 0);
            }
        }

        XmlElement      postActions = action.getElementByName("postActions");
        XmlElement      postAction;
        if (postActions != null) {
            for (int loop = 0; loop < postActions.getElementCount(); loop++) {
                postAction = postActions.getElementByIndex(loop);
                postAction.setValue(actionData.getElementByName("postAction." + loop + ".value").getValue(), 0);
            }
        }

        XmlElement      events = action.getElementByName("events");
        XmlElement      event;
        if (events != null) {
            for (int loop = 0; loop < events.getElementCount(); loop++) {
                event = events.getElementByIndex(loop);
                // Event fields are found by path under data/data, unlike the pre- and post-action
                // fields, which are looked up by name directly.
                event.setValue(search.findElement("data/data/event." + loop + ".regExp").getValue(), 0);
                event.setAttributeValue("message", search.findElement("data/data/event." + loop + ".message").getValue());
                event.setAttributeValue("type", search.findElement("data/data/event." + loop + ".type").getValue());
            }
        }
        
        // Rebuilding the form right away makes it show the normalised values, such as the split
        // telnet target joined again as "host:port".
        showForm();
    }

    public void dispose() {
        editor.hideForm("processPluginActionForm");
    }
    
    /**
     * The new empty action child gets index equal to the old count, e.g. two existing pre-actions
     * give the new row "preAction.2.value".
     */
    public void addPreAction() {
        update();
        if (action.getElementByName("preActions") == null) {
            action.addChild("preActions");
        }
        action.getElementByName("preActions").addChild("action");
        showForm();
    }
    
    public void addPostAction() {
        update();
        if (action.getElementByName("postActions") == null) {
            action.addChild("postActions");
        }
        action.getElementByName("postActions").addChild("action");
        showForm();
    }
    
    /**
     * New events get an empty message and type "info", so the filler's getters return values for
     * the new row.
     */
    public void addEvent() {
        update();
        if (action.getElementByName("events") == null) {
            action.addChild("events");
        }
        XmlElement     event = action.getElementByName("events").addChild("event");
        event.addAttribute("message", "");
        event.addAttribute("type", "info");
        showForm();
    }
    
    /**
     * update runs before the removal so form rows still line up by index with the children; a
     * preActions element must already exist.
     */
    public void removePreAction(int preActionIndex) {
        update();
        XmlElement      preAction = action.getElementByName("preActions").getElementByIndex(preActionIndex);
        action.getElementByName("preActions").removeChild(preAction);
        showForm();
    }
    
    public void removePostAction(int postActionIndex) {
        update();
        XmlElement      postAction = action.getElementByName("postActions").getElementByIndex(postActionIndex);
        action.getElementByName("postActions").removeChild(postAction);
        showForm();
    }
    
    public void removeEvent(int eventIndex) {
        update();
        XmlElement      event = action.getElementByName("events").getElementByIndex(eventIndex);
        action.getElementByName("events").removeChild(event);
        showForm();
    }
    
}
