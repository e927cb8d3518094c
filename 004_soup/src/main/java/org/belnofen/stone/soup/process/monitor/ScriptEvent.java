package org.belnofen.stone.soup.process.monitor;

/**
 * Simple extension to process event used by the process runner to differentiate script generated
 * events as these can only be fired once.  Without this class the script trigger could block real 
 * events. (be consumed by the script)
 *
 */
public class ScriptEvent extends ProcessEvent {
  /**
   * Only the type matters: a true return from its listener stops further matching on that line.
   */
  public ScriptEvent(ProcessMonitor listener, String regularException, String alias) {
    super(listener, regularException, alias);
  }
}
