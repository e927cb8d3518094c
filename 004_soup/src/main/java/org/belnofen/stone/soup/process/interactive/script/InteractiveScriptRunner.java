package org.belnofen.stone.soup.process.interactive.script;

import java.util.Vector;

import org.belnofen.stone.soup.process.monitor.MonitoredProcess;
import org.belnofen.stone.soup.process.monitor.ProcessEvent;
import org.belnofen.stone.soup.process.monitor.ProcessMonitor;
import org.belnofen.stone.soup.process.monitor.ScriptEvent;
import org.belnofen.stone.soup.process.monitor.exec.Executable;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;

/**
 * aims to run scripts that can interact with the system most commonly for using system commands
 * such as ssh and sudo
 * 
 * Scripts can be configured in a vector of strings in the following format:
 * 
 * Text to compare process with regular expression if it starts with '+' then a string comparison 
 * of the trailing string will be done.
 * Command to send if match is found.
 * 
 * Additional title fields can be added like in scripts
 * 
 *
 */
public class InteractiveScriptRunner implements ProcessMonitor {
  private Vector events = new Vector();
  private Vector instructions = new Vector();
  private MonitoredProcess process;
  private int currentPosition;
  private boolean terminateAtEnd;
  private volatile boolean scriptComplete = false;

  public static InteractiveScriptRunner createExecutableScriptRunner(Vector script) {
    return createExecutableScriptRunner(script, true);
  }
  
  /**
   * Script layout: element 0 is the working directory and element 1 the command line, split on
   * spaces. Both are removed from the caller's vector, which is left holding only the pattern and
   * instruction pairs.
   */
  public static InteractiveScriptRunner createExecutableScriptRunner(Vector script, boolean terminateAtEnd) {
    String[] command = StringArrayHelper.parseSpacedFields((String)script.elementAt(1));
    String directory = (String)script.elementAt(0);
    Executable exec = new Executable(command, directory);
    script.remove(0);
    script.remove(0);
    return new InteractiveScriptRunner(exec, script, terminateAtEnd);
  }
  
  public InteractiveScriptRunner(MonitoredProcess process, Vector script, boolean terminateAtEnd) {
    this.process = process;
    this.terminateAtEnd = terminateAtEnd;
    buildScript(script);
  }
  
  /**
   * Allows additional (non script generated) events to be added to the system
   */
  public void addMonitoredEvent(ProcessEvent event) {
    process.addMonitoredEvent(event);
  }
  
  /**
   * Removes all events from the system.  Allowing the script to be run from a different moment.
   */
  public void clearEvents() {
    process.clearEvents();
  }
  
  /**
   * Clears a selected set of events from the system.  Allowing the script to be run from a
   * different moment.
   * 
   * Note the parameter is for the monitor this is your listener object
   */
  public void clearEventsFor(ProcessMonitor listener) {
    process.clearEventsFor(listener);
  }
  
  /**
   * Entries are read in pairs: even index is the pattern, odd index the instruction. An empty
   * pattern skips its pair. A missing last instruction or the text "(null)" means the step only
   * waits for its match and sends nothing.
   */
  private void buildScript(Vector script) {
    for (int loop = 0; loop < script.size(); loop += 2) {
      String regex = (String)script.elementAt(loop);
      if (regex.length() != 0) {
        String instruction = "(null)";
        if (script.size() > loop +1) {
          instruction = (String)script.elementAt(loop + 1);
        }
        if (instruction.equals("(null)")) {
          instruction = null;
        }
        // The alias keeps the pattern's index in the list it was given, e.g. "2: Password: ->
        // secret".
        ScriptEvent event = new ScriptEvent(this, regex, loop + ": " + regex + " -> " + instruction);
        events.addElement(event);
        process.addMonitoredEvent(event);
        instructions.addElement(instruction);
      }
    }
  }
  
  public boolean isRunning() {
    return process.isRunning();
  }
  
  /**
   * Polls every 100 ms. It ends when the last step runs, stop() is called or the process ends.
   */
  public void waitForEnd() throws Exception {
    while (!this.scriptComplete && process.isRunning()) {
      try {Thread.sleep(100);} catch (InterruptedException e) {Thread.currentThread().interrupt(); throw e;}
    }
  }

  public void start() {
    // With no steps the script counts as complete at once, so waitForEnd returns immediately.
    if (events == null || events.size() == 0) {
      this.scriptComplete = true;
      
    } else {
      this.scriptComplete = false;
    }
    currentPosition = 0;
    process.process();
  }
  
  public void stop() throws Exception {
    process.kill();
    this.scriptComplete = true;
  }
  
  /**
   * Steps run strictly in order: only the event at currentPosition is accepted, and any other
   * event returns false. Triggers after the last step stop the process when terminateAtEnd is set.
   */
  public boolean processEventTriggered(ProcessEvent event, MonitoredProcess process, StringBuffer data) {
    if (events.size() <= this.currentPosition) {
      if (terminateAtEnd) {
        try {
          stop();  
        } catch (Exception ignore) {}
      }
      return false;
    }

    if (events.elementAt(this.currentPosition) == null) {
      if (terminateAtEnd) {
        try {
          stop();
        } catch (Exception ignore) {}
      }
      return false;
    }
    
    ProcessEvent currentEvent = (ProcessEvent)events.elementAt(this.currentPosition);
    if (event != currentEvent) {
      return false;
    }

    String instruction = (String)instructions.elementAt(currentPosition);
    
    if (instruction != null) {
      // Echoes the matched text first, because partial lines such as a prompt without a newline
      // are not printed by the monitor.
      process.out.print(data.toString());
      process.sendInstruction(instruction);
    }
    
    currentPosition++;
    
    if (this.currentPosition >= instructions.size()) {
      this.scriptComplete = true;
      if (terminateAtEnd) {
        try {
          stop();
        } catch (Exception ignore) {}
      }
    }
    
    // Returning true stops the monitor checking other events on this line and clears a partial
    // line buffer.
    return true;
  }
  
  public void record(char in) {
    // This is a pass through method from the interface for recording
  }  
  
  public MonitoredProcess getInternalProcess() {
    return process;
  }
}
