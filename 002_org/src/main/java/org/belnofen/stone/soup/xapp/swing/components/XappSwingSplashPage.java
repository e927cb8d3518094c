/*
 * Undecorated dialog that shows a form built from an XML definition and stays up at least five
 * seconds. initialize starts a timer thread that runs run, sleeps 5000 ms and then sets
 * canDispose. dispose does not close the dialog itself but starts a second thread that polls
 * canDispose every 100 ms and only then calls JDialog's dispose. So a dispose call one second
 * after creation closes the splash about four seconds later.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import javax.swing.JDialog;

import org.belnofen.stone.soup.xapp.components.compound.XappSplashPage;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappSwingSplashPage 
	extends JDialog
	implements Runnable, XappSplashPage
{
	private String alias;

	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}	
	
	/**
	 * Written by the timer thread and read by disposer threads, hence volatile.
	 */
	private volatile boolean canDispose = false;
	private volatile Thread timerThread;

	public XappSwingSplashPage(XmlElement definition)
	{initialize(definition);}
    
    private void initialize(XmlElement definition)
    {
        	// looked up reflectively so older JVMs without setUndecorated still work
        	try
            {
            	this.getClass().getMethod("setUndecorated", new Class[] { boolean.class }).invoke(this, new Object[] { Boolean.valueOf(true) });
            }
            catch (Throwable t)
            {
            	t.printStackTrace();
            	System.out.println("SplashPage.setUndecorated not available in JVM");
            }
        
        this.getContentPane().add(new XSwingForm(definition));

        this.doLayout();
        this.pack();
        
        this.setResizable(false);
        this.setLocation(100,100);
        
        Thread t = new Thread(this,"splash timer");
        // Stored before start so run can tell the timer thread from disposer threads by identity.
        timerThread = t;
        t.start();
        
        this.show();
    }

    /* disposal is deferred until the splash has been shown for its minimum time */
    public void dispose()
    {	
    	Thread t = new Thread(this,"splash disposer");
    	t.start();
    }
    
    public void run()
    {
		// the timer thread runs the display timer, any other thread waits for it and disposes
		if(Thread.currentThread() == timerThread)
        {
        	
			waitUntilCanDispose();        
		} 
		else 
		{
			while(!canDispose)
	        {
	            try
	            {
	                Thread.sleep(100);
	            }
	            catch(Exception e)
	            {}
	        }        
	        
			super.dispose();
		}

    }
    
    public void waitUntilCanDispose()
    {
        try
        {
            Thread.sleep(5000);
        }
        catch(Exception e)
        {}
        canDispose = true;
    }

}
