package org.belnofen.stone.soup.xapp;

import java.awt.Dimension;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.browser.cache.SimpleResourceStore;
import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.grfx.ScreenCapture;
import org.belnofen.stone.soup.reloader.ReloadListener;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.util.Queue;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.compound.XappSplashPage;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.containers.XappMenuBar;
import org.belnofen.stone.soup.xapp.dnd.XappDragSource;
import org.belnofen.stone.soup.xapp.dnd.XappDropReceiver;
import org.belnofen.stone.soup.xapp.factories.XappComponentFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xapp.javascript.JavascriptEngine;
import org.belnofen.stone.soup.xapp.xpath.XappXPathDB;
import org.belnofen.stone.soup.xapp.xpath.XappXPathDBChangeListener;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParser;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

/**
 ** <code>XApplication</code> is the base class for all Xapp applications.
 ** As such and derived class can simply pass the Xapp definition to the
 ** <code>XApplication</code> super constructor.<p>
 */
public abstract class XApplication extends ReloadListener implements XappSender,XappReceiver,XappXPathDBChangeListener
{
   // The component factory used when xapp/view names no renderer
   public static final String    DEFAULT_RENDERER = "org.belnofen.stone.soup.xapp.swing.factories.XappSwingComponentFactory";

   private boolean          rootApplication = true;
   private boolean          autoSave = true;

   // Things the application holds
   private XappComponentFactory  componentFactory;
   private XappApplicationFrame  frame;
   private XappSplashPage        splashPage;
   private JavascriptEngine      engine;
   private XappPluginStore       pluginStore = new XappPluginStore();
   private Vector                persist;

   // Other stuff
   private String                title;
   private String                definitionFileName;
   private Dimension             preferredSize = new Dimension(400,400);
   private XappComponentStore    componentStore = new XappComponentStore();
   private XappXPathDB           xAppConfig;

