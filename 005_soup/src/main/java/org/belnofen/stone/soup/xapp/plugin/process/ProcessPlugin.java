/*
 * Runs the named process actions defined under the plugin's "actions" element, as a telnet
 * session, a local executable, an xapp script or a javascript script. The first instance
 * constructed becomes the shared singleton. Later instances add their action elements under its
 * search root, and only the singleton starts the queue thread. The public processAction posts a
 * name onto a static queue. The run loop takes names off it and calls the private processAction,
 * which runs pre-actions, builds the script, dispatches on the action type, runs post-actions and
 * may time the whole run in a spreadsheet row. Each running process is kept in a static table
 * under its action name until its process method returns.
 */
package org.belnofen.stone.soup.xapp.plugin.process;

import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.cursor.TableCursor;
import org.belnofen.stone.soup.process.interactive.script.InteractiveScriptRunner;
import org.belnofen.stone.soup.process.monitor.MonitoredProcess;
import org.belnofen.stone.soup.process.monitor.ProcessEvent;
import org.belnofen.stone.soup.process.monitor.ProcessEventTrigger;
import org.belnofen.stone.soup.process.monitor.ProcessMonitor;
import org.belnofen.stone.soup.process.monitor.exec.Executable;
import org.belnofen.stone.soup.process.monitor.telnet.Telnet;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.util.Queue;
import org.belnofen.stone.soup.util.VectorHelper;
import org.belnofen.stone.soup.xapp.XappDB;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadSheetAPI;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xapp.timing.StopWatch;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class ProcessPlugin extends XappPlugin implements ProcessMonitor, Runnable
{
	/**
	 * Set by the first constructor call and never replaced, so every later instance defers to it
	 * for action lookup and queue processing.
	 */
	private static ProcessPlugin processPluginSingleton;
	/**
	 * Action name to running process; the process methods put the entry just before starting and
	 * remove it after waiting.
	 */
	private static Hashtable processes = new Hashtable();
	/**
	 * Static, so names posted through any instance are drained by the singleton's one thread.
	 */
	private static Queue queue = new Queue();

	private XmlElement xMenu;
	/**
	 * For the singleton this search also receives the action elements of later instances, so one
	 * lookup by name covers all of them.
	 */
	private XmlPathSearch actions;
	private boolean running = true;

	public ProcessPlugin(String pluginFileName, XmlElement definition)
	{
		super(pluginFileName, definition);
		if (processPluginSingleton == null)
		{
			processPluginSingleton = this;
		}
		xMenu = XappMenuFactory.getMenuDefinition("Actions");

		XmlElement xActions = getDefinition().getElementByName("actions");
		if (xActions != null)
		{
			actions = new XmlPathSearch(xActions);
			// The singleton adopts the first actions search it sees, which covers a singleton
			// whose own definition had no actions element.
			if (processPluginSingleton.actions == null)
			{
				processPluginSingleton.actions = actions;
			}
			// Each action child becomes one menu item, titled by its title attribute and carrying
			// the command "processAction <name>".
			for (int loop = 0; loop < xActions.getElementCount(); loop++)
			{
				XmlElement action = xActions.getElementByIndex(loop);
				// The item is added directly, since addMenuItem would turn the space that the
				// "processAction <name>" command needs into '-'.
				XmlElement xItem = xMenu.addChild("item");
				xItem.addAttribute("name", action.getAttributeValueByName("title"));
				xItem.addAttribute("command", "processAction " + action.getAttributeValueByName("name"));
				// Skipped when the singleton's search is this instance's own; otherwise the
				// element is added under the singleton's root so its queue thread can find it by
				// name.
				if (processPluginSingleton.actions != actions)
				{
					processPluginSingleton.actions.getRoot().addChild(action);
				}
			}
		}
		// Only the singleton starts a thread, so exactly one thread drains the shared queue.
		if (processPluginSingleton == this)
		{
			new Thread(this, "Process Plugin Queue").start();
		}
	}

	// ==========================================================================================

	public void initialise()
	{
	}

	// ==========================================================================================

	public XmlElement getMenu()
	{
		return xMenu;
	}

	// ==========================================================================================

	public XmlElement getActions()
	{
		// Only the singleton registers the "processAction" command; other instances return the
		// definition without adding it.
		if (processPluginSingleton == this)
		{
			XmlElement xActions = XappPluginFactory.getActionsDefinition();
			XappPluginFactory.addAction(this, xActions, "processAction");
			return xActions;
		}
		return XappPluginFactory.getActionsDefinition();
	}

	// ==========================================================================================

	public boolean processAction(String[] args)
	{
		// Only args[1], the action name, is read. This returns true before the action has run, so
		// the result reports only that the name was queued.
		queue.post(args[1]);
		return true;
	}

	// ==========================================================================================

	private boolean processAction(String action)
	{
		XmlElement xAction = actions.findElement("actions/action[@name='" + action + "']");
		if (xAction == null)
		{
			XappRootApplication.displayMessage("Process Action " + action + " not found.");
			return false;
		}

		// Null when the action has no spreadsheet; every failure path below stops a non-null
		// stopwatch with false.
		StopWatch stopWatch = createStopWatch(xAction);

		// Pre-actions run synchronously on this same thread, and the first one that fails aborts
		// the action before its script.
		if (processActions(xAction.getElementByName("preActions")) == false)
		{
			if (stopWatch != null)
			{
				stopWatch.stop(false);
			}
			return false;
		}

		XmlElement xScript = xAction.getElementByName("script");
		if (xScript != null)
		{
			Vector script = null;
			if (xScript.getAttributeValueByName("isTemplate") != null && xScript.getAttributeValueByName("isTemplate").equals("true"))
			{
				String template = xScript.getValue();
				String dataSource = xScript.getAttributeValueByName("dataSource");
				// With an "xpath" data source, each mask key is fetched from XappDB as
				// "xpath.model:<key>" and substituted into the template; the result is split into
				// one script entry per line.
				if (dataSource.indexOf("xpath") == 0)
				{
					Vector list = StringGenerator.getListForMask(template);
					String[] keys = StringArrayHelper.vectorToStringArray(list);
					Hashtable data = new Hashtable();
					for (int loop = 0; loop < keys.length; loop++)
					{
						data.put(keys[loop], XappDB.findValue("xpath.model:" + keys[loop]));
					}
					String sScript = StringGenerator.generateStringWithMask(template, data);
					String[] aScript = StringArrayHelper.parseFields(sScript, '\n');
					script = StringArrayHelper.stringArrayToVector(aScript);
				}
				else
				{
					// An "interactive" data source gets the template's mask keys appended after
					// ";" separators before findList is called; any other data source is passed
					// unchanged.
					if (dataSource.indexOf("interactive") == 0)
					{
						Vector list = StringGenerator.getListForMask(template);
						String[] keys = StringArrayHelper.vectorToStringArray(list);
						dataSource+= ";" + StringArrayHelper.arrayToString( keys, ";");
					}
					Hashtable data = XappDB.findList(dataSource);
					String sScript = StringGenerator.generateStringWithMask(template, data);
					String[] aScript = StringArrayHelper.parseFields(sScript, '\n');
					script = StringArrayHelper.stringArrayToVector(aScript);
				}
			}
			else
			{
				// A non-template script is split on newlines as it stands, one entry per line.
				String sScript = xScript.getValue();
				String[] aScript = StringArrayHelper.parseFields(sScript, '\n');
				script = StringArrayHelper.stringArrayToVector(aScript);
			}

			ProcessEvent[] events = buildProcessEvents(xAction.getElementByName("events"));
			ProcessEventTrigger endTrigger = null;

			// When an end trigger is present, each process method waits for it and then stops the
			// process rather than waiting for the process to finish on its own.
			XmlElement xTrigger = xAction.getElementByName("endTrigger");
			if (xTrigger != null)
			{
				endTrigger = new ProcessEventTrigger(xTrigger.getValue(), xTrigger.getAttributeValueByName("message"));
			}

			// A type outside telnet, local, xapp and javascript runs no script, yet still goes on
			// to the post-actions and can end in success.
			if (xAction.getAttributeValueByName("type").equals("telnet"))
			{
				try
				{
					XmlElement xTelnet = xAction.getElementByName("telnet");
					String host = xTelnet.getElementByName("host").getValue();
					// The host text is resolved through XappDB.findValue, so it can name a stored
					// value rather than a literal host.
					host = XappDB.findValue(host);
					String portNumber = null;
					// Port 23 is used when there is no port element. A port value that does not
					// parse throws NumberFormatException, which the catch below reports as a
					// failure.
					int port = 23;
					if (xTelnet.getElementByName("port") != null)
					{
						portNumber = XappDB.findValue(xTelnet.getElementByName("port").getValue());
						port = Integer.parseInt(portNumber);
					}
					processTelnet(action, host, port, script, endTrigger, events);
				}
				catch (Exception e)
				{
					// In every branch a thrown exception is displayed, the stopwatch is stopped
					// with false, and the post-actions are skipped.
					e.printStackTrace();
					XappRootApplication.displayException(e);
					if (stopWatch != null)
					{
						stopWatch.stop(false);
					}
					return false;
				}
			}
			else if (xAction.getAttributeValueByName("type").equals("local"))
			{
				try
				{
					// Throws when the action has no local/workingDirectory element, and that is
					// reported by the catch below.
					String workingDirectory = actions.findElement("actions/action[@name='" + action + "']/local/workingDirectory").getValue();
					processLocal(action, workingDirectory, script, endTrigger, events);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					XappRootApplication.displayException(e);
					if (stopWatch != null)
					{
						stopWatch.stop(false);
					}
					return false;
				}
			}
			else if (xAction.getAttributeValueByName("type").equals("xapp"))
			{
				try
				{
					processXapp(action, script, endTrigger, events);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					XappRootApplication.displayException(e);
					if (stopWatch != null)
					{
						stopWatch.stop(false);
					}
					return false;
				}
			}
			else if (xAction.getAttributeValueByName("type").equals("javascript"))
			{
				try
				{
					processJavascript(action, script, endTrigger, events);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					XappRootApplication.displayException(e);
					if (stopWatch != null)
					{
						stopWatch.stop(false);
					}
					return false;
				}
			}
		}

		// Post-actions run only after the script branch has returned, because each process method
		// blocks until its process has ended or been stopped.
		if (processActions(xAction.getElementByName("postActions")) == false)
		{
			if (stopWatch != null)
			{
				stopWatch.stop(false);
			}
			return false;
		}

		if (stopWatch != null)
		{
			stopWatch.stop(true);
		}

		return true;
	}

	// ==========================================================================================

	public ProcessEvent[] buildProcessEvents(XmlElement xEvents)
	{
		// No events element gives an empty array, so the process methods register no events.
		if (xEvents == null)
		{
			return new ProcessEvent[0];
		}
		ProcessEvent[] events = new ProcessEvent[xEvents.getElementCount()];
		for (int loop = 0; loop < xEvents.getElementCount(); loop++)
		{
			XmlElement xEvent = xEvents.getElementByIndex(loop);
			String type = xEvent.getAttributeValueByName("type");
			// Only "Information", "Error" and "Action" are matched; any other type leaves that
			// slot of the array null.
			if (type.equals("Information"))
			{
				events[loop] = new ProcessEvent(this, xEvent.getValue(), xEvent.getAttributeValueByName("message"));
			}
			else if (type.equals("Error"))
			{
				// The added Exception.class argument is the only difference from an Information
				// event.
				events[loop] = new ProcessEvent(this, xEvent.getValue(), xEvent.getAttributeValueByName("message"), Exception.class);
			}
			else if (type.equals("Action"))
			{
				// The message is prefixed with "processAction ", the same prefix that
				// processEventTriggered checks before handing a message to doAction.
				events[loop] = new ProcessEvent(this, xEvent.getValue(), "processAction " + xEvent.getAttributeValueByName("message"));
			}

		}
		return events;
	}

	// ==========================================================================================

	public void processTelnet(String alias, String host, int port, Vector script, ProcessEventTrigger endTrigger, ProcessEvent[] events) throws Exception
	{
		Telnet telnet = new Telnet(host, port);
		// The runner drives the script lines over the telnet connection, and the events are
		// registered on the runner.
		InteractiveScriptRunner runner = new InteractiveScriptRunner(telnet, script, true);
		if (endTrigger != null)
		{
			endTrigger.setProcess(runner);
		}
		for (int loopE = 0; loopE < events.length; loopE++)
		{
			runner.addMonitoredEvent(events[loopE]);
		}

		processes.put(alias, runner);
		runner.start();
		// With a trigger, this waits for it and then stops the runner; without one, it waits for
		// the script to finish.
		if (endTrigger != null)
		{
			endTrigger.waitFor();
			runner.stop();
		}
		else
		{
			runner.waitForEnd();
		}
		processes.remove(alias);
	}

	// ==========================================================================================

	public void processLocal(String alias, String workingDirectory, Vector script, ProcessEventTrigger endTrigger, ProcessEvent[] events) throws Exception
	{
		// The first script line gives the command to execute in the working directory, and the
		// remaining lines are copied into a separate script fed to it. An empty script throws
		// here.
		String[] commands = StringArrayHelper.parseSpacedFields(((String) script.elementAt(0)).trim());
		Executable exec = new Executable(commands, workingDirectory);

		Vector interactiveScript = new Vector();
		VectorHelper.copy(script, 1, interactiveScript, 0);
		InteractiveScriptRunner runner = new InteractiveScriptRunner(exec, interactiveScript, true);
		// Here the events are registered on the executable itself rather than on the runner,
		// unlike the telnet case.
		for (int loopE = 0; loopE < events.length; loopE++)
		{
			exec.addMonitoredEvent(events[loopE]);
		}
		if (endTrigger != null)
		{
			endTrigger.setProcess(exec);
		}
		processes.put(alias, exec);
		runner.start();
		if (endTrigger == null)
		{
			runner.waitForEnd();
		}
		else
		{
			endTrigger.waitFor();
			runner.stop();
		}
		processes.remove(alias);
	}

	// ==========================================================================================

	public void processXapp(String alias, Vector script, ProcessEventTrigger endTrigger, ProcessEvent[] events) throws Exception
	{
		// The script lines are passed as an array. The process is started, then either awaited or
		// killed once the end trigger fires.
		XappProcess xappProcess = new XappProcess(alias, StringArrayHelper.vectorToStringArray(script));
		for (int loopE = 0; loopE < events.length; loopE++)
		{
			xappProcess.addMonitoredEvent(events[loopE]);
		}
		if (endTrigger != null)
		{
			endTrigger.setProcess(xappProcess);
		}

		processes.put(alias, xappProcess);
		xappProcess.process();
		if (endTrigger == null)
		{
			xappProcess.waitForEnd();
		}
		else
		{
			endTrigger.waitFor();
			xappProcess.kill();
		}

		processes.remove(alias);
	}

	// ==========================================================================================

	public void processJavascript(String alias, Vector script, ProcessEventTrigger endTrigger, ProcessEvent[] events) throws Exception
	{
		// Follows the same start, wait or kill, and unregister sequence as processXapp.
		JavascriptProcess javascriptProcess = new JavascriptProcess(alias, StringArrayHelper.vectorToStringArray(script));
		for (int loopE = 0; loopE < events.length; loopE++)
		{
			javascriptProcess.addMonitoredEvent(events[loopE]);
		}
		if (endTrigger != null)
		{
			endTrigger.setProcess(javascriptProcess);
		}

		processes.put(alias, javascriptProcess);
		javascriptProcess.process();
		if (endTrigger == null)
		{
			javascriptProcess.waitForEnd();
		}
		else
		{
			endTrigger.waitFor();
			javascriptProcess.kill();
		}

		processes.remove(alias);
	}

	// ==========================================================================================

	private boolean processActions(XmlElement xActions)
	{
		// A missing element counts as success because there is nothing to run.
		if (xActions == null)
		{
			return true;
		}
		for (int loop = 0; loop < xActions.getElementCount(); loop++)
		{
			// Each child's text is an action name, run in order through the full private
			// processAction, so the actions nest. The first failure skips the rest.
			if (processAction(xActions.getElementByIndex(loop).getValue()) == false)
			{
				return false;
			}
		}
		return true;
	}

	// ==========================================================================================
	
	public boolean processEventTriggered(ProcessEvent event, MonitoredProcess process, StringBuffer data)
	{
		// Exception-monitor events cause no action here, and every event returns true.
		if (event.isExceptionMonitor() == false)
		{
			String message = event.getAlias();
			// A message that begins with "processAction " is passed to the application as a
			// command; any other message is shown to the user.
			if (message.indexOf("processAction ") == 0)
			{
				XappRootApplication.getAPI().doAction(message);
			}
			else
			{
				XappRootApplication.displayMessage(message);
			}
		}
		return true;
	}

	// ==========================================================================================

	public void record(char in)
	{
	}

	// ==========================================================================================

	public void run()
	{
		// The loop drains the whole queue and then sleeps for 100 ms. Actions run one at a time,
		// so a long-running action holds back every later queued name.
		running = true;
		while (running)
		{
			while (queue.isEmpty() == false)
			{
				try
				{
					// Exceptions are caught and printed so that one failing action does not end
					// the queue thread.
					processAction((String) queue.get());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e)
			{
			}
		}
		running = false;
	}

	// ==========================================================================================

	private StopWatch createStopWatch(XmlElement xAction)
	{
		XmlElement xSpreadsheet = xAction.getElementByName("spreadsheet");
		// A missing spreadsheet element, or one with an empty value, turns timing off for the
		// action.
		if ((xSpreadsheet == null) || (xSpreadsheet.getValue().length() == 0))
		{
			return null;
		}

		String spreadsheetName = xSpreadsheet.getValue();
		XappSpreadSheetAPI sheet = XappRootApplication.getAPI().getSpreadsheet(spreadsheetName);

		TableCursor cursor = sheet.find(xAction.getAttributeValueByName("name"));
		
		int row = -1;
		// When the action name has no row, a row is appended and its number is taken as the new
		// row count, and the name is written to "Action Name<row>". A found row uses cursor.row +
		// 1; for example, a cursor row of 2 on sheet "Timings" gives fields such as "Timings.Time
		// Elapsed3".
		if (cursor == null)
		{
			sheet.addRow();
			row = sheet.getNumberOfRows();
			sheet.setField("Action Name" + row, xAction.getAttributeValueByName("name"));
		}
		else
		{
			row = cursor.row + 1;
		}
		StopWatch stopWatch = new StopWatch();
		stopWatch.start(spreadsheetName + ".Time Elapsed" + row, spreadsheetName + ".Previous Time" + row, spreadsheetName + ".Progress" + row);
		return stopWatch;
	}
}
