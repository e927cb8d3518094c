/*
 * Builds the Xapp XML application by reflection on its own thread in a new ThreadGroup named after
 * the application, while getXapp polls every 50 ms until the build ends. run picks one of three
 * constructors: no arguments when there is no application file, the file alone when there is no
 * frame, and otherwise the file plus the frame. getXapp returns null if construction failed.
 */
package org.belnofen.stone.soup.xapp;

import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;

/**
 * Starts a new thread in its own thread group that builds a new xapp
 * application; getXapp waits until it has been built
 */
public class XappDethreader implements Runnable
{
    private volatile boolean ready = false;
    private String applicationName;
    private String applicationFile;
    private XappApplicationFrame frame;

    private XmlApplication view;

    public XappDethreader(String name,String applicationFile,XappApplicationFrame frame)
    {
        this.applicationName = name;
        this.applicationFile = applicationFile;
        this.frame = frame;
        // A separate group keeps this application apart in lookups keyed on the thread group, such
        // as XappRootApplication's.
        ThreadGroup threadGroup = new ThreadGroup(name);
        new Thread(threadGroup,this,name).start();
    }
    
    public XmlApplication getXapp()
    {
        // Blocks the caller until run sets the flag; an interrupted sleep is ignored.
        while(!ready)
        {
            try
            {
                Thread.sleep(50);
            }
            catch(Exception e)
            {
                //shouldn't happen
            }
        }
        return view;
    }
    
    public void run()
    {
        try
        {
            Class xappClass = Class.forName("org.belnofen.stone.soup.xapp.application.start.StartXappXmlApplication");

            // Without a file the no-argument constructor is used, and any frame passed in is not
            // used.
            if(applicationFile==null)
            {
                view = (XmlApplication)xappClass.newInstance();
            }
            else
            {
                if(frame == null)
                    view = (XmlApplication)xappClass.getConstructor(new Class[] {String.class}).newInstance(new Object[] {applicationFile});
                else
                    view = (XmlApplication)xappClass.getConstructor(new Class[] {String.class, XappApplicationFrame.class}).newInstance(new Object[] {applicationFile,frame});
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        
        // Set after success or any caught Throwable, which releases getXapp.
        ready = true;
    }
}
