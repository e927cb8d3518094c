/*
 * Edits a process plugin definition: the top form shows the plugin alias plus one button sub-form
 * for each action under plugin/actions. receiveXappData dispatches form commands by splitting the
 * command name on '.': two parts mean "actionName.edit" or "actionName.delete", one part is a
 * plain command, and three parts such as "event.2.x" remove an entry by index. At most one
 * ProcessPluginActionEditor is active at a time; it is created by edit or addAction and cleared by
 * updateAction or cancelActionUpdate.
 */
package org.belnofen.stone.soup.xapp.plugin.process;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.form.XFormHelper;
import org.belnofen.stone.soup.xapp.plugin.manager.PluginEditor;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class ProcessPluginEditor extends PluginEditor {

    /**
     * Null outside an action edit; the commands that pass through to it need a prior edit or
     * addAction.
     */
    private ProcessPluginActionEditor   actionEditor;
    private XForm                       topForm;

    public ProcessPluginEditor(XmlElement xForms, XappPlugin plugin) {
        super(xForms, plugin);
        // topForm is still null on this first call, so showForm skips setName.
        showForm();
    }

    public long receiveXappData(XmlElement data) {
        if (data.getName().equals("action")) {
            // The command is the name of the first child of the action element. The method returns
            // -1 on every path.
            String           actionName = data.getElementByIndex(0).getName();

System.out.println(actionName);
            // e.g. "deploy.edit" splits into two parts, and "preAction.1.remove" into three, where
            // part 1 is parsed as the index and part 2 is not checked.
            String[]        parts = StringArrayHelper.parseFields(actionName, '.');
            if (parts.length == 2) {
                if (parts[1].equals("edit")) {
                    actionEditor = new ProcessPluginActionEditor(this, getActionForName(parts[0]));
                    actionEditor.showForm();
                }
                else if (parts[1].equals("delete")) {
                    deleteAction(getActionForName(parts[0]));
                    showForm();
                }
            }
            else if (parts.length == 1) {
                if (parts[0].equals("addAction")) {
                    // The lookup uses the name "addAction"; when no action has that name the
                    // result is null, and the action editor creates a new placeholder.
                    actionEditor = new ProcessPluginActionEditor(this, getActionForName(parts[0]));
                    actionEditor.showForm();
                }
                else if (parts[0].equals("updateAction")) {
                    if (actionEditor.isNew()) {
                        // The new action is inserted before update, and update then fills that
                        // same element in place within the definition.
                        addAction(actionEditor.getAction());
                    }
                    actionEditor.update();
                    actionEditor.dispose();
                    actionEditor = null;
                    showForm();
                }
                else if (parts[0].equals("cancelActionUpdate")) {
                    // The top form is not rebuilt here, so any action-editor changes already
                    // written by add/remove calls stay in the definition.
                    hideForm("actionForm");
                    actionEditor.dispose();
                    actionEditor = null;
                }
                else if (parts[0].equals("addPreAction")) {
                    actionEditor.addPreAction();
                }
                else if (parts[0].equals("addPostAction")) {
                    actionEditor.addPostAction();
                }
                else if (parts[0].equals("addEvent")) {
                    actionEditor.addEvent();
                }
                else if (parts[0].equals("save")) {
                    setName();
                    save();
                }
                else if (parts[0].equals("saveAs")) {
                    setName();
                    saveAs();
                }
            }
            else if (parts.length == 3) {
                if (parts[0].equals("preAction")) {
                    actionEditor.removePreAction(Integer.parseInt(parts[1]));
                }
                else if (parts[0].equals("postAction")) {
                    actionEditor.removePostAction(Integer.parseInt(parts[1]));
                }
                else if (parts[0].equals("event")) {
                    actionEditor.removeEvent(Integer.parseInt(parts[1]));
                }
            }
        }
        return -1;
    }
    
    /**
     * setName runs first so an alias typed into the old top form is kept when the form is rebuilt.
     */
    public void showForm() {
        if (topForm != null) {
            setName();
        }
        XmlPathSearch      search      = new XmlPathSearch(getPlugin().getDefinition());

        topForm = getForm("topForm");
        XmlElement      data  = XFormHelper.createDataForForm();
        XFormHelper.addValueToFormData(data, "alias", getPlugin().getAlias());
        topForm.setData(data);

        XmlElement      xActionsForm = new XmlElement("form");
        xActionsForm.addAttribute("cellPadding", "4");
        xActionsForm.addAttribute("rowPadding", "2");
        
        XmlElement      actions = search.findElement("plugin/actions");
        if (actions != null) {
	        // Form definitions must all be added before buildForm, while their data can only be
	        // set on the built form, hence two passes.
	        for (int loop = 0; loop < actions.getElementCount(); loop++) {
	            XFormHelper.addFormToForm(xActionsForm, buildActionButtonForm(actions.getElementByIndex(loop)));
	        }
        }
        
        XForm     actionsForm = XappRootApplication.getComponentFactory().buildForm(xActionsForm);
        
        if (actions != null) {
	        for (int loop = 0; loop < actions.getElementCount(); loop++) {
	            setActionButtonForm(actionsForm, actions.getElementByIndex(loop));
	        }
        }

        topForm.add("actions", actionsForm);
        showForm("Plugin Editor", topForm);
    }

    private XmlElement buildActionButtonForm(XmlElement action) {
        // The shared actionButtonForm definition is renamed to the action's data name, which is
        // the prefix of the field key set in setActionButtonForm.
        XmlElement    actionForm = getFormDefinition("actionButtonForm");
        
        actionForm.setAttributeValue("name", action.getAttributeValueByName("name"));
        return actionForm;
    }
    
    private void setActionButtonForm(XForm form, XmlElement action) {
        XmlElement      data = XFormHelper.createDataForForm();

        // The key is "<name>.title", e.g. action name "deploy" fills field "deploy.title" with the
        // action's display title.
        XFormHelper.addValueToFormData(data, action.getAttributeValueByName("name") + ".title", action.getAttributeValueByName("title"));
        form.setData(data);
}
        

    private void addAction(XmlElement action) {
        XmlPathSearch     search = new XmlPathSearch(getPlugin().getDefinition());
        XmlElement        xActions = search.findElement("plugin/actions");
        
        if (xActions == null) {
            // With no actions element yet, one is added directly under the definition root.
            xActions = getPlugin().getDefinition().addChild("actions");
        }
        xActions.addChild(action);
    }

    private void deleteAction(XmlElement action) {
        XmlPathSearch     search = new XmlPathSearch(getPlugin().getDefinition());
        search.findElement("plugin/actions").removeChild(action);
    }

    private XmlElement getActionForName(String actionName) {
        XmlPathSearch     search = new XmlPathSearch(getPlugin().getDefinition());
        // The name is put straight into the path predicate; names come from titleToDataName in the
        // action editor.
        return search.findElement("plugin/actions/action[@name='" + actionName + "']" );
    }

    private void setName() {
        getPlugin().getDefinition().setAttributeValue("name", topForm.getData().getElementByName("alias").getValue());
    }
}
