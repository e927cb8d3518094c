/*
 * Creates an application from a class name by calling its one-String constructor on a new thread
 * inside a fresh ThreadGroup, while the calling thread polls every 100 ms until that thread
 * finishes. The result is the new instance, or null when loading or construction threw.
 */
package org.belnofen.stone.soup.xapp;

import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;

public class XappBootLoader
{

   private class StartUpThread implements Runnable
   {
      private String       className;
      private String       argument;
      private XApplication instance;
      /**
       * Volatile so the polling loop in the constructor sees the worker's write.
       */
      private volatile boolean finished = false;

      private StartUpThread(String className, String argument)
      {
         this.className = className;
         this.argument = argument;
         // Threads started from the worker inherit this group, so an application registered
         // through XappRootApplication.setRoot there is keyed apart from others.
         ThreadGroup group = new ThreadGroup(className + " \"" + argument + "\"");
         new Thread(group, this, "Starting").start();
         while (!finished)
         {
            try
            {
               Thread.sleep(100);
            }
            catch (Exception e)
            {
            }
         }
      }

      public void run()
      {
         try
         {
            instance = (XApplication)Class.forName(className).getConstructor(new Class[] { String.class }).newInstance(argument);
         }
         catch (Throwable e)
         {
            e.printStackTrace();
         }
         finished = true;
      }

      public XApplication getXApplication()
      {
         return instance;
      }

      public XmlApplication getXmlApplication()
      {
         // Throws ClassCastException when the instance is not an XmlApplication.
         return (XmlApplication)instance;
      }

   }

   private static XappBootLoader bootLoader = new XappBootLoader();

   private XappBootLoader()
   {
   }

   public XApplication _loadXappApplication(String className, String arguments)
   {
      StartUpThread startUpThread = new StartUpThread(className, arguments);
      return startUpThread.getXApplication();
   }

   public static XApplication loadXappApplication(String className, String arguments)
   {
      return bootLoader._loadXappApplication(className, arguments);
   }

}
