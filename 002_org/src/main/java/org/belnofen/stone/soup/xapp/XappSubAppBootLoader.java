/*
 * Builds an XApplication subclass by class name on a new thread and blocks the caller until
 * construction ends. The thread gets its own thread group, named after the class and the
 * definition argument. The class needs a public constructor taking (String, XappApplicationFrame),
 * which receives the definition and the frame. If loading or construction throws, the trace is
 * printed and null is returned.
 */
package org.belnofen.stone.soup.xapp;

import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;

public class XappSubAppBootLoader
{
  /**
   * Single instance behind the static entry point; the private constructor prevents others.
   */
  private static XappSubAppBootLoader bootLoader = new XappSubAppBootLoader();
  
  private XappSubAppBootLoader()
  {
    
  }
  
  public XApplication _loadXappApplication(final String inClass, final String inDefinition, final XappApplicationFrame inFrame)
  {
    // StartUpThread's constructor starts the worker and waits for it, so when it returns the
    // instance is either set or still null.
    StartUpThread thread = new StartUpThread(inClass, inDefinition, inFrame);
    return(thread.getXApplication());
  }
  
  public static XApplication loadXappApplication(final String inClass, final String inDefinition, final XappApplicationFrame inFrame)
  {
    return(bootLoader._loadXappApplication(inClass, inDefinition, inFrame));
  }
  
  private class StartUpThread
    implements Runnable
  {
    private String              className;
    private String              argument;
    private XappApplicationFrame frame;
    private XApplication        instance;
    /**
     * Volatile so the waiting caller sees the worker's writes, including instance, which is
     * assigned before this flag.
     */
    private volatile boolean    finished = false;
    
    private StartUpThread(String inClassName, String inArgument, XappApplicationFrame inFrame)
    {
      className        = inClassName;
      argument         = inArgument;
      frame            = inFrame;
      // For class "a.B" and argument "x.xml" the group is named a.B "x.xml".
      ThreadGroup tg = new ThreadGroup(className+" \""+argument+"\"");
      Thread      t  = new Thread(tg, this, "Starting");
      t.start();
      while(!finished)
      {
        try
        {
          // Polls every 100 ms and swallows interrupts, so waiting goes on until finished is set.
          Thread.sleep(100);
        }
        catch (Exception e)
        {
        }
      }
    }

    @SuppressWarnings("unchecked")
    public void run()
    {
      try
      {
        instance = (XApplication)Class.forName(className)
                                    .getConstructor(new Class[]{stringClass == null ? stringClass = classForName("java.lang.String") : stringClass,
                                                                frameClass == null ? frameClass = classForName("org.belnofen.stone.soup.xapp.XappApplicationFrame") : frameClass})
                                    .newInstance(new Object[]{argument, frame});
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
      // Set even after a failure, so the waiting constructor always returns.
      finished = true;
    }
    
    public XApplication getXApplication()
    {
      return(instance);
    }
    
    public XmlApplication getXmlApplication()
    {
      return((XmlApplication)instance);
    }
  }
  
  /**
   * Constructor parameter types, cached on first use.
   */
  static Class stringClass, frameClass;
  
  static Class classForName(String name)
  {
    try
    {
      return(Class.forName(name));
    }
    catch (ClassNotFoundException e)
    {
      NoClassDefFoundError n = new NoClassDefFoundError();
      n.initCause(e);
      throw(n);
    }
  }
}
