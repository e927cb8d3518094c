/*
 * Creates an XApplication by reflection on a new thread inside a new ThreadGroup named after the
 * class and argument, and blocks the caller until that construction ends. The static entry point
 * hands off to the single private instance, whose StartUpThread starts the worker in its own
 * constructor, polls a volatile flag and then holds whatever instance the worker stored. The
 * result is null if construction threw.
 */
package org.belnofen.stone.soup.xapp;

import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;

/**
 * Loads an Xapp application from a given classname and argument
 */
public class XappBootLoader
{
    private static XappBootLoader bootLoader = new XappBootLoader();
    
    private XappBootLoader()
    {
    }
    
    public XApplication _loadXappApplication(String classname,String argument)
    {
        // The StartUpThread constructor returns only after the worker has finished, so the
        // instance is ready to read on the next line.
        StartUpThread startUp = new StartUpThread(classname,argument);

        return startUp.getXApplication();
    }
    
    public static XApplication loadXappApplication(String classname,String argument)
    {
        return bootLoader._loadXappApplication(classname,argument);
    }
    
    private class StartUpThread implements Runnable
    {
        private String className;
        private String argument;
        private XApplication instance;
        private volatile boolean finished = false;

        private StartUpThread(String className,String argument)
        {
            this.className = className;
            this.argument = argument;
            
            // With classname com.x.App and argument a.xml, the group is named com.x.App "a.xml". A
            // separate group gives the new application its own slot in per-group lookups such as
            // XappRootApplication's.
            ThreadGroup threadGroup = new ThreadGroup(className+" \""+argument+"\"");
            
            new Thread(threadGroup,this,"Starting").start();
            
            // Polls every 100 ms; an interrupted sleep is ignored and polling simply continues.
            while(!finished)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch(Exception e)
                {
                    
                }
            }
        }
        
        public void run()
        {
            try
            {
                // The target class needs a public constructor taking one String, which receives
                // the argument.
                instance = (XApplication)Class.forName(className).getConstructor(new Class[] {String.class}).newInstance(new Object[] {argument});
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
            // Reached after success or after any caught Throwable, so the waiting constructor is
            // released either way; on failure the instance stays null.
            finished = true;
        }
        
        public XApplication getXApplication()
        {
            return instance;
        }

        public XmlApplication getXmlApplication()
        {
            // Throws ClassCastException if the loaded application is not an XmlApplication.
            return (XmlApplication)instance;
        }
    }
}