   // Transaction Queue
   private Queue                 transactionQueue = new Queue();
   private QueueMonitor          queueMonitor;
   private Object                transactionLock = new Object();
   private long                  transactionsPosted = 0;
   private long                  transactionsProcessed = 0;
   private boolean               initialised = false;

/**
 ** Basic <code>XApplication</code> Constructor.
 **
 ** @param   xappDefinitionFile        The Xapp definition file
 */
   public XApplication(String xappDefinitionFile)
      throws Exception
   {
      this(xappDefinitionFile,null);
   }

/**
 ** <code>XApplication</code> Constructor for an application shown in a given frame,
 ** as a sub-application of another.
 **
 ** @param   xappDefinitionFile        The Xapp definition file
 ** @param   useFrame                  The frame to show the application in, or null for a frame of its own
 */
   public XApplication(String xappDefinitionFile,XappApplicationFrame useFrame)
      throws Exception
   {
      XappRootApplication.setRoot(this);
      if (useFrame!=null)
         setRootApplication(false);
      try
      {
         if (xappDefinitionFile==null)
            throw new Exception("Definition file is null");

         if (xappDefinitionFile.indexOf(':')<2)
            definitionFileName = new File(xappDefinitionFile).getAbsolutePath();
         else
            definitionFileName = xappDefinitionFile;

         String          key;

         // Initialise the browser singleton and point it at the application root
         key = Browser.initialize(false,"Xapp");
         Browser.releaseKey(key);
         Browser.setResourceStore(new SimpleResourceStore());
         // The base URL is the application root; a root on disk is given as a file URL, so that it
         // does not resolve against a base set before. user.dir is then pointed at the root.
         System.setProperty("user.dir","");
         if (definitionFileName.indexOf(':')<2)
            Browser.setBaseURL(new File(getApplicationFileRoot()).toURI().toURL().toExternalForm(),null);
         else
            Browser.setBaseURL(getApplicationFileRoot(),null);
         System.setProperty("user.dir",getApplicationFileRoot());

         // Load the application definition
         xAppConfig = new XappXPathDB(definitionFileName,this);
         String    renderer;

         // Check for new Renderer
         renderer = xAppConfig.findElement("xapp/view").getAttributeValueByName("renderer");
         // With no renderer attribute on xapp/view, the Swing component factory is used.
         if (renderer==null)
            renderer = DEFAULT_RENDERER;
         // The renderer class needs a public no-argument constructor.
         componentFactory = (XappComponentFactory)Class.forName(renderer).newInstance();

         // Get the application frame & component store ready
         if (useFrame!=null)
            frame = useFrame;
         else
            frame = componentFactory.buildApplicationFrame();
         // This replaces the store built by the field initializer with one bound to the new frame.
         componentStore = new XappComponentStore(frame);
      }
      catch (Exception exception)
      {
         // On failure the root application is closed through the factory, if one was built; the
         // exception is always rethrown to the caller.
         if (isRootApplication())
         {
            if (componentFactory!=null)
               componentFactory.closeApplication(this);
         }
         else if (frame!=null)
            frame.dispose();
         throw exception;
      }

      // prepare runs outside the try, so an exception from it propagates without the close above.
      prepare();
   }

/**
 ** Get the file root for the application
 **
 ** @return  the file root of the application
 */
   public String getApplicationFileRoot()
   {
      if (definitionFileName.indexOf(':')>=2)
      {
         String   root = definitionFileName;

         if (root.lastIndexOf('/')>-1)
            root = root.substring(0,root.lastIndexOf('/')+1);
         return(root);
      }
      return(new File(definitionFileName).getParent()+"/");
   }

/**
 ** Resolve a file name against the application root, unless it is absolute or a URL
 **
 ** @param   fileName  The file name to resolve
 **
 ** @return  The file name from the application root
 */
   public String resolveFileName(String fileName)
   {
      if ((fileName.indexOf(':')>=2)||(new File(fileName).isAbsolute()))
         return(fileName);
      return(getApplicationFileRoot()+fileName);
   }

/**
 ** Convert a filename to a relative path
 **
 ** @param   fileName  The filename to convert
 **
 ** @return  The converted filename
 */
   public String convertFileNameToRelative(String fileName)
   {
      // Strips the application root only when it is a prefix. Example: with root "/home/app/",
      // "/home/app/data/x.xml" becomes "data/x.xml"; any other name is returned unchanged.
      if (fileName.indexOf(getApplicationFileRoot())==0)
         return(fileName.substring(getApplicationFileRoot().length()));
      return(fileName);
   }

/**
 ** Subclasses call this method to make the application initialise.
 */
   public void initialise()
   {
      XmlElement        xPluginFolder;
      Vector            pluginFolders;
      int               loop;

      // Dispose of the splash page
      if (splashPage!=null)
      {
         // The splash is disposed before persisted data and plugins are loaded.
         splashPage.dispose();
         splashPage = null;		
      }

      // Load any persistance data
      XmlElement  controller = xAppConfig.getRoot().getElementByName("controller");
      // Persisted data is restored before plugins are loaded, and plugins are initialised only
      // after all folders are read.
      persist = controller.getElementsByName("persistXappData");
      if (persist.size()!=0)
         retrievePersistedData();

      // Load the plugins
      pluginStore = new XappPluginStore();
      pluginFolders = controller.getElementsByName("pluginFolder");
      for (loop=0;loop<pluginFolders.size();loop++)
      {
         xPluginFolder = (XmlElement)pluginFolders.elementAt(loop);
         loadPlugins(xPluginFolder.getValue(),controller);
      }
      initialisePlugins();

      frame.setSize(preferredSize);
      frame.show();
      initialised = true;
   }

/**
 ** Has the application finished initialising
 **
 ** @return  <code>true</code> once initialise has shown the application, <code>false</code> before
 */
   public boolean isInitialised()
   {
      return(initialised);
   }

/**
 ** Set the size of the application's frame
 **
 ** @param   size      The new size
 */
   public void setSize(Dimension size)
   {
      preferredSize = size;
      frame.setSize(size);
   }

/**
 ** Set the title of the application and its frame
 **
 ** @param   title     The new title
 */
   public void setTitle(String title)
   {
      this.title = title;
      frame.setTitle(title);
   }

/**
 ** Run a script in the application's javascript engine
 **
 ** @param   script    The script to run
 **
 ** @return  The result of the script
 */
   public String runJavascript(String script)
   {
      return(engine.runJavascript(script));
   }

/**
 ** Display a message in the form of an alert box
 **
 ** @param   message    The message to display
 */
   public void displayMessage(String message)
   {
      _displayMessage(message);
   }

/**
 ** (re)initialise method.
 */
   public void reinitialise()
   {
      try
      {
         // Rebuilds the view and controller from the current definition and replaces the script
         // engine; the existing queue monitor is kept.
         prepare();
      }
      catch (Exception exception)
      {
         XappRootApplication.displayException(exception);
         if (destroy())
            componentFactory.closeApplication(this);
         return;
      }
      // The frame is sized and shown once prepare succeeds.
      frame.setSize(new Dimension(preferredSize));
      frame.show();
   }

/**
 ** <code>XAppApplication</code> prepare method.
 */
   private void prepare()
   {
      // Build elements for the view
      buildApplication();
      // The controller is built after the view because it looks up view components by name.
      XmlElement  xController = xAppConfig.getRoot().getElementByName("controller");
      buildController(xController);

      // Start the queue monitor
      if ((queueMonitor==null)||(queueMonitor.running==false))
         queueMonitor = new QueueMonitor("Xapp Queue monitor");

      // Start scripting engine
      engine = new JavascriptEngine();
   }

/**
 ** Get the title of the application
 **
 ** @return the title of the application
 */
   public String    getTitle()
   {
      return(title);
   }

/**
 ** <code>XAppApplication</code> comprehensive build method.
 */
   private void buildApplication()
   {
      title = xAppConfig.getRoot().getAttributeValueByName("title");
	  if (title == null)
	  {
        // With no title the frame is made undecorated by reflection; if no public
        // setUndecorated(boolean) is found, the error is only printed.
        try
        {
          Method m = frame.getClass().getMethod("setUndecorated",new Class[] { boolean.class });
          m.invoke(frame,new Object[] { new Boolean(true) });
        }
        catch (Throwable ex)
        {
          ex.printStackTrace();
          System.out.println("XApplication.setUndecorated not available in JVM");
        }
	  }
	  else
        frame.setTitle(title);

      // Set the theme
      XmlElement     xTheme = xAppConfig.getRoot().getElementByName("xTheme");
      // xTheme takes precedence; xScheme is used only when xTheme is absent.
      if (xTheme!=null)
         frame.setTheme(xTheme);
      else
      {
         xTheme = xAppConfig.getRoot().getElementByName("xScheme");
         if (xTheme!=null)
            frame.setTheme(xTheme);
      }

      // Check for a splash
      XmlElement        splash = xAppConfig.getRoot().getElementByName("splash");
      if (splash!=null)
         splashPage = XappRootApplication.getComponentFactory().buildSplashPage(splash);

      // Add any menus
      XmlElement        xMenuBar = xAppConfig.getRoot().getElementByName("menuBar");
      XappMenuBar       menuBar;

      if (xMenuBar!=null)
      {
         menuBar = XappRootApplication.getComponentFactory().buildXappMenuBar(xMenuBar,componentStore);
         menuBar.addReceiver(this);
         frame.setXappMenuBar(menuBar);
      }

      // Build the view
      XmlElement        xView = xAppConfig.getRoot().getElementByName("view");
      buildView(xView);
   }


/**
 ** Expose the exit action, triggers optional destroy and closes the frame.
 */
   public final void exit()
   {
      // destroy has the final say: the root application closes through the factory, otherwise the
      // frame is disposed.
      if (destroy())
      {
         if (isRootApplication())
            componentFactory.closeApplication(this);
         else
            frame.dispose();
      }
   }

/**
 ** Ask whether to reload after a code change; if confirmed saves the
 ** persisted data and disposes the frame.
 **
 ** @return  <code>true</code> if the reload was confirmed, <code>false</code> otherwise
 */
   public boolean codeHasChangedReload()
   {
      // Persisted data is saved before the frame is disposed.
      if (frame.askForConfirmation("The application code has changed. Reload ?"))
      {
          savePersistedData();
          frame.dispose();
          return(true);
      }
      return(false);
   }

/**
 ** Base <code>XApplication</code> destroy method.
 ** Saves any data if required and displays any warnings
 **
 ** @return  <code>true</code> if destroy should continue, <code>false</code> otherwise
 */
   public boolean destroy()
   {
      // Save any persistance data
      if ((persist!=null)&&(persist.size()!=0))
      {
         // The save prompt is independent of the exit prompt, so data can be saved even if the
         // user then declines to exit.
         if (frame.askForConfirmation("Save Application Data"))
            savePersistedData();
      }
      if (frame.askForConfirmation("Exit Application"))
      {
         if (queueMonitor!=null)
            queueMonitor.running = false;
         // A non-root application disposes its own frame here and returns false, so callers do not
         // close the whole application.
         if (isRootApplication())
            return(true);
         frame.dispose();
      }
      return(false);
   }

/**
 ** <code>XAppApplication</code> xs data transaction method.
 ** Recieve the data from a sender.
 **
 ** @param   data      The data received from the sender
 */
   public long receiveXappData(XmlElement data)
   {
      long     transaction;

      // Transactions run later on the queue monitor thread, not on the caller's thread.
      // Each is numbered in the order it is queued.
      synchronized(transactionLock)
      {
         transaction = ++transactionsPosted;
         transactionQueue.post(data);
      }
      queuing();
      return(transaction);
   }

/**
 ** Wait until a transaction received has been processed.
 **
 ** @param   timeout      The longest time to wait in milliseconds, 0 to wait without limit
 ** @param   transaction  The number receiveXappData gave the transaction
 **
 ** @return  <code>true</code> if the transaction was processed, <code>false</code> if the time ran out
 */
   public boolean waitForTransaction(long timeout,long transaction)
   {
      long     end = System.currentTimeMillis()+timeout;

      synchronized(transactionLock)
      {
         while (transactionsProcessed<transaction)
         {
            long  wait = 0;

            if (timeout>0)
            {
               wait = end-System.currentTimeMillis();
               if (wait<=0)
                  return(false);
            }
            try
            {
               transactionLock.wait(wait);
            }
            catch (InterruptedException exception)
            {
               return(false);
            }
         }
      }
      return(true);
   }

/**
 ** Process a Xapp transaction.
 ** This method is called repeatidly by the queue monitor
 **
 ** @param   data      An <code>XmlElement</code> containing a Xapp transaction
 */
   public void processTransaction(XmlElement data)
   {
         if (data.getName().equals("action"))
         {
            String      name;
            String      command;

            // The first child's name is the source and its value the command text.
            name = data.getElementByIndex(0).getName();
            command = data.getElementByIndex(0).getValue();
            processAction(name,command);
         }
         else if (data.getName().equals("treeAction"))
         {
            boolean    rightButton = false;

            // A button attribute is expected; only "right" sets rightButton.
            if (data.getAttributeValueByName("button").equals("right"))
               rightButton = true;
            // Non-numeric x or y throws NumberFormatException, which the queue monitor prints
            // before moving on.
            int    x = Integer.parseInt(data.getAttributeValueByName("x"));
            int    y = Integer.parseInt(data.getAttributeValueByName("y"));
            processTreeAction(data.getElementByIndex(0),data.getElementByIndex(1),rightButton,x,y);
         }
         else if (data.getName().equals("drop"))
         {
            int       x = Integer.parseInt(data.getAttributeValueByName("x"));
            int       y = Integer.parseInt(data.getAttributeValueByName("y"));

            // A dropped file comes as a file child, a dragged node as a node child holding it.
            if (data.getElementByName("file")!=null)
               processDropAction(data.getElementByName("file").getValue(),x,y);
            else if (data.getElementByName("node")!=null)
               processDropAction(data.getElementByName("node").getElementByIndex(0),x,y);
         }
         else if (data.getName().equals("popup"))
            processPopupAction(data);
         else
            processPost(data);
   }

/**
 ** Process a drop action
 **
 ** @param   fileName
 ** @param   x
 ** @param   y
 */
   public abstract void processDropAction(String fileName,int x,int y);

/**
 ** Process the drop of a node dragged from a tree; ignored unless overridden
 **
 ** @param   node
 ** @param   x
 ** @param   y
 */
   public void processDropAction(XmlElement node,int x,int y)
   {
   }

/**
 ** Process a tree action
 **
 ** @param   source
 ** @param   target
 ** @param   rightButton
 ** @param   x
 ** @param   y
 */
   public abstract void processTreeAction(XmlElement source,XmlElement target,boolean rightButton,int x,int y);

/**
 ** Process a popup action
 **
 ** @param   data
 */
   public abstract void processPopupAction(XmlElement data);

/**
 ** Process a general post
 **
 ** @param   data
 */
   public abstract void processPost(XmlElement data);

/**
 ** Process a Xapp action
 **
 ** @param   sourceName      The name of the source of the Action
 ** @param   actionName    The string for the Action to Process
 **
 ** @return  <code>true</code> if the Action Processed ok, <code>false</code> if not
 */
   public boolean processAction(String sourceName,String actionName)
   {
      // Fix the string for parameters
      String[]    args = StringArrayHelper.parseFields(actionName,' ','"','"');
      // Fields split on spaces, with double quotes grouping. Example: 'save "my file.xml"' gives
      // ["save","my file.xml"]; the whole array, action name included, is passed to String[]
      // methods.
      actionName = args[0];

      // Check for scripts
      if (actionName.equals("javascript:"))
      {
         // Everything after the "javascript:" token is rejoined with single spaces and run as one
         // script.
         String    script = StringArrayHelper.arrayToString(args," ",1,args.length);

         engine.runJavascript(script);
         return(true);
      }

      // Find the action in our definition
      XmlElement  action = xAppConfig.findElement("xapp/controller/action[@name='"+actionName+"']");

      // The action's method attribute defaults to the action name. A plugin attribute takes
      // precedence over adapter; with neither, the method is called on this application.
      if (action!=null)
      {
         String   method = action.getAttributeValueByName("method");

         if (method==null)
            method = actionName;

         // Determine who calls the method
         // Check for plugin
         String   pluginAlias = action.getAttributeValueByName("plugin");
         String   adapter = action.getAttributeValueByName("adapter");

         if (pluginAlias!=null)
         {
            XappPlugin     plugin = pluginStore.getPlugin(pluginAlias);

            try
            {
               Object         result = null;

               // Extra arguments select a public method taking String[]; otherwise a public
               // no-argument method is used.
               if (args.length>1)
                  result = plugin.getClass().getMethod(method,new Class[]{Class.forName("[Ljava.lang.String;")}).invoke(plugin,new Object[]{args});
               else
                  result = plugin.getClass().getMethod(method,new Class[]{}).invoke(plugin,new Object[]{});

               // A Boolean result is returned as is; any other result, including void, counts as
               // success.
               if (result instanceof Boolean)
                  return(((Boolean)result).booleanValue());
               return(true);
            }
            catch (Exception xappException)
            {
               XappRootApplication.displayException(xappException);
               return(false);
            }
         }
         else if (adapter!=null)
         {
            XmlElement     xActionAdapter = xAppConfig.findElement("xapp/controller/actionAdapter[@name='"+adapter+"']");
            String         className = xActionAdapter.getAttributeValueByName("class");

            try
            {
               // Build the action adapter
               Object     actionAdapter = Class.forName(className).getConstructor(new Class[] {Class.forName("org.belnofen.stone.soup.xml.XmlElement")}).newInstance(new Object[] {xActionAdapter});
               Object     result = null;

               if (args.length>1)
                  result = Class.forName(className).getMethod(method,new Class[] {Class.forName("[Ljava.lang.String;")}).invoke(actionAdapter,new Object[] {args});
               else
                  result = Class.forName(className).getMethod(method,new Class[] {}).invoke(actionAdapter,new Object[] {});

               if (result instanceof Boolean)
                  return(((Boolean)result).booleanValue());
               return(true);
            }
            catch (Exception xappException)
            {
               XappRootApplication.displayException(xappException);
               return(false);
            }
         }
         else
         {
            try
            {
               Object         result = null;

               if (args.length>1)
                  result = getClass().getMethod(method,new Class[]{Class.forName("[Ljava.lang.String;")}).invoke(this,new Object[]{args});
               else
                  result = getClass().getMethod(method,new Class[]{}).invoke(this,new Object[]{});

               if (result instanceof Boolean)
                  return(((Boolean)result).booleanValue());
               return(true);
            }
            catch (Exception xappException)
            {
               XappRootApplication.displayException(xappException);
               return(false);
            }
         }
      }
      // Reached only when no matching action element exists.
      frame.showMessage("Action not found "+actionName);
      return(false);
   }

/**
 ** Queue Monitor Class definition
 */
   private class QueueMonitor
      implements Runnable
   {
      public volatile boolean running;

      public QueueMonitor(String alias)
      {
         // The thread starts at once; running stays true until the application exits.
         running = true;
         new Thread(this,alias).start();
      }

      public void run()
      {
         XmlElement     transaction;

         while (running)
         {
            try
            {
               // Polls every 10 ms and drains the whole queue before sleeping again.
               Thread.sleep(10);

               // Process Queued Transactions
               while (transactionQueue.isEmpty()==false)
               {
                  transaction = (XmlElement)transactionQueue.get();
                  try
                  {
                     processTransaction(transaction);
                  }
                  finally
                  {
                     synchronized(transactionLock)
                     {
                        transactionsProcessed++;
                        transactionLock.notifyAll();
                     }
                  }
                  queuing();    // Set the queue length
               }
            }
            catch (Exception exception)
            {
               // A failing transaction is printed and the loop carries on with the rest.
               exception.printStackTrace();
            }
         }
         running = false;
      }
   }

/**
 ** Load data from the persistance file(s)
 */
   private void retrievePersistedData()
   {
      int                  loop;
      XmlElement           entry;
      XmlElement           data;
      XmlParser            parser;
      String               inFile;
 
      for (loop=0;loop<persist.size();loop++)
      {
         entry = (XmlElement)persist.elementAt(loop);
         // The "in" path is relative to the application root; "from" names the component that
         // receives the data.
         inFile = resolveFileName(entry.getAttributeValueByName("in"));
       
         // Check the file exists
         if ((inFile.indexOf(':')<2)&&(new File(inFile).exists()==false))
            continue;

         parser = new XmlParser();
         parser.removeImportParser();
         data = null;
         try
         {
            if (inFile.indexOf(':')>=2)
            {
               InputStream    iStream;

               // Skip URLs that cannot be opened
               iStream = Browser.getInputStream(inFile);
               // A URL that cannot be opened is skipped.
               if (iStream==null)
                  continue;
               try
               {
                  data = parser.parseElement(iStream);
               }
               finally
               {
                  iStream.close();
               }
            }
            else
               data = parser.parseElement(new File(inFile).getAbsoluteFile());
         }
         catch (Exception exception)
         {
            _displayException(exception);
         }

         // A parse failure or empty result stops loading, so later entries are not restored.
         if (data==null)
            return;
         setData(entry.getAttributeValueByName("from"),data);
      }
   }

/**
 ** Save data to the persistance file(s)
 */
   private void savePersistedData()
   {
      int                  loop;
      XmlElement           entry;
      XmlElement           data;
      XappPlugin           plugins[];

      for (loop=0;loop<persist.size();loop++)
      {
         // Only the persistXappData entries name a file; registered containers are skipped.
         if ((persist.elementAt(loop) instanceof XmlElement)==false)
            continue;
         entry = (XmlElement)persist.elementAt(loop);
         // Every entry is written from its "from" component, replacing the file named by "in",
         // which is read from the application root.
         FileHelper.buildFile(resolveFileName(entry.getAttributeValueByName("in")),getFormData(entry.getAttributeValueByName("from")).toXml());
      }

      // Save any plugins
      plugins = pluginStore.getPlugins();
      for (loop=0;loop<plugins.length;loop++)
      {
         data = plugins[loop].getData();
         // Plugins with no data are not written.
         if (data!=null)
            FileHelper.buildFile(plugins[loop].getPersistanceFile(),data.toXml());
       }
   }

/**
 ** Register a XappContainer within the Application's view
 **
 ** @param   name      A <code>String</code> name for the XappContainer
 ** @param   container The XappContainer to register
 */
   public void setContainer(String name,XappContainer container)
   {
      componentStore.addXappComponent(name,container);
      // Persister containers are added to the persistence list once, and only after initialise has
      // loaded it.
      if ((container instanceof XappPersister)&&(persist!=null)&&(persist.contains(container)==false))
         persist.add(container);
   }

/**
 ** Register a XappContainer a component within the XappContainer View
 **
 ** @param   containerName The name of the XappContainer
 ** @param   componentName The name of the Xapp Component to register
 **
 ** @return  The XappComponent with the name <em>containerName.componentName</em>
 */
   public XappComponent getComponent(String containerName,String componentName)
   {
      // Components are keyed as "container.component".
      return(componentStore.getXappComponent(containerName+"."+componentName));
   }

/**
 ** Get an <code>XmlElement</code> containing the data held within a <code>XFrom</code>
 **
 ** @param   formName  The <code>String</code> name of the <code>XForm</code> Component to get the data from
 **
 ** @return  <code>XmlElement</code> the data contained within the form
 */
   public XmlElement getFormData(String formName)
   {
      // The named component must implement XappPersister, or the cast throws ClassCastException.
      return(((XappPersister)componentStore.getXappComponent(formName)).getData());
   }

/**
 ** Set the contents of a Form from an <code>XmlElement</code>
 **
 ** @param   data      The <code>XmlElement</code> containing the values for input
 */
   public void setData(String formName,XmlElement data)
   {
      ((XappPersister)componentStore.getXappComponent(formName)).setData(data);
   }

/**
 ** Get the contents of a <code>XForm</code> 
 **
 ** @param   formName     The <code>String</code> name of the <code>XForm</code> Component to get the data from
 **
 ** @return  a <code>Hashtable</code> containing the data from the active form
 **
 */
   public Hashtable getDataAsHashtable(String formName)
   {
      XmlElement     data;
      Hashtable      hash = new Hashtable();

      data = getFormData(formName);
      // Child names become keys and values become entries. A repeated name keeps the last value,
      // and a null value makes Hashtable throw NullPointerException.
      for (int loop=0;loop<data.getElementCount();loop++)
         hash.put(data.getElementByIndex(loop).getName(),data.getElementByIndex(loop).getValue());
      return(hash);
   }

/**
 ** Display an exception in the form of an alert box
 **
 ** @param   exception An exception to display
 */
   void _displayException(Exception exception)
   {
      // Check the exception
      if (exception instanceof InvocationTargetException)
      {
         // Reflective calls wrap the real exception; an Error target is printed only, not shown.
         Throwable   tException = ((InvocationTargetException)exception).getTargetException();

         if (tException instanceof Exception)
            exception = (Exception)tException;
         else
         {
            tException.printStackTrace();
            return;
         }
      }

      // Lookup the message
      String   message = null;
      String   exceptionMessage = exception.getMessage();

      if (exceptionMessage!=null)
         message = XappDB.findValue(exceptionMessage);

      // Reinstantiate the exception
      if ((message!=null)&&(message.equals(exception.getMessage())==false))
      {
         try
         {
            exception = (Exception)exception.getClass().getConstructor(new Class[] {Class.forName("java.lang.String")}).newInstance(new Object[] {message});
         }
         catch (Exception exc) {}
      }

      String[]    stack = ExceptionHelper.getStackTrace(exception);

      // The full stack trace is shown, one frame per line.
      frame.showError(StringArrayHelper.arrayToString(stack,"\n"));
   }

/**
 ** Display a message in the form of an alert box
 **
 ** @param   message    The message to display
 */
   void _displayMessage(String message)
   {
      message = XappDB.findValue(message);
      frame.showMessage(message);
   }

/**
 ** Build the View.
 **
 ** @param      xView An   <code>XmlElement</code> containing the View's definition
 */
   private void buildView(XmlElement xView)
   {
      int               loop;

      // Get any forms that are being used within the display
      Vector      forms = xView.getElementsByName("form");

      // Forms are registered under their own names before the container is built.
      for (loop=0;loop<forms.size();loop++)
      {
         XmlElement  xForm = (XmlElement)forms.elementAt(loop);
         XForm       form = XappRootApplication.getComponentFactory().buildForm(xForm,componentStore);

         componentStore.addXappComponent(form.getName(),form);
      }

      // Build the container
      XmlElement        xContainer = xView.getElementByName("container");

      buildContainer(xContainer);
   }

/**
 ** Build the Container.
 **
 ** @param      xContainer    The   <code>XmlElement</code> containing the   <code>XmlContainer</code> definition
 */
   private void buildContainer(XmlElement xContainer)
   {
      // Build the main container
      componentFactory.buildContainers(xContainer,componentStore);
      XappContainer   container;

      // The factory must have registered the main container under "root"; its colours are copied
      // to the frame.
      container = (XappContainer)componentStore.getXappComponent("root");
      frame.setContainer(container);

      // Set the foregournd and background colours
      frame.setForegroundColor(container.getForeground());
      frame.setBackgroundColor(container.getBackground());

      //Refresh the container
      container.refresh();
   }

/**
 ** Build the Controller.
 **
 ** @param      controller    The  <code>XmlElement</code> containing the XappController definition
 */
   private void buildController(XmlElement controller)
   {
      Vector            receive;
      XmlElement        xSource;
      XappSender        fromSender;
      int               loop;

      // Check for data transactions
      receive = controller.getElementsByName("recieveXappData");
      for (loop=0;loop<receive.size();loop++)
      {
         xSource = (XmlElement)receive.elementAt(loop);
         fromSender = (XappSender)componentStore.getXappComponent(xSource.getAttributeValueByName("from"));
         fromSender.addReceiver(this);
      }

      // Check for any drag sources
      Vector            drag = controller.getElementsByName("activateDrag");
      XmlElement        xTarget;
      XappDragSource    dragSource;

      for (loop=0;loop<drag.size();loop++)
      {
         xTarget = (XmlElement)drag.elementAt(loop);
         // Drag sources are looked up through the root application; the same component must also
         // be a XappPersister.
         dragSource = componentFactory.getDragAndDropFactory().buildXappDragSource(XappRootApplication.getComponent(xTarget.getAttributeValueByName("from")),(XappPersister)XappRootApplication.getComponent(xTarget.getAttributeValueByName("from")),xTarget.getAttributeValueByName("as"));
         componentStore.addDragSource(xTarget.getAttributeValueByName("as"),dragSource);
      }

      // Check for any drop targets
      Vector            drop = controller.getElementsByName("activateDrop");
      XappDropReceiver  dropReceiver;

      for (loop=0;loop<drop.size();loop++)
      {
         xTarget = (XmlElement)drop.elementAt(loop);
         // Drop targets are looked up in this application's store and report their "action" back
         // to this application.
         dropReceiver = componentFactory.getDragAndDropFactory().buildXappDropReceiver(componentStore.getXappComponent(xTarget.getAttributeValueByName("on")),this,xTarget.getAttributeValueByName("as"),xTarget.getAttributeValueByName("action"));
         componentStore.addDropTarget(xTarget.getAttributeValueByName("as"),dropReceiver);
      }
   }

/**
 ** Load any plugins from the supplied folder.
 **
 ** @param      folderName     A<code>String</code> containing the folder name from which to load the plugins
 ** @param      controller     A<code>XmlElement</code> containing the definition of the host XappController
 */
   private void loadPlugins(String folderName,XmlElement controller)
   {
      File  folder = new File(resolveFileName(folderName)).getAbsoluteFile();
      // A folder that does not exist, or is not a directory, is ignored.
      if (folder.isDirectory()==false)
         return;

      File[]    list = folder.listFiles();
      int       loop;

      for (loop=0;loop<list.length;loop++)
      {
         // Only files with the "plugin" extension are loaded.
         if (FileHelper.getFileExtension(list[loop].getName()).equals("plugin"))
            loadPlugin(list[loop],controller);
      }
   }

/**
 ** Initialise any plugins
 */
   private void initialisePlugins()
   {
      XappPlugin  plugins[] = pluginStore.getPlugins();
 
      for (int loop=0;loop<plugins.length;loop++)
         plugins[loop].initialise();
   }

/**
 ** Remove a plugin from the running application.
 **
 ** @param      plugin         The plugin to be removed
 ** @param      controller     The XML definition of the Hosting Applications Controller
 */
   public void removePlugin(XappPlugin plugin,XmlElement controller)
   {
       // Get any menu from the plugin
       XmlElement  menu = plugin.getMenu();

       // Undoes loadPlugin: removes the menu, then the actions from the controller, then the store
       // entry.
       if (menu!=null)
          getXappMenuBar().removeMenu(menu);

       // Remove the plugin's actions from the applications controller
       XmlElement  actions = plugin.getActions();
       if (actions!=null)
       {
          for (int loopA=0;loopA<actions.getElementCount();loopA++)
             controller.removeChild(actions.getElementByIndex(loopA));
       }
       pluginStore.removePlugin(plugin.getAlias());
   }

/**
 ** Load a plugin from the plugin the given file
 **
 ** @param      pluginFile     The plugin file to load
 ** @param      controller     The XML definition of the Hosting Applications Controller
 **
 ** @return     The loaded plugin
 */
   public XappPlugin loadPlugin(File pluginFile,XmlElement controller)
   {
      XappPlugin  plugin;
      XmlElement  menu;

      // Parse the plugin
      plugin = XappPluginFactory.buildPlugin(pluginFile);

      // A plugin that could not be built loads nothing and returns null.
      if (plugin==null)
         return(null);

      // A duplicate alias loads nothing, shows a message and returns null.
      if (pluginStore.getPlugin(plugin.getAlias())!=null)
      {
         _displayMessage("A plugin with the name "+plugin.getAlias()+" is already loaded.");
         return(null);
      }

      // Get any menu from the plugin
      menu = plugin.getMenu();
      if (menu!=null)
         getXappMenuBar().addMenu(menu);

      // Assign any actions to the applications controller
      XmlElement  actions = plugin.getActions();
      if (actions!=null)
      {
         // Actions go into the controller so that processAction finds them by name.
         for (int loopA=0;loopA<actions.getElementCount();loopA++)
            controller.addChild(actions.getElementByIndex(loopA));
      }
      plugin.addReceiver(this);
      pluginStore.addPlugin(plugin.getAlias(),plugin);

      // Load any persistant data
      if (new File(plugin.getPersistanceFile()).exists())
      {
         XmlElement  data;

         data = XmlLoader.load(plugin.getPersistanceFile());
         if (data!=null)
            plugin.setData(data);
       }
      return(plugin);
   }

/**
 ** Get the application's menubar
 **
 ** @return  The application's menu bar
 */
   public XappMenuBar getXappMenuBar()
   {
      return(frame.getXappMenuBar());
   }

/**
 ** Add a XappReceiver to the sender
 **
 ** @param   receiver  A XappReceiver object
 */
   public void addReceiver(XappReceiver receiver)
   {
   }

/**
 ** Remove a XappReceiver from the sender
 **
 ** @param   receiver  A XappReceiver object
 */
   public void removeReceiver(XappReceiver receiver)
   {
   }

/**
 ** Inform listeners that the queue has been updated.
 */
   public void queuing()
   {
   }

/**
 ** Get the Application Frame object
 **
 ** @return  The Applications Frame
 */
   public XappApplicationFrame getFrame()
   {
      return(frame);
   }

/**
 ** Lists the transactions currently waiting in the queue
 **
 ** @return  A String containing the XML of each queued transaction
 */
   public String toString()
   {
      StringBuffer      buffer = new StringBuffer();

      // Queued transactions are concatenated with no separator.
      for (int loop=0;loop<transactionQueue.size();loop++)
         buffer.append(((XmlElement)transactionQueue.elementAt(loop)).toXml());
      return(buffer.toString());
   }

/**
 ** Notification of changes to the XappXPathDB
 **
 ** @param   xPathDB The db that has been changed
 */
   public void dbChanged(XappXPathDB xPathDB)
   {
      // Any change to the definition rebuilds the application.
      reinitialise();
   }

/**
 ** Set the screen recorder for this application
 **
 ** @param   recorder           the <code>ScreenRecorder</code>
 */
   public void setRecorder(ScreenCapture recorder)
   {
      frame.setRecorder(recorder);
   }

/**
 ** Return <code>true</code> if the application is the root, <code>false</code> otherwise
 **
 ** @return <code>true</code> if the application is the root, <code>false</code> otherwise
 */
   public boolean isRootApplication()
   {
      return(rootApplication);
   }

/**
 ** Set whether this is the root application or not
 **
 ** @param   rootApplication <code>true</code> if the application is the root, <code>false</code> otherwise
 */
   public void setRootApplication(boolean rootApplication)
   {
      this.rootApplication = rootApplication;
   }

/**
 ** Get the application's Config database
 **
 ** @return  The application's XPath DB
 */
   public XappXPathDB getXAppConfig()
   {
      return(xAppConfig);
   }

/**
 ** Is AutoSave on
 **
 ** @return <code>true</code> if autosave is enabled, <code>false</code> otherwise
 */
   public boolean isAutoSaveOn()
   {
      return(autoSave);
   }

/**
 ** Set the Auto Save flag
 **
 ** @param autoSave <code>true</code> if autosave is enabled, <code>false</code> otherwise
 */
   public void setAutoSave(boolean autoSave)
   {
      this.autoSave = autoSave;
   }

/**
 ** Get the component store for this application
 **
 ** @return The ComponentStore for this application
 */
   public XappComponentStore getComponentStore()
   {
      return(componentStore);
   }

   public XappPluginStore getPluginStore()
   {
      return(pluginStore);
   }
   
   public XappComponentFactory getComponentFactory() 
   {
      return componentFactory;
   }
}
