/*
 * Runs named actions defined in XML as telnet sessions, local executables, Xapp processes or
 * JavaScript. Each action may also have events, an end trigger, pre- and post-actions and a
 * spreadsheet timer. The first instance built becomes the shared singleton: it holds the merged
 * action list and starts the only thread that drains the static queue. A menu request only posts
 * an action name to the queue. The queue thread then runs each action to completion before taking
 * the next, so actions run one at a time in posting order. While it runs, each process is kept in
 * the static processes table under its action name.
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
    * Set by the first constructor call; later instances add their actions to this one's list.
    */
   private static ProcessPlugin processPluginSingleton;
   private static Hashtable processes = new Hashtable();
   private static Queue queue = new Queue();
   private XmlElement xMenu;
   private XmlPathSearch actions;
   private boolean running = true;

   public ProcessPlugin(String pluginName, XmlElement pluginDefinition)
   {
      super(pluginName, pluginDefinition);
      if (processPluginSingleton == null)
      {
         processPluginSingleton = this;
      }
      this.xMenu = XappMenuFactory.getMenuDefinition("Actions");
      XmlElement xeActions = getDefinition().getElementByName("actions");
      if (xeActions != null)
      {
         actions = new XmlPathSearch(xeActions);
         // The first instance that has an actions element supplies the shared search that each
         // later instance adds its actions to.
         if (processPluginSingleton.actions == null)
         {
            processPluginSingleton.actions = actions;
         }
         // Create the menu.
         for (int i = 0; i < xeActions.getElementCount(); i++)
         {
            XmlElement xeAction = xeActions.getElementByIndex(i);
            // Each menu item's command is processAction_ followed by the action's name attribute.
            XappMenuFactory.addMenuItem(xMenu, xeAction.getAttributeValueByName("title"), "processAction_" + xeAction.getAttributeValueByName("name"));
            // Move action to common process plugin so we only get one instance.
            if (processPluginSingleton.actions != actions)
            {
               processPluginSingleton.actions.getRoot().addChild(xeAction);
            }
         }
      }
      // Only the singleton starts a queue thread, so all queued actions run on one thread.
      if (processPluginSingleton == this)
      {
         // Listen for actions.
         new Thread(this, "Process Plugin Queue").start();
      }
   }

   public void initialise()
   {
   }

   public XmlElement getMenu()
   {
      return xMenu;
   }

   public XmlElement getActions()
   {
      // Only the singleton registers the processAction handler, so a request reaches one instance
      // however many of these plugins are loaded.
      if (processPluginSingleton == this)
      {
         XmlElement xeActions = XappPluginFactory.getActionsDefinition();
         XappPluginFactory.addAction(this, xeActions, "processAction");
         return xeActions;
      }
      return XappPluginFactory.getActionsDefinition();
   }

   public boolean processAction(String[] args)
   {
      // Queues the second argument as the action name and returns at once; the action itself runs
      // later on the queue thread.
      queue.post(args[1]);
      return true;
   }

   private boolean processAction(String action)
   {
      // On the queue thread this searches the singleton's merged list, so actions from any
      // instance can be found.
      XmlElement xeAction = actions.findElement("actions/action[@name='" + action + "']");
      if (xeAction == null)
      {
         XappRootApplication.displayMessage("Process Action " + action + " not found.");
         return false;
      }
      Vector cmds = null;
      StopWatch stopWatch = null;
      // Null unless the action names a spreadsheet; each exit below stops it with false on failure
      // or true on success.
      stopWatch = createStopWatch(xeAction);
      // Any pre action.
      if (!processActions(xeAction.getElementByName("preActions")))
      {
         if (stopWatch != null)
            stopWatch.stop(false);
         return false;
      }
      XmlElement xes = xeAction.getElementByName("script");
      if (xes != null)
      {
         String script = null;
         if (xes.getAttributeValueByName("isTemplate") != null && xes.getAttributeValueByName("isTemplate").equals("true"))
         {
            String template = xes.getValue();
            String dataSource = xes.getAttributeValueByName("dataSource");
            // For an xpath source each mask parameter is looked up on its own as
            // xpath.model:<param>; a template with parameters host and user fills a two-entry
            // table before the mask is applied.
            if (dataSource.indexOf("xpath") == 0)
            {
               String[] params = StringArrayHelper.vectorToStringArray(StringGenerator.getListForMask(template));
               // Find the value for each parameter in the XAPP Data.
               Hashtable ht = new Hashtable();
               for (int i = 0; i < params.length; i++)
               {
                  String value = XappDB.findValue("xpath.model:" + params[i]);
                  ht.put(params[i], value);
               }
               script = StringGenerator.generateStringWithMask(template, ht);
               cmds = StringArrayHelper.stringArrayToVector(StringArrayHelper.parseFields(script, '\n'));
            }
            else
            {
               if (dataSource.indexOf("interactive") == 0)
               {
                  // Data is in sections, prescan for the parameters so data will be extracted correctly.
                  String[] params = StringArrayHelper.vectorToStringArray(StringGenerator.getListForMask(template));
                  // Build Parameter List.
                  dataSource += ";" + StringArrayHelper.arrayToString(params, ";");
               }
               cmds = StringArrayHelper.stringArrayToVector(StringArrayHelper.parseFields(StringGenerator.generateStringWithMask(template, XappDB.findList(dataSource)), '\n'));
            }
         }
         else
         {
            // A plain script is split into one command per line.
            cmds = StringArrayHelper.stringArrayToVector(StringArrayHelper.parseFields(xes.getValue(), '\n'));
         }
         // Build events.
         ProcessEvent[] events = buildProcessEvents(xeAction.getElementByName("events"));
         // End Trigger.
         ProcessEventTrigger trigger = null;
         XmlElement endTrigger = xeAction.getElementByName("endTrigger");
         if (endTrigger != null)
            trigger = new ProcessEventTrigger(endTrigger.getValue(), endTrigger.getAttributeValueByName("message"));
         // The type attribute picks how the lines run; a type matching none of the four branches
         // runs nothing and goes straight to post-actions.
         if (xeAction.getAttributeValueByName("type").equals("telnet"))
         {
            try
            {
               XmlElement commands = xeAction.getElementByName("telnet");
               String host = XappDB.findValue(commands.getElementByName("host").getValue());
               // Port defaults to 23 unless a port element exists; its value is resolved through
               // XappDB and parsed, and a non-numeric result is caught below and fails the action.
               int port = 23;
               String xePort = null;
               if (commands.getElementByName("port") != null)
               {
                  xePort = XappDB.findValue(commands.getElementByName("port").getValue());
                  port = Integer.parseInt(xePort);
               }
               processTelnet(action, host, port, cmds, trigger, events);
            }
            catch (Exception e)
            {
               e.printStackTrace();
               XappRootApplication.displayException(e);
               if (stopWatch != null)
                  stopWatch.stop(false);
               return false;
            }
         }
         else
            if (xeAction.getAttributeValueByName("type").equals("local"))
            {
               try
               {
                  // The working directory comes from the action's local/workingDirectory element.
                  String installLoc = actions.findElement("actions/action[@name='" + action + "']/local/workingDirectory").getValue();
                  processLocal(action, installLoc, cmds, trigger, events);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
                  XappRootApplication.displayException(e);
                  if (stopWatch != null)
                     stopWatch.stop(false);
                  return false;
               }
            }
            else
               if (xeAction.getAttributeValueByName("type").equals("xapp"))
               {
                  try
                  {
                     processXapp(action, cmds, trigger, events);
                  }
                  catch (Exception e)
                  {
                     e.printStackTrace();
                     XappRootApplication.displayException(e);
                     if (stopWatch != null)
                        stopWatch.stop(false);
                     return false;
                  }
               }
               else
                  if (xeAction.getAttributeValueByName("type").equals("javascript"))
                  {
                     try
                     {
                        processJavascript(action, cmds, trigger, events);
                     }
                     catch (Exception e)
                     {
                        e.printStackTrace();
                        XappRootApplication.displayException(e);
                        if (stopWatch != null)
                           stopWatch.stop(false);
                        return false;
                     }
                  }
      }
      // Post-actions run even when the action has no script element.
      if (!processActions(xeAction.getElementByName("postActions")))
      {
         if (stopWatch != null)
            stopWatch.stop(false);
         return false;
      }
      if (stopWatch != null)
         stopWatch.stop(true);
      return true;
   }

   public ProcessEvent[] buildProcessEvents(XmlElement xes)
   {
      if (xes == null)
         return new ProcessEvent[0];
      // Build events.
      ProcessEvent[] events = new ProcessEvent[xes.getElementCount()];
      for (int i = 0; i < xes.getElementCount(); i++)
      {
         XmlElement xeEvent = xes.getElementByIndex(i);
         String eventType = xeEvent.getAttributeValueByName("type");
         if (eventType.equals("Information"))
         {
            events[i] = new ProcessEvent(this, xeEvent.getValue(), xeEvent.getAttributeValueByName("message"));
         }
         else
            if (eventType.equals("Error"))
            {
               events[i] = new ProcessEvent(this, xeEvent.getValue(), xeEvent.getAttributeValueByName("message"), Exception.class);
            }
            else
               if (eventType.equals("Action"))
               {
                  // Action events prefix the message with "processAction ", the prefix
                  // processEventTriggered looks for before running another action.
                  events[i] = new ProcessEvent(this, xeEvent.getValue(), "processAction " + xeEvent.getAttributeValueByName("message"));
               }
      }
      return events;
   }

   public void processTelnet(String alias, String host, int port, Vector cmds, ProcessEventTrigger trigger, ProcessEvent[] events) throws Exception
   {
      Telnet telnet = new Telnet(host, port);
      InteractiveScriptRunner iscriptRunner = new InteractiveScriptRunner(telnet, cmds, true);
      if (trigger != null)
         trigger.setProcess(iscriptRunner);
      for (int i = 0; i < events.length; i++)
         iscriptRunner.addMonitoredEvent(events[i]);
      processes.put(alias, iscriptRunner);
      iscriptRunner.start();
      // With a trigger the session is stopped as soon as it fires; without one this waits for the
      // script to end, blocking the queue thread either way.
      if (trigger != null)
      {
         trigger.waitFor();
         iscriptRunner.stop();
      }
      else
         iscriptRunner.waitForEnd();
      processes.remove(alias);
   }

   public void processLocal(String alias, String installLoc, Vector cmds, ProcessEventTrigger trigger, ProcessEvent[] events) throws Exception
   {
      // The first line is the program and its arguments, and the remaining lines are sent to it
      // interactively; lines "ls -l" and "y" start ls with argument -l and then send y.
      String command = (String)cmds.elementAt(0);
      // Split the command line into its fields.
      String[] parms = StringArrayHelper.parseSpacedFields(command.trim());
      Executable executable = new Executable(parms, installLoc);
      Vector interactiveCommands = new Vector();
      VectorHelper.copy(cmds, 1, interactiveCommands, 0);
      InteractiveScriptRunner iscriptRunner = new InteractiveScriptRunner(executable, interactiveCommands, true);
      // Unlike the telnet path, events and the trigger watch the executable itself rather than the
      // script runner.
      for (int i = 0; i < events.length; i++)
         executable.addMonitoredEvent(events[i]);
      if (trigger != null)
         trigger.setProcess(executable);
      processes.put(alias, executable);
      iscriptRunner.start();
      if (trigger == null)
         iscriptRunner.waitForEnd();
      else
      {
         trigger.waitFor();
         iscriptRunner.stop();
      }
      processes.remove(alias);
   }

   public void processXapp(String alias, Vector cmds, ProcessEventTrigger trigger, ProcessEvent[] events) throws Exception
   {
      {
         XappProcess process = new XappProcess(alias, StringArrayHelper.vectorToStringArray(cmds));
         for (int ii = 0; ii < events.length; ii++)
            process.addMonitoredEvent(events[ii]);
         if (trigger != null)
            trigger.setProcess(process);
         processes.put(alias, process);
         process.process();
         // Blocks the queue thread until the process ends or, with a trigger, until it fires,
         // after which the process is killed.
         if (trigger == null)
            process.waitForEnd();
         else
         {
            trigger.waitFor();
            process.kill();
         }
         processes.remove(alias);
      }
   }

   public void processJavascript(String alias, Vector cmds, ProcessEventTrigger trigger, ProcessEvent[] events) throws Exception
   {
      JavascriptProcess process = new JavascriptProcess(alias, StringArrayHelper.vectorToStringArray(cmds));
      for (int ii = 0; ii < events.length; ii++)
         process.addMonitoredEvent(events[ii]);
      if (trigger != null)
         trigger.setProcess(process);
      processes.put(alias, process);
      process.process();
      // JavascriptProcess.waitForEnd and kill rely on the proc that its run method creates.
      if (trigger == null)
         process.waitForEnd();
      else
      {
         trigger.waitFor();
         process.kill();
      }
      processes.remove(alias);
   }

   private boolean processActions(XmlElement xeActions)
   {
      if (xeActions == null)
         return true;
      for (int i = 0; i < xeActions.getElementCount(); i++)
      {
         XmlElement xeAction = xeActions.getElementByIndex(i);
         // Each child's text is an action name, run synchronously, and the first failure stops the
         // remaining ones.
         if (!processAction(xeAction.getValue()))
            return false;
      }
      return true;
   }

   public boolean processEventTriggered(ProcessEvent event, MonitoredProcess process, StringBuffer sb)
   {
      if (!event.isExceptionMonitor())
      {
         String alias = event.getAlias();
         // A "processAction " alias is handed to the application's action handler; any other
         // non-exception event is shown as a message, and true is returned in all cases.
         if (alias.indexOf("processAction ") == 0)
         {
            XappRootApplication.getAPI().doAction(alias);
         }
         else
            XappRootApplication.displayMessage(alias);
      }
      return true;
   }

   public void record(char c)
   {
   }

   public void run()
   {
      running = true;
      while (running)
      {
         // Drains all queued actions before sleeping 100 ms, so actions posted together run back
         // to back in order; an exception from one is printed and the loop carries on.
         while (!queue.isEmpty())
         {
            try
            {
               String action = (String)queue.get();
               processAction(action);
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
         catch(Exception e) {}
      }
      running = false;
   }

   private StopWatch createStopWatch(XmlElement xeAction)
   {
      XmlElement xeSpreadSheet = xeAction.getElementByName("spreadsheet");
      // A missing or empty spreadsheet element means the action is not timed.
      if (xeSpreadSheet == null || xeSpreadSheet.getValue().length() == 0)
         return null;
      String spreadsheetName = xeSpreadSheet.getValue();
      XappSpreadSheetAPI spreadsheet = XappRootApplication.getAPI().getSpreadsheet(spreadsheetName);
      TableCursor tc = spreadsheet.find(xeAction.getAttributeValueByName("name"));
      int row = -1;
      if (tc == null)
      {
         spreadsheet.addRow();
         // A new row's number is the row count after adding it, while a found row uses the cursor
         // row plus one; an action found at cursor row 2 writes to cells ending in 3.
         row = spreadsheet.getNumberOfRows();
         spreadsheet.setField("Action Name" + row, xeAction.getAttributeValueByName("name"));
      }
      else
         row = tc.row + 1;
      StopWatch stopWatch = new StopWatch();
      // Cell names join the spreadsheet name, a column title and the row number, for example
      // Sheet.Progress3 for row 3 of a sheet named Sheet.
      stopWatch.start(spreadsheetName + ".Time Elapsed" + row, spreadsheetName + ".Previous Time" + row, spreadsheetName + ".Progress" + row);
      return stopWatch;
   }
}
