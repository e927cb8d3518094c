/*
 * Runs named actions from plugin XML as telnet sessions, local executables, Xapp scripts or
 * JavaScript, one after another from a shared queue. The first instance becomes the singleton: it
 * holds the merged action definitions and the only queue thread, while later instances add menu
 * items and merge their actions into it. The public processAction only posts a name to the queue.
 * The queue thread calls the private processAction, which runs preActions, builds the script, runs
 * the matching process type until it ends or its end trigger fires, then runs postActions. Events
 * raised by running processes come back through processEventTriggered.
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
private static ProcessPlugin processPluginSingleton;
/**
 * Maps an action name to its running process while the action blocks; a second action with the
 * same name overwrites the entry.
 */
private static Hashtable processes= new Hashtable();
private static Queue queue= new Queue();
private XmlElement xMenu;
private XmlPathSearch actions;
private boolean running;
	
public ProcessPlugin(String pluginFileName, XmlElement definition)
{
	super(pluginFileName, definition);
	running= true;
	// Only the first instance constructed becomes the singleton; every later instance checks
	// against it.
	if (processPluginSingleton== null) processPluginSingleton= this;
	
	xMenu= XappMenuFactory.getMenuDefinition("Actions");
	XmlElement xActions= getDefinition().getElementByName("actions");
	if (xActions!= null)
	{
		actions= new XmlPathSearch(xActions);
		// The singleton keeps its own definitions, and each later plugin copies its actions into
		// the singleton's tree below.
		if (processPluginSingleton.actions== null) processPluginSingleton.actions= actions;
		for (int loop= 0; loop< xActions.getElementCount(); loop++)
		{
			XmlElement action= xActions.getElementByIndex(loop);

			XappMenuFactory.addMenuItem(xMenu, action.getAttributeValueByName("title"), "processAction_"+action.getAttributeValueByName("name"));
			
			// Later plugins merge their actions into the singleton, replacing any of the same name
			if (processPluginSingleton.actions!= actions)
			{
				// This local shadows the field and holds the singleton's existing actions that
				// have the same name, so they are removed before the new one is added and the
				// newest definition wins.
				XmlElement actions= processPluginSingleton.actions.findElements("actions/action[@name='"+action.getAttributeValueByName("name")+"']");
				for (int loopA= 0; loopA< actions.getElementCount(); loopA++)
				{
					processPluginSingleton.actions.getRoot().removeChild(actions.getElementByIndex(loopA));
				}
				processPluginSingleton.actions.getRoot().addChild(action);
			}
		}
	}
	if (processPluginSingleton== this)
	{
		// Only the singleton starts a queue thread, so queued actions run on one thread.
		new Thread(this,"Process Plugin Queue").start();
	}
}

public void initialise()
{
}

public XmlElement getMenu()
{
	return(xMenu);
}

public XmlElement getActions()
{
	if (processPluginSingleton== this)
	{
		XmlElement xActions= XappPluginFactory.getActionsDefinition();

		XappPluginFactory.addAction(this, xActions, "processAction");
		return(xActions);
	}
	// Non-singleton instances delegate, so the action handler is registered only once, against the
	// singleton.
	return(processPluginSingleton.getActions());
}


public boolean processAction(String[] args)
{
	// args[1] is the action name. The return is always true because the action runs later on the
	// queue thread, so it does not report success.
	queue.post(args[1]);
	return(true);
}	
	
