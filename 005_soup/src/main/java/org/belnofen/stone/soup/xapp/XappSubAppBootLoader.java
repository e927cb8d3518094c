/*
 * Builds an XApplication by class name on a new thread inside its own ThreadGroup while the
 * calling thread waits, then hands the instance back. The static loadXappApplication delegates to
 * one shared private instance. All the work happens in the StartUpThread constructor, so creating
 * one both starts the load and waits for it to end.
 */
package org.belnofen.stone.soup.xapp;

import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;

/**
 * When loading sub apps via XapplicationComponents have to be initialised in
 * their own thread, if this is the same as the thread that called the
 * application creation then problems can occur, e.g. the Window toolkit will
 * deadlock.</p>
 * 
 */
public class XappSubAppBootLoader
{
  static private XappSubAppBootLoader bootLoader = new XappSubAppBootLoader();

  private class StartUpThread implements Runnable
  {
    private String className;
    private String argument;
    private XappApplicationFrame frame;
    private XApplication instance;
    private volatile boolean finished = false;
    
    private StartUpThread( String className, String argument, XappApplicationFrame frame )
    {
      this.className = className;
      this.argument = argument;
      this.frame = frame;
      ThreadGroup group = new ThreadGroup( className + " \"" + argument + "\"" );
      new Thread( group, this, "Starting" ).start();
      // Polls the volatile flag every 100 ms, so the caller stays blocked until run() ends; the
      // write to instance comes before the flag is set, so it is visible once finished reads true.
      while(!finished)
      {
        try
        {
          Thread.sleep(100);
        }
        catch( Exception ex )
        {
        }
      }
    }
    
    public void run()
    {
      try
      {
        // The class must have a public constructor taking (String, XappApplicationFrame).
        instance = (XApplication)Class.forName( className ).getConstructor(new Class[]{String.class, XappApplicationFrame.class}).newInstance( new Object[]{argument, frame} );
       }
      catch( Throwable e )
      {
        e.printStackTrace();  
      }
      // The flag is set whether or not construction succeeded, so a failure still ends the wait,
      // with instance left null.
      finished = true;
    }
    
    public XApplication getXApplication()
    {
      return instance;
    }
    
    public XmlApplication getXmlApplication()
    {
      return (XmlApplication)instance;
    }
  }
  
  private XappSubAppBootLoader()
  {
  }
  
  public XApplication _loadXappApplication( String className, String arguments, XappApplicationFrame frame )
  {
    StartUpThread startUpThread = new StartUpThread( className, arguments, frame );
    return startUpThread.getXApplication();
  }

  public static XApplication loadXappApplication( String className, String arguments, XappApplicationFrame frame )
  {
    return bootLoader._loadXappApplication( className, arguments, frame );
  }
}
