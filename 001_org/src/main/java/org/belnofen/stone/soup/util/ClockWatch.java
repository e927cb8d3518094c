package org.belnofen.stone.soup.util;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

/**
 * This is a clock that should be accurate, and that can
 * be set to check time at set periods.<br>
 */
public class ClockWatch implements Runnable {

    /**
     * The period constants are checked by a plain switch, so a value outside 1 to 6 keeps the
     * default 10 second poll and never fires an event.
     */
    public static final int TEN_SECOND = 1;
    public static final int HOURLY = 2;
    public static final int DAILY = 3;
    public static final int WEEKLY = 4;
    public static final int MONTHLY = 5;
    public static final int YEARLY = 6;

    /**
     * Holds the last value of the watched calendar field, not a time. It starts at 0, so the first
     * poll fires unless the field is already 0 (hour 0 for HOURLY, January for MONTHLY).
     */
    private int waitType = HOURLY;
    private String actionCommand = "ready";
    private Object source;
    private ActionListener actionListener;
    private volatile boolean running = false;

    private int lastRun;
    private long sleepTime = (long)10000;

   /**
    * Creates a standard watch that can fire at the specified interval.<br>
    * The interval should be one of the static publics defined in this
    * class.
    *
    * @param waitType The interval at which the watch will fire.
    * @param actionCommand The string passed as the action command.
    */
   public ClockWatch(int waitType, String actionCommand) {
      this(waitType, actionCommand, null);
   }

   /**
    * Creates a standard watch that can fire at the specified interval.<br>
    * The interval should be one of the static publics defined in this
    * class.
    *
    * @param waitType The interval at which the watch will fire.
    * @param actionCommand The string passed as the action command.
    * @param source The object passed as the source of the action event.
    */
   public ClockWatch(int waitType, String actionCommand, Object source) {
      this.waitType = waitType;
      this.actionCommand = actionCommand;
      this.source = source;
      // Sets how often run() polls the calendar, not how often it fires. For example, HOURLY
      // checks every 30 seconds, so the event comes at most about 30 seconds after the hour
      // changes.
      switch (waitType) {
         case TEN_SECOND:
            sleepTime = (long)1000;
            break;
         case HOURLY:
            sleepTime = (long)30000;
            break;
         case DAILY:
            sleepTime = (long)3600000;
            break;
         case WEEKLY:
            sleepTime = (long)86400000;
            break;
         case MONTHLY:
            sleepTime = (long)86400000;
            break;
         case YEARLY:
            sleepTime = (long)86400000;
            break;
      }
   }

   /**
    * Adds an ActionListener to this component.
    *
    * @param l The listener to be added as an ActionListener.
    *
    * @see java.awt.Button#addActionListener(ActionListener)
    */
   public synchronized void addActionListener(ActionListener l) {
      actionListener = AWTEventMulticaster.add(actionListener, l);
   }

   /**
    * Returns the current action command.
    *
    * @return the actionCommand.
    */
   public String getActionCommand() {
      return actionCommand;
   }

   /**
    * Returns the interval type at which the watch fires.
    *
    * @return the wait type.
    */
   public long getWaitType() {
      return waitType;
   }

   /**
    * Processes actions on this component.<br>
    *
    * @param e The ActionEvent to be processed.
    */
   private void processActionEvent(ActionEvent e) {
      if (actionListener != null) {
         actionListener.actionPerformed(e);
      }
   }

   /**
    * Removes the specified ActionListener so that it no longer receives
    * ActionEvents from this watch.
    *
    * @param l The listener to be removed.
    *
    * @see java.awt.Button#removeActionListener(ActionListener)
    */
   public synchronized void removeActionListener(ActionListener l) {
      actionListener = AWTEventMulticaster.remove(actionListener, l);
   }

   public void run() {
      // A second thread started on the same watch sees the flag and returns at once.
      synchronized (this) {
         if (running) {
            return;
         }
         running = true;
      }
      while (running) {
         try {
            // An interrupt only cuts the sleep short. stop() takes effect only after the current
            // sleep, which can be up to a day for WEEKLY and longer periods.
            Thread.sleep(sleepTime);
         } catch (Exception exception) {}
         boolean act = false;
         Calendar cal = Calendar.getInstance();
         switch (waitType) {
            case TEN_SECOND:
               // The seconds are grouped in tens, e.g. second 37 gives 3. It fires when the group
               // changes, and the 1 second poll keeps it within about a second.
               if (cal.get(Calendar.SECOND) / 10 != lastRun) {
                  lastRun = cal.get(Calendar.SECOND) / 10;
                  act = true;
               }
               break;
            case HOURLY:
               if (cal.get(Calendar.HOUR_OF_DAY) != lastRun) {
                  lastRun = cal.get(Calendar.HOUR_OF_DAY);
                  act = true;
               }
               break;
            case DAILY:
               if (cal.get(Calendar.DAY_OF_YEAR) != lastRun) {
                  lastRun = cal.get(Calendar.DAY_OF_YEAR);
                  act = true;
               }
               break;
            case WEEKLY:
               if (cal.get(Calendar.WEEK_OF_YEAR) != lastRun) {
                  lastRun = cal.get(Calendar.WEEK_OF_YEAR);
                  act = true;
               }
               break;
            case MONTHLY:
               if (cal.get(Calendar.MONTH) != lastRun) {
                  lastRun = cal.get(Calendar.MONTH);
                  act = true;
               }
               break;
            case YEARLY:
               if (cal.get(Calendar.YEAR) != lastRun) {
                  lastRun = cal.get(Calendar.YEAR);
                  act = true;
               }
               break;
         }
         if (act) {
            if (source == null) {
               // The event id is the wait type. The fourth argument is lastRun, which ActionEvent
               // takes as its modifiers.
               processActionEvent(new ActionEvent(this, waitType, actionCommand, lastRun));
            } else {
               processActionEvent(new ActionEvent(source, waitType, actionCommand, lastRun));
            }
         }
      }
      running = false;
   }

   /**
    * Sets the action command to a new value.
    *
    * @param newActionCommand The new action command.
    */
   public void setActionCommand(String newActionCommand) {
      actionCommand = newActionCommand;
   }

   /**
    * Starts the timer running.
    */
   public void start() {
      // The thread is not a daemon, so it keeps the JVM alive until stop() ends the loop.
      Thread thread = new Thread(this, "ClockWatch [" + waitType + "]:" + actionCommand);
      thread.start();
   }

   /**
    * Stops the timer running.
    */
   public void stop() {
      running = false;
   }

}