private boolean processAction(String action)
{
	// On the queue thread this runs on the singleton, so the lookup uses the merged set of
	// actions.
	XmlElement xAction= actions.findElement("actions/action[@name='"+action+"']");
	if (xAction== null)
	{
		XappRootApplication.displayMessage("Process Action "+action+" not found.");
		return(false);
	}
	
	StopWatch stopWatch= null;
	stopWatch= createStopWatch(xAction);
	// PreActions run synchronously through processActions, not through the queue. The first
	// failure aborts the action and stops the stopwatch as failed.
	if (!processActions(xAction.getElementByName("preActions")))
	{
		if (stopWatch!= null) stopWatch.stop(false);
		return(false);
	}

	XmlElement xScript= xAction.getElementByName("script");
	if (xScript!= null)
	{
		Vector script= null;
		if ((xScript.getAttributeValueByName("isTemplate")!= null)&&(xScript.getAttributeValueByName("isTemplate").equals("true")))
		{
			String template= xScript.getValue();
			Hashtable data;
			String dataSource= xScript.getAttributeValueByName("dataSource");
			// An xpath source fills each template key separately: a key "host" is looked up as
			// XappDB.findValue("xpath.model:host").
			if (dataSource.indexOf("xpath")==0)
			{
				Vector list= StringGenerator.getListForMask(template);
				String[] keys= StringArrayHelper.vectorToStringArray(list);
				data= new Hashtable();
				for (int loop= 0; loop< keys.length; loop++)
				{
					data.put(keys[loop], XappDB.findValue("xpath.model:"+keys[loop]));
				}
				String sScript= StringGenerator.generateStringWithMask(template, data);
				String[] aScript= StringArrayHelper.parseFields(sScript,'\n');
				script= StringArrayHelper.stringArrayToVector(aScript);
			}
			else
			{
				if (dataSource.indexOf("interactive")==0)
				{
					Vector list= StringGenerator.getListForMask(template);
					String[] keys= StringArrayHelper.vectorToStringArray(list);
					// The template keys are appended to an interactive source, e.g. "interactive"
					// with keys host and user becomes "interactive;host;user" before findList.
					dataSource+= ";"+StringArrayHelper.arrayToString(keys, ";");
				}
				data= XappDB.findList(dataSource);
				String sScript= StringGenerator.generateStringWithMask(template, data);
				String[] aScript= StringArrayHelper.parseFields(sScript,'\n');
				script= StringArrayHelper.stringArrayToVector(aScript);
			}
		}
		else
		{
			String sScript= xScript.getValue();
			String[] aScript= StringArrayHelper.parseFields(sScript,'\n');
			script= StringArrayHelper.stringArrayToVector(aScript);
		}
		
		ProcessEvent[] events= buildProcessEvents(xAction.getElementByName("events"));
		ProcessEventTrigger endTrigger= null;
		XmlElement xTrigger= xAction.getElementByName("endTrigger");
		if (xTrigger!= null) endTrigger= new ProcessEventTrigger(xTrigger.getValue(), xTrigger.getAttributeValueByName("message"));

		// Types are compared one by one; a type matching none of the four runs nothing, and the
		// action still goes on to postActions and returns true.
		if (xAction.getAttributeValueByName("type").equals("telnet"))
		{
			try
			{
				XmlElement xTelnet= xAction.getElementByName("telnet");
				String host= xTelnet.getElementByName("host").getValue();
				host= XappDB.findValue(host);
				String portNumber= null;
				// Port 23 is used when there is no port element; a port value is resolved through
				// XappDB before parsing, and a bad number is caught below as a failure.
				int port= 23;
				if (xTelnet.getElementByName("port")!= null)
				{
					portNumber= XappDB.findValue(xTelnet.getElementByName("port").getValue());
					port= Integer.parseInt(portNumber);
				}
				
				processTelnet(action, host, port, script, endTrigger, events);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				XappRootApplication.displayException(e);
				if (stopWatch!= null) stopWatch.stop(false);
				return(false);
			} 
		}
		else
		if (xAction.getAttributeValueByName("type").equals("local"))
		{
			try
			{
				String workingDirectory= actions.findElement("actions/action[@name='"+action+"']/local/workingDirectory").getValue();
				processLocal(action, workingDirectory, script,endTrigger,events);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				XappRootApplication.displayException(e);
				if (stopWatch!= null) stopWatch.stop(false);
				return(false);
			} 
		}
		else
		if (xAction.getAttributeValueByName("type").equals("xapp"))
		{
			try
			{
				processXapp(action, script,endTrigger,events);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				XappRootApplication.displayException(e);				
				if (stopWatch!= null) stopWatch.stop(false);
				return(false);
			} 
		}
		else
		if (xAction.getAttributeValueByName("type").equals("javascript"))
		{
			try
			{
				processJavascript(action, script,endTrigger,events);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				XappRootApplication.displayException(e);
				if (stopWatch!= null) stopWatch.stop(false);
				return(false);
			} 
		}
	}
	// PostActions run only after the script has finished, because each process method blocks until
	// its process ends or its trigger fires.
	if (!processActions(xAction.getElementByName("postActions")))
	{
		if (stopWatch!= null) stopWatch.stop(false);
		return(false);
	}
	if (stopWatch!= null) stopWatch.stop(true);
	return(true);
}

