/*
 * Top-level editor for a process plugin's XML definition: it shows a form with the plugin alias
 * and one button sub-form per action under plugin/actions, and it routes button presses arriving
 * in receiveXappData. Editing an action is delegated to one ProcessPluginActionEditor at a time.
 * It is held in actionEditor from an edit or addAction press until updateAction or
 * cancelActionUpdate clears it. The add and remove presses for pre-actions, post-actions and
 * events forward to that editor, so they need it to be set. Saving first copies the alias field
 * into the definition's name attribute.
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

public class ProcessPluginEditor extends PluginEditor
{ 
  private ProcessPluginActionEditor actionEditor;
  private XForm topForm;

  public ProcessPluginEditor(XmlElement root,XappPlugin plugin)
  {
    super(root,plugin);
    showForm();
  }

  /**
   * The first child's name encodes the press, split on dots. Two parts are '<action name>.edit' or
   * '<action name>.delete'; one part is a command; three parts are a row removal whose middle part
   * is the row index, so 'event.1.x' removes the second event. The method returns -1 in every
   * case.
   */
  public long receiveXappData(XmlElement data)
  {
    if (data.getName().equals("action"))
    {
      String actionName = data.getElementByIndex(0).getName();
      System.out.println(actionName);
      String []name = StringArrayHelper.parseFields(actionName,'.');
      if (name.length == 2)
      {
        if (name[1].equals("edit"))
        {
          actionEditor = new ProcessPluginActionEditor(this,getActionForName(name[0]));
          actionEditor.showForm();
        }
        else
        if (name[1].equals("delete"))
        {
          deleteAction(getActionForName(name[0]));
          showForm();
        }
      }
      else
      if (name.length == 1)
      {
        if (name[0].equals("addAction"))
        {
          // Looks up an action named 'addAction'. When none exists this passes null, which makes
          // the action editor create a new detached action.
          actionEditor = new ProcessPluginActionEditor(this,getActionForName(name[0]));
          actionEditor.showForm();
        }
        else
        if (name[0].equals("updateAction"))
        {
          // A new action is appended to plugin/actions before update fills it in, so once
          // confirmed it is stored in the definition.
          if (actionEditor.isNew())
            addAction(actionEditor.getAction());
          actionEditor.update();
          actionEditor.dispose();
          actionEditor = null;
          showForm();
        }
        else
        if (name[0].equals("cancelActionUpdate"))
        {
          hideForm("processPluginActionForm");
          actionEditor.dispose();
          actionEditor = null;
        }
        else
        if (name[0].equals("addPreAction"))
          actionEditor.addPreAction();
        else
        if (name[0].equals("addPostAction"))
          actionEditor.addPostAction();
        else
        if (name[0].equals("addEvent"))
          actionEditor.addEvent();
        else
        if (name[0].equals("save"))
        {
          setName();
          save();
        }
        else
        if (name[0].equals("saveAs"))
        {
          setName();
          saveAs();
        }
      }
      else
      if (name.length == 3)
      {
        if (name[0].equals("preAction"))
          actionEditor.removePreAction(Integer.parseInt(name[1]));
        else
        if (name[0].equals("postAction"))
          actionEditor.removePostAction(Integer.parseInt(name[1]));
        else
        if (name[0].equals("event"))
          actionEditor.removeEvent(Integer.parseInt(name[1]));
      }
    }
    return -1;
  }
  
  /**
   * If a form was already shown, the alias field is copied into the definition first, so
   * rebuilding the form does not lose it.
   */
  public void showForm()
  {
    if (topForm != null)
      setName();
    
    XmlPathSearch pathSearch = new XmlPathSearch(getPlugin().getDefinition());
    topForm = getForm("topForm");
    XmlElement data = XFormHelper.createDataForForm();
    XFormHelper.addValueToFormData(data,"alias",getPlugin().getAlias());
    topForm.setData(data);

    XmlElement form = new XmlElement("form");
    form.addAttribute("cellPadding","4");
    form.addAttribute("rowPadding","2");
    XmlElement actions = pathSearch.findElement("plugin/actions");
    if (actions != null)
    {
      for (int i = 0;i < actions.getElementCount();i++)
      {
        XFormHelper.addFormToForm(form,buildActionButtonForm(actions.getElementByIndex(i)));
      }
    }
    // The button sub-forms are defined first and the whole form is built. Only then is each
    // button's title set, through data keyed '<name>.title'.
    XForm buttons = XappRootApplication.getComponentFactory().buildForm(form);
    
    if (actions != null)
    {
      for (int i = 0;i < actions.getElementCount();i++)
      {
        setActionButtonForm(buttons,actions.getElementByIndex(i));
      }
    }
    topForm.add("actions",buttons);
    showForm(topForm);
  }
  
  private XmlElement buildActionButtonForm(XmlElement actionMap)
  {
    XmlElement form = getFormDefinition("actionButtonForm");
    // Renaming the copied definition to the action's name attribute gives each button form its own
    // name.
    form.setAttributeValue("name",actionMap.getAttributeValueByName("name"));
    return form;
  }
  
  private void setActionButtonForm(XForm form,XmlElement data)
  {
    XmlElement xForm = XFormHelper.createDataForForm();
    XFormHelper.addValueToFormData(xForm,data.getAttributeValueByName("name")+".title",data.getAttributeValueByName("title"));
    form.setData(xForm);
  }

  private void addAction(XmlElement action)
  {
    XmlPathSearch path = new XmlPathSearch(getPlugin().getDefinition()); 
    XmlElement actions = path.findElement("plugin/actions");
    // Creates the actions container when the definition has none. deleteAction instead expects
    // that container to exist.
    if (actions == null)
      actions = getPlugin().getDefinition().addChild("actions");
    actions.addChild(action);
  }

  private void deleteAction(XmlElement action)
  {
    XmlPathSearch path = new XmlPathSearch(getPlugin().getDefinition()); 
    XmlElement actions = path.findElement("plugin/actions");
    actions.removeChild(action);
  }

  private XmlElement getActionForName(String name)
  {
    XmlPathSearch path = new XmlPathSearch(getPlugin().getDefinition()); 
    // Returns null when no action has that name attribute.
    XmlElement action = path.findElement("plugin/actions/action[@name='"+name+"']");
    return action;
  }
  
  private void setName()
  {
    getPlugin().getDefinition().setAttributeValue("name",topForm.getData().getElementByName("alias").getValue());
  }
}
