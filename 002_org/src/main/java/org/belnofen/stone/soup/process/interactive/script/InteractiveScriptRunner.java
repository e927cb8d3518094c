/*
 * Drives a process through an ordered script of pattern and reply pairs. Each pair becomes a
 * ScriptEvent on the wrapped MonitoredProcess. When output matches the event at currentPosition,
 * the paired reply is sent and the position advances. Matches for any other step are ignored, so
 * steps fire strictly in order. start launches the process, and waitForEnd blocks until the script
 * or the process ends.
 */
package org.belnofen.stone.soup.process.interactive.script;

import java.util.Vector;

import org.belnofen.stone.soup.process.monitor.MonitoredProcess;
import org.belnofen.stone.soup.process.monitor.ProcessEvent;
import org.belnofen.stone.soup.process.monitor.ProcessMonitor;
import org.belnofen.stone.soup.process.monitor.ScriptEvent;
import org.belnofen.stone.soup.process.monitor.exec.Executable;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;

public class InteractiveScriptRunner implements ProcessMonitor {
  /**
   * Parallel to instructions: element n of each describes step n, and currentPosition indexes
   * both.
   */
  private Vector events = new Vector();
  private Vector instructions = new Vector();
  private int currentPosition;
  private boolean terminateAtEnd;
  /**
   * Volatile because the stream thread sets it inside processEventTriggered while waitForEnd polls
   * it on the caller's thread.
   */
  private volatile boolean scriptComplete = false;
  private MonitoredProcess process;

  public static InteractiveScriptRunner createExecutableScriptRunner(Vector commands) {
    return createExecutableScriptRunner(commands, true);
  }

  public static InteractiveScriptRunner createExecutableScriptRunner(Vector commands, boolean terminateAtEnd) {
    // Element 0 is the program and element 1 a single argument string. Both are then removed from
    // the caller's vector, leaving only pattern and reply pairs.
    String[] commandArgs = StringArrayHelper.parseSpacedFields((String) commands.elementAt(1));
    String program = (String) commands.elementAt(0);
    MonitoredProcess process = new Executable(commandArgs, program);
    commands.remove(0);
    commands.remove(0);
    return new InteractiveScriptRunner(process, commands, terminateAtEnd);
  }

  public InteractiveScriptRunner(MonitoredProcess process, Vector commands, boolean terminateAtEnd) {
    this.process = process;
    this.terminateAtEnd = terminateAtEnd;
    buildScript(commands);
  }

  public void addMonitoredEvent(ProcessEvent processEvent) {
    process.addMonitoredEvent(processEvent);
  }

  public void clearEvents() {
    process.clearEvents();
  }

  public void clearEventsFor(ProcessMonitor processMonitor) {
    process.clearEventsFor(processMonitor);
  }

  private void buildScript(Vector entries) {
    // A pattern with no reply after it, or the reply "(null)", gives a null instruction: the step
    // must match but nothing is sent. For ["login:", "guest", "", "x", "done"] the steps are "0:
    // login: -> guest" and "4: done -> null"; index 2 is skipped for its empty pattern.
    for (int i = 0; i < entries.size(); i += 2) {
      String regexp = (String) entries.elementAt(i);
      if (regexp.length() == 0) {
        continue;
      }
      String instruction = "(null)";
      if (entries.size() > i+1) {
        instruction = (String) entries.elementAt(i + 1);
      }
      if (instruction.equals("(null)")) {
        instruction = null;
      }
      ScriptEvent scriptEvent = new ScriptEvent(this, regexp, i + ": " + regexp + " -> " + instruction);
      events.addElement(scriptEvent);
      process.addMonitoredEvent(scriptEvent);
      instructions.addElement(instruction);
    }
  }

  public boolean isRunning() {
    return process.isRunning();
  }

  public void waitForEnd()
          throws Exception {
    while (!scriptComplete && process.isRunning()) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw e;
      }
    }
  }

  public void start() {
    // With no steps the script is already complete, so waitForEnd returns at once. Resetting the
    // position lets a restart replay from step zero.
    if (events == null || events.size() == 0) {
      scriptComplete = true;
    } else {
      scriptComplete = false;
    }
    currentPosition = 0;
    process.process();


  }

  public void stop()
          throws Exception {
    process.kill();
    // Marked after kill so waitForEnd returns even while the process still reports running.
    scriptComplete = true;
  }

  public boolean processEventTriggered(ProcessEvent event, MonitoredProcess process, StringBuffer data) {
    if (events.size() <= currentPosition) {
      if (terminateAtEnd) {
        try {
          stop();
        } catch (Exception e) {
        }
      }
      return false;
    }
    if (events.elementAt(currentPosition) == null) {
      if (terminateAtEnd) {
        try {
          stop();
        } catch (Exception e) {
        }
      }
      return false;
    }
    // Only the current step may fire; returning false leaves the buffer for other events.
    if (event != events.elementAt(currentPosition)) {
      return false;
    }

    String instruction = (String) instructions.elementAt(currentPosition);
    if (instruction != null) {
      process.out.print(data.toString());
      process.sendInstruction(instruction);
    }
    currentPosition++;
    // After the last step the script is complete, and with terminateAtEnd the process is killed.
    if (currentPosition >= instructions.size()) {
      scriptComplete = true;
      if (terminateAtEnd) {
        try {
          stop();
        } catch (Exception e) {
        }
      }
    }
    // True tells monitorProcess the buffer was consumed, so later events skip it and a partial
    // line starts afresh.
    return true;
  }


  public void record(char c) {
  }

  public MonitoredProcess getInternalProcess() {
    return process;
  }
}