public ProcessEvent[] buildProcessEvents(XmlElement xEvents)
{
	if (xEvents== null) return(new ProcessEvent[0]);
	// The array has one slot per child element; a type other than the three handled leaves its
	// slot null.
	ProcessEvent[] events= new ProcessEvent[xEvents.getElementCount()];
	for (int loop= 0; loop< xEvents.getElementCount(); loop++)
	{
		XmlElement xEvent= xEvents.getElementByIndex(loop);
		String type= xEvent.getAttributeValueByName("type");
		if (type.equals("Information"))
		{
			events[loop]= new ProcessEvent(this, xEvent.getValue(), xEvent.getAttributeValueByName("message"));
		}
		else
		if (type.equals("Error"))
		{
			events[loop]= new ProcessEvent(this, xEvent.getValue(), xEvent.getAttributeValueByName("message"), Exception.class);
		}
		else
		if (type.equals("Action"))
		{
			// The "processAction " prefix is what processEventTriggered looks for to dispatch
			// another action.
			events[loop]= new ProcessEvent(this, xEvent.getValue(), "processAction "+xEvent.getAttributeValueByName("message"));
		}
	}
	return(events);
}

public void processTelnet(String alias, String host, int port, Vector script, ProcessEventTrigger endTrigger, ProcessEvent[] events) throws Exception
{
	Telnet telnet= new Telnet(host, port);

	InteractiveScriptRunner runner= new InteractiveScriptRunner(telnet, script, true);
	// With an end trigger, the trigger decides when the session is stopped; without one, the
	// runner runs to its own end.
	if (endTrigger!= null) endTrigger.setProcess(runner);
	
	for (int loopE= 0; loopE< events.length; loopE++)
	{
		runner.addMonitoredEvent(events[loopE]);
	}
	processes.put(alias, runner);
	runner.start();
	if (endTrigger!= null) 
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

public void processLocal(String alias, String workingDirectory, Vector script, ProcessEventTrigger endTrigger, ProcessEvent[] events) throws Exception
	{
		// The first script line is the command line, split on spaces; the remaining lines, copied
		// from index 1, become the interactive input. For example, ["make all", "y"] runs
		// {"make","all"} with input ["y"].
		String[] commands= StringArrayHelper.parseSpacedFields(((String)script.elementAt(0)).trim());
		Executable exec= new Executable(commands, workingDirectory);
		Vector interactiveScript= new Vector();
		VectorHelper.copy(script, 1, interactiveScript, 0);
		InteractiveScriptRunner runner= new InteractiveScriptRunner(exec, interactiveScript, true);
		
		for (int loopE= 0; loopE< events.length; loopE++)
		{
			// Events and the end trigger watch the executable rather than the runner, and the
			// executable is what the processes map records.
			exec.addMonitoredEvent(events[loopE]);
		}
		if (endTrigger!= null) endTrigger.setProcess(exec);
	
		processes.put(alias, exec);
		runner.start();
		if (endTrigger== null)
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

public void processXapp(String alias, Vector script, ProcessEventTrigger endTrigger, ProcessEvent[] events) throws Exception
{
	{
		XappProcess xappProcess= new XappProcess(alias, StringArrayHelper.vectorToStringArray(script));
		for (int loopE= 0; loopE< events.length; loopE++)
		{
			xappProcess.addMonitoredEvent(events[loopE]);
		}

		if (endTrigger!= null) endTrigger.setProcess(xappProcess);
		processes.put(alias, xappProcess);
		// process() starts the run, then the method blocks: it waits for the end, or for the
		// trigger and then kills the process.
		xappProcess.process();
		if (endTrigger== null)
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
}

public void processJavascript(String alias, Vector script, ProcessEventTrigger endTrigger, ProcessEvent[] events) throws Exception
{
	JavascriptProcess javascriptProcess= new JavascriptProcess(alias, StringArrayHelper.vectorToStringArray(script));
	for (int loopE= 0; loopE< events.length; loopE++)
	{
		javascriptProcess.addMonitoredEvent(events[loopE]);
	}
	
	if (endTrigger!= null) endTrigger.setProcess(javascriptProcess);
	processes.put(alias, javascriptProcess);
	// Same sequence as processXapp: start, then wait for the natural end or for the trigger
	// followed by kill.
	javascriptProcess.process();
	if (endTrigger== null)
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


private boolean processActions(XmlElement xActions)
{
	if (xActions== null) return(true);
	for (int loop= 0; loop< xActions.getElementCount(); loop++)
	{
		// Each listed name runs recursively on the current thread; the first failure stops the
		// rest and fails the whole list.
		if (!processAction(xActions.getElementByIndex(loop).getValue())) return(false);
	}
	return(true);
}

public boolean processEventTriggered(ProcessEvent event, MonitoredProcess process, StringBuffer data)
	{
		// Exception-monitoring events produce nothing here; for the others, an alias beginning
		// with "processAction " is dispatched as an action and any other alias is shown as a
		// message.
		if (!event.isExceptionMonitor())
		{
			String message= event.getAlias();
			if (message.indexOf("processAction ")== 0)
			{
				XappRootApplication.getAPI().doAction(message);
			}
			else
			{
				XappRootApplication.displayMessage(message);
			}
		}
		return(true);
	}
	
public void record(char in)
	{
	}

public void run()
{
	running= true;
	while (running)
	{
		// Drains the queue before sleeping 100 ms. Each action blocks until done, so actions never
		// overlap, and an exception is printed without stopping the loop.
		while (!queue.isEmpty())
		{
			try
			{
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
		catch (Exception e) {}
	}
	running= false;
}

private StopWatch createStopWatch(XmlElement xAction)
{
	XmlElement xSpreadsheet= xAction.getElementByName("spreadsheet");
	// A stopwatch exists only when the action names a non-empty spreadsheet; otherwise every
	// caller skips its stop calls.
	if ((xSpreadsheet!= null)&&(xSpreadsheet.getValue().length()!= 0))
	{
		String spreadsheetName= xSpreadsheet.getValue();
		XappSpreadSheetAPI sheet= XappRootApplication.getAPI().getSpreadsheet(spreadsheetName);
		TableCursor cursor= sheet.find(xAction.getAttributeValueByName("name"));
		int row= -1;
		// A name not found gets a new row whose number is the new row count, and the action name
		// is written into that row.
		if (cursor== null)
		{
			sheet.addRow();
			row= sheet.getNumberOfRows();			
			sheet.setField("Action Name"+row, xAction.getAttributeValueByName("name"));
		}
		else
		{
			// Cursor rows are shifted by one to match the numbering in field names: a match at
			// cursor row 2 on sheet "Timing" gives fields such as "Timing.Time Elapsed3".
			row= cursor.row+1;
		}
		StopWatch stopWatch= new StopWatch();
		stopWatch.start(spreadsheetName+".Time Elapsed"+row,spreadsheetName+".Previous Time"+row,spreadsheetName+".Progress"+row);
		return(stopWatch);
	}
	return(null);
}

}
