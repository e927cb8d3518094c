/*
 * Edits a single action element in place through a generated form. showForm turns the element into
 * form XML through ProcessPluginFormFiller and ProcessPluginFormTemplate, parses it and hands the
 * built form to the owning editor. update copies the form data back into the element and then
 * redraws the form. Every add and remove method calls update first so that unsaved edits survive,
 * then changes the element's structure and redraws. A null element starts a new action with
 * placeholder attributes.
 */
package org.belnofen.stone.soup.xapp.plugin.process;

import org.belnofen.stone.soup.javahelper.JavaNameHelper;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParser;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class ProcessPluginActionEditor
{
	private ProcessPluginEditor editor;
	private XmlElement action;
	private XForm actionForm;
	/**
	 * True only when the constructor built a placeholder element; nothing resets it.
	 */
	private boolean newAction = false;

	public ProcessPluginActionEditor(ProcessPluginEditor editor, XmlElement action)
	{
		this.editor = editor;
		if (action == null)
		{
			action = new XmlElement("action");
			action.addAttribute("title", "no title");
			action.addAttribute("name", "no name");
			action.addAttribute("type", "no type");
			newAction = true;
		}
		this.action = action;
	}

	// ==========================================================================================

	public XmlElement getAction()
	{
		return action;
	}

	// ==========================================================================================

	public boolean isNew()
	{
		return newAction;
	}

	// ==========================================================================================

	public void showForm()
	{
		StringBuffer formDefinition = new StringBuffer();

		ProcessPluginFormFiller filler = new ProcessPluginFormFiller(action);
		ProcessPluginFormTemplate template = new ProcessPluginFormTemplate(filler);
		// The template returns the form text in pieces until it reports that it is finished.
		while (template.isFinished() == false)
		{
			formDefinition.append(template.process());
		}

		try
		{
			XmlParser parser = new XmlParser();
			XmlElement xFormDefinition = parser.parseElement(formDefinition.toString());
			// Kept so that update can read the form data back, which means showForm must have run
			// before update.
			actionForm = XappRootApplication.getComponentFactory().buildForm(xFormDefinition);
			editor.showForm(actionForm);
		}
		catch (Exception e)
		{
			// Parse and build errors are displayed, and actionForm keeps its previous form.
			XappRootApplication.displayException(e);
		}
	}

	// ==========================================================================================

	public void update()
	{
		XmlElement actionData = actionForm.getData();
		XmlPathSearch search = new XmlPathSearch(actionData);

		// The form's "name" field becomes the title. The name attribute is derived from it by
		// titleToDataName, and that name is what ProcessPlugin looks up and puts into its
		// "processAction <name>" commands.
		String title = actionData.getElementByName("name").getValue();
		action.setAttributeValue("title", title);

		title = JavaNameHelper.titleToDataName(title);
		action.setAttributeValue("name", title);

		String type = actionData.getElementByName("type").getValue();
		action.setAttributeValue("type", type);

		String target = actionData.getElementByName("target").getValue();
		// The target is split at its first colon: "server:2323" gives host "server" and port
		// "2323", while a target with no colon keeps port "23".
		if (type.equals("telnet"))
		{
			String host = target;
			String port = "23";
			if (target.indexOf(":") != -1)
			{
				host = target.substring(0, target.indexOf(":"));
				port = target.substring(target.indexOf(":") + 1);
			}
			// When missing, the telnet element is created with placeholder values, which are
			// overwritten straight away.
			if (action.getElementByName("telnet") == null)
			{
				XmlElement xTelnet = action.addChild("telnet");
				xTelnet.addChild("host").addValue(".");
				xTelnet.addChild("port").addValue("23");
			}
			action.getElementByName("telnet").getElementByName("host").setValue(host);
			action.getElementByName("telnet").getElementByName("port").setValue(port);
		}
		else if (type.equals("local"))
		{
			// For a local action the target is the working directory.
			if (action.getElementByName("local") == null)
			{
				action.addChild("local").addChild("workingDirectory").addValue(".");
			}
			action.getElementByName("local").getElementByName("workingDirectory").setValue(target);
		}

		// The spreadsheet element is always present after an update; an empty value here turns
		// timing off in ProcessPlugin.
		XmlElement spreadsheet = action.getElementByName("spreadsheet");
		if (spreadsheet == null)
		{
			spreadsheet = action.addChild("spreadsheet");
		}
		action.getElementByName("spreadsheet").setValue(actionData.getElementByName("spreadsheet").getValue(), 0);

		String script = actionData.getElementByName("script").getValue();
		XmlElement xScript = action.getElementByName("script");
		// A non-empty script replaces all existing script content. An empty script removes the
		// element, so the action then runs no script.
		if (script.length() > 0)
		{
			if (xScript == null)
			{
				xScript = action.addChild("script");
				xScript.addAttribute("isTemplate", "false");
			}
			while (xScript.getElementCount() > 0)
			{
				xScript.removeData(0);
			}

			xScript.addValue(script);

			if (actionData.getElementByName("isTemplate").getValue().equals("true"))
			{
				xScript.setAttributeValue("isTemplate", "true");
				// The dataSource attribute is written only for templates, so turning off
				// isTemplate leaves any earlier dataSource in place.
				if (xScript.getAttributeValueByName("dataSource") == null)
				{
					xScript.addAttribute("dataSource", actionData.getElementByName("dataSource").getValue());
				}
				else
				{
					xScript.setAttributeValue("dataSource", actionData.getElementByName("dataSource").getValue());
				}
			}
			else
			{
				xScript.setAttributeValue("isTemplate", "false");
			}
		}
		else if (xScript != null)
		{
			action.removeChild(xScript);
		}

		XmlElement preActions = action.getElementByName("preActions");
		if (preActions != null)
		{
			// The form fields are read by index as "preAction.<i>.value". The count comes from the
			// element, so the form must hold one field for each existing child.
			for (int loop = 0; loop < preActions.getElementCount(); loop++)
			{
				XmlElement preAction = preActions.getElementByIndex(loop);
				preAction.setValue(actionData.getElementByName("preAction." + loop + ".value").getValue(), 0);
			}
		}
		XmlElement postActions = action.getElementByName("postActions");
		if (postActions != null)
		{
			for (int loop = 0; loop < postActions.getElementCount(); loop++)
			{
				XmlElement postAction = postActions.getElementByIndex(loop);
				postAction.setValue(actionData.getElementByName("postAction." + loop + ".value").getValue(), 0);
			}
		}

		XmlElement events = action.getElementByName("events");
		if (events != null)
		{
			for (int loop = 0; loop < events.getElementCount(); loop++)
			{
				XmlElement event = events.getElementByIndex(loop);
				// Unlike the other fields, event fields are found by the path
				// "data/data/event.<i>.…" inside the form data.
				event.setValue(search.findElement("data/data/event." + loop + ".regExp").getValue(), 0);
				event.setAttributeValue("message", search.findElement("data/data/event." + loop + ".message").getValue());
				event.setAttributeValue("type", search.findElement("data/data/event." + loop + ".type").getValue());

			}
		}
		// Redraws the form so it shows the stored values, such as the name after conversion.
		showForm();
	}

	// ==========================================================================================

	public void dispose()
	{
		editor.hideForm("processPluginActionForm");
	}

	// ==========================================================================================

	public void addPreAction()
	{
		// update runs first so that pending edits are kept; because update also calls showForm,
		// the form is rendered twice.
		update();
		if (action.getElementByName("preActions") == null)
		{
			action.addChild("preActions");
		}
		action.getElementByName("preActions").addChild("action");
		showForm();
	}

	// ==========================================================================================

	public void addPostAction()
	{
		update();
		if (action.getElementByName("postActions") == null)
		{
			action.addChild("postActions");
		}
		action.getElementByName("postActions").addChild("action");
		showForm();
	}

	// ==========================================================================================

	public void addEvent()
	{
		update();
		if (action.getElementByName("events") == null)
		{
			action.addChild("events");
		}
		XmlElement event = action.getElementByName("events").addChild("event");
		event.addAttribute("message", "");
		// A new event starts with an empty message and the type "info".
		event.addAttribute("type", "info");
		showForm();
	}

	// ==========================================================================================

	public void removePreAction(int preActionIndex)
	{
		update();
		// The index follows the current child order, which matches the form fields because update
		// has just run.
		XmlElement preAction = action.getElementByName("preActions").getElementByIndex(preActionIndex);
		action.getElementByName("preActions").removeChild(preAction);
		showForm();
	}

	// ==========================================================================================

	public void removePostAction(int postActionIndex)
	{
		update();
		XmlElement postAction = action.getElementByName("postActions").getElementByIndex(postActionIndex);
		action.getElementByName("postActions").removeChild(postAction);
		showForm();
	}

	// ==========================================================================================

	public void removeEvent(int eventIndex)
	{
		update();
		XmlElement event = action.getElementByName("events").getElementByIndex(eventIndex);
		action.getElementByName("events").removeChild(event);
		showForm();
	}
}
