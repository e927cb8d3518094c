/*
 * Routes each wiki HTTP request along one of three paths. Before the wiki is initialised, page
 * requests are sent to the 503 page. A page that has a get.sjs, put.sjs, delete.sjs or post.sjs
 * attachment matching the request method has that script run in a JavaScript engine, with helper
 * objects and a transaction object bound as globals. All other requests, and GET scripts that end
 * with "SHOW PAGE", pass an authorisation check and go to the file router. Errors are rendered by
 * the 500 page's get.sjs, or as a raw text 500 response if that also fails. The nested handler
 * streams an uploaded multipart body into a file and reports progress to a named message queue.
 */
package org.belnofen.stone.soup.wiki.router;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Vector;

import org.belnofen.stone.soup.authentication.client.AuthenticationException;
import org.belnofen.stone.soup.authentication.server.Login;
import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.file.ProgressListener;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpInversionClient;
import org.belnofen.stone.soup.server.http.HttpPostStreamHandler;
import org.belnofen.stone.soup.server.http.HttpResponseHeader;
import org.belnofen.stone.soup.server.http.authentication.HttpAuthenticator;
import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.stringhelper.FileNameHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.wiki.WikiDataHelper;
import org.belnofen.stone.soup.wiki.WikiException;
import org.belnofen.stone.soup.wiki.WikiStream;
import org.belnofen.stone.soup.wiki.controller.WikiControllerInterface;
import org.belnofen.stone.soup.wiki.file.manager.WikiFileRouter;
import org.belnofen.stone.soup.wiki.processor.ExternalResourceHelper;
import org.belnofen.stone.soup.wiki.processor.FileHelper;
import org.belnofen.stone.soup.wiki.processor.JavascriptEngine;
import org.belnofen.stone.soup.wiki.processor.JavascriptHelper;
import org.belnofen.stone.soup.wiki.processor.WikiHelper;
import org.belnofen.stone.soup.wiki.transaction.WikiGetTransaction;
import org.belnofen.stone.soup.wiki.transaction.WikiPostTransaction;
import org.belnofen.stone.soup.xml.XmlElement;

public class WikiRouter extends HttpInversionClient
{
  /**
   * Supplies the file manager, queue manager, logins and dynamic page list. It can be swapped with
   * setBuilder, but the authenticator keeps the file-manager authenticator taken from the builder
   * given to the constructor.
   */
  private WikiControllerInterface builder;
  /**
   * Serves every request that no script handles, including the 503 page.
   */
  private WikiFileRouter fileRouter;
  private HttpAuthenticator authenticator;
  
  /**
   * saveTo reads from the stream and boundary stored by handlePostStream, so it only works after
   * that call. It reports progress to a queue only once setProgressQueue has named one.
   */
  public class WikiAttachmentHandler implements HttpPostStreamHandler, WikiStream, ProgressListener
  {   
    private String boundary;
    private InputStream stream;
    private Login login;
    private String progressQueue = null;
    /**
     * Starts at 1 so the division in progress has a non-zero divisor even if setTotalSize is never
     * called. Call setTotalSize before setProgressQueue, because the "Uploading" message reads
     * this value.
     */
    private long totalSize = 1;
    
    public void setTotalSize(long totalSize)
    {
      this.totalSize = totalSize;
    }
    
    public WikiAttachmentHandler(Login login)
    {
      this.login = login;
    }
    
    /**
     * An empty file name returns 0 without reading the stream or calling the builder. Otherwise
     * the builder's return value is passed back as the saved size.
     */
    public long handlePostStream(XmlElement httpHeader, XmlElement streamHeader, InputStream stream) throws IOException, AuthenticationException
    {
      this.stream = stream;
      // The page comes from the request's query parameters. The file name and boundary come from
      // the part's own stream header.
      String pageName = HttpRequestHelper.parseHttpRequestParameters(httpHeader).getElementByName("page").getValue();
      String fileName = streamHeader.getElementByName("fileName").getValue();

      if (fileName.length() ==0)
        return 0;

      // Multipart content ends with CRLF followed by the delimiter, so the CRLF is added to the
      // boundary. Without it the copied file would keep a trailing CRLF.
      boundary = "\r\n" + streamHeader.getElementByName("boundary").getValue();
      return builder.saveAsAttachment(pageName, fileName, this, login);
    }

    /**
     * Opens the target file for writing and copies stream bytes up to the boundary. It returns the
     * count from readToBoundary, and the finally block closes the file even if the copy throws.
     */
    public long saveTo(String fileName) throws IOException
    {
      FileOutputStream fileStream = new FileOutputStream(fileName);
      long size = -1;
      try
      {
        // The handler is passed as listener only when a queue is set, so progress callbacks never
        // look up a null queue name.
        if (progressQueue == null)
          size = HttpRequestHelper.readToBoundary(boundary, stream, fileStream, null);
        else
          size = HttpRequestHelper.readToBoundary(boundary, stream, fileStream, this);
       
        fileStream.flush();
      }
      finally
      {
        fileStream.close();
      }
      return size;
    }
    
    /**
     * Messages tagged "*eval" carry script text such as progress.setValue(n), while untagged
     * messages carry plain status text.
     */
    public void finished()
    {
      builder.getQueueManager().getQueue(progressQueue).postMessage("progress.setValue(100);", "*eval");
      builder.getQueueManager().getQueue(progressQueue).postMessage("Upload Complete", "");
    }
    
    public void message(String message)
    {
      builder.getQueueManager().getQueue(progressQueue).postMessage(message, "");
    }
    
    public void progress(long position, long end)
    {
      // The percentage is based on totalSize, not on end. Multiplying before dividing keeps
      // integer precision: position 512000 of totalSize 1024000 gives 100*512000/1024000 = 50.
      long pc = 100 * position / this.totalSize;
      builder.getQueueManager().getQueue(progressQueue).postMessage("progress.setValue(" + pc + ");", "*eval");
    }

    /**
     * Announces the upload size, then resets the client's progress value to 0.
     */
    public void setProgressQueue(String progressQueue)
    {
      this.progressQueue = progressQueue;
      builder.getQueueManager().getQueue(progressQueue).postMessage("Uploading " + WikiDataHelper.getFileSizeDisplayString(totalSize) + " bytes", "");
      builder.getQueueManager().getQueue(progressQueue).postMessage("progress.setValue(0);", "*eval");
    }    
  }

  /**
   * The builder must already have a file manager, because the authenticator is built from its
   * authenticator here.
   */
  public WikiRouter(String name, FileServer fileServer, WikiControllerInterface builder) throws Exception
  {
    super(name, fileServer);
    fileRouter = new WikiFileRouter(name + " HttpFileRouter", fileServer, this);
    this.builder = builder;
    authenticator = new HttpAuthenticator(fileServer, builder.getFileManager().getAuthenticator(), name, "wiki"); 
  }
  
  public void setBuilder(WikiControllerInterface builder)
  {
    this.builder = builder;
  }

  /**
   * Accepts every connection; all choices are made in route.
   */
  public boolean requestControl(Socket socket, XmlElement httpHeader)
  {
    return true;
  }
  
  /**
   * Drops one leading slash and any query string. For example, "/Home?edit=1" gives "Home" and "/"
   * gives "".
   */
  private String getPageName(String request)
  {
    if (request.indexOf("/") == 0)
      request = request.substring(1);
    
    int endIndex = request.indexOf("?");
    if (endIndex != -1)
      request = request.substring(0, endIndex);
    
    return request;
  }
  
  public boolean route(Socket socket, RouterThread router, XmlElement httpHeader) throws IOException
  {    
    String request = httpHeader.getElementByName("request").getValue();
    String method = httpHeader.getElementByName("method").getValue();

      String pageName = getPageName(request);
      // The header gets the name before dynamic-page remapping. A match below changes only the
      // local pageName and request.
      httpHeader.addChild("pageName").addValue(pageName);
      
      Login login = authenticator.getLogin(httpHeader);      
      try
      {
        // If the wiki is not initialised then default is to return the 503 out of service page.
        if (builder.isInitialised() == false)
        {
          // Requests with no extension or a .html extension become "/503", while files such as
          // "/style.css" are still served. The method is forced to get so the file router serves a
          // page whatever the original method was.
          String ext = FileNameHelper.getExt(request);
          if (ext.length() == 0 || ext.toLowerCase().equals("html"))
            httpHeader.getElementByName("request").setValue("/503");
                        
          httpHeader.getElementByName("method").setValue("get");
          return fileRouter.route(socket, router, httpHeader);
        }
        
        // Each key is a regular expression matched against the whole raw request, including the
        // leading slash and query string, and the first match wins.
        Vector dynamicPages = builder.getDynamicPagesList();                
        if (dynamicPages != null)
          for (int loop=0; loop < dynamicPages.size(); loop++)
          {
            KeyValuePair dynamicPage = (KeyValuePair)dynamicPages.elementAt(loop);
            if (request.matches(dynamicPage.getKey()))
            {
              pageName = dynamicPage.getValue();
              request = dynamicPage.getValue();
              break;
            }
          }
        
        // Script existence is checked with the caller's login. When doGet returns true ("SHOW
        // PAGE"), control falls through to the authorisation check and normal serving of the page.
        if (method.equals("get") &&  builder.getFileManager().pageAttachmentExists(pageName, "get.sjs", login))
        {
          if (!doGet(httpHeader, socket, router, pageName, login))
            return false;
        }
        else if (method.equals("put") && builder.getFileManager().pageAttachmentExists(pageName, "put.sjs", login))
        {
          doPut(httpHeader, socket, router, pageName, login);                  
          return true; // Handled the response so just return.
        }
        else if (method.equals("delete") && builder.getFileManager().pageAttachmentExists(pageName, "delete.sjs", login))
        {
          doDelete(httpHeader, socket, router, pageName, login);
          return true; // Handled the response so just return.
        }
        else if (method.equals("post") &&  builder.getFileManager().pageAttachmentExists(pageName, "post.sjs", login))
        {
          doPost(httpHeader, socket, router, pageName, login);
          return true; // Handled the response so just return.
        }
               
        // Only requests that reach the file router need authorisation here. Script requests
        // returned earlier and depend on the login passed to the file manager.
        if (!authenticator.isAllowed(httpHeader))
        {
          authenticator.obtainAuthorisation(httpHeader, socket);
          return true;
        }
        
        // Rewrites only the header, which is what the file router reads, so "/" is served as
        // "/Home".
        if (request.equals("/"))
          httpHeader.getElementByName("request").setValue("/Home");

        return fileRouter.route(socket, router, httpHeader);
      }
      catch (AuthenticationException authE)
      {   
        // The query string is removed so the existence check uses the bare request path under the
        // system login.
        if (request.indexOf('?') != -1)
          request = request.substring(0, request.indexOf('?'));
        
        // If the page does not exist, then we should not request authentication.
        if (builder.getFileManager().pageExists(request, builder.getSystemLogin()))
        {
          // The client's authorization element is removed before a new challenge is sent.
          XmlElement authorization = httpHeader.getElementByName("authorization");
          if (authorization != null)
            httpHeader.removeChild(authorization);
          
          authenticator.obtainAuthorisation(httpHeader, socket); 
        }
        
        return true;
      }
      catch (Throwable t)
      {
        String exception = null;
        // A WikiException shows only its message. Any other error shows its stack trace, joined
        // with "</br>" line breaks for HTML display.
        if (t instanceof WikiException)
          exception = ((WikiException)t).getMessage();
        else
          exception = StringArrayHelper.arrayToString(ExceptionHelper.getStackTrace(t), "</br>");
        
        // This is a last ditch method of getting the error page to be returned.
        try
        {
          do500(httpHeader, socket, pageName, login, exception);
        }
        catch (Throwable t2)
        {
          t2.printStackTrace();
          // Used when the 500 script itself fails: a bare text response carrying the same error
          // text.
          HttpResponseHeader header = new HttpResponseHeader(httpHeader, "txt", "500 Wiki Server Error");
          header.writeHeader(socket.getOutputStream());          
          socket.getOutputStream().write(exception.getBytes());
          socket.getOutputStream().flush();          
        }                    
        t.printStackTrace();
        // Returning true marks the request as handled even after an error.
        return true;
      }
  }
  
  /**
   * Each call creates a new handler bound to the system login, not to the requesting user.
   */
  public WikiAttachmentHandler getAttachmentHandler()
  {
    return new WikiAttachmentHandler(builder.getSystemLogin());
  }
  
  public HttpAuthenticator getAuthenticator()
  {
    return authenticator;
  }
  
  public WikiControllerInterface getBuilder()
  {
    return builder;
  }
  
  /**
   * The script body is wrapped in a function so top-level return statements are valid. pageName is
   * then re-read from the transaction, overriding the argument. Returns true only for "SHOW PAGE".
   * "KEEP ALIVE" also tells the router not to prepare for a next transaction, and any other result
   * returns false.
   */
  public boolean doGet(XmlElement httpHeader, Socket socket, RouterThread router, String pageName, Login login) throws Throwable
  {
    String script = builder.getFileManager().getPageAttachmentAsString(pageName, "get.sjs", login);
    script = "function getSJS() {" + script + "} getSJS();";
    String jsFile = pageName + "/get.sjs";
    JavascriptEngine js = new JavascriptEngine(builder);
    JavascriptHelper jsHelper = new JavascriptHelper(jsFile, js, builder, builder.getCatalogue(), builder.getFileManager(), login);
    WikiHelper wikiHelper = new WikiHelper(builder, login);
    ExternalResourceHelper externalHelper = new ExternalResourceHelper(builder.getFileManager(), login);
    WikiGetTransaction transaction = new WikiGetTransaction(httpHeader, socket, getFileServer(), builder, login);
    
    js.register(jsHelper, "js");
    js.register(wikiHelper, "wiki");
    js.register(externalHelper, "external");
    FileHelper fileHelper = new FileHelper(builder, login);
    js.register(fileHelper, "file");
    js.register(transaction, "transaction");
    pageName = transaction.getParameter("pageName");
    js.register(pageName, "pageName");
    
    router.stopTimer();
    
    js.runJavascript(jsFile, script);

    if (transaction.getResult().equals("SHOW PAGE"))
      return true;
    else
    {
      if (transaction.getResult().equals("KEEP ALIVE"))
        router.setPrepareForNextTransaction(false);        
    }
    
    return false;
  }
  
  /**
   * Unlike doGet, this binds a WikiPostTransaction that holds this router, and it binds no
   * pageName global. The script writes the whole response, so route returns true afterwards.
   */
  public void doPost(XmlElement httpHeader, Socket socket, RouterThread router, String pageName, Login login) throws Throwable
  {    
    String script = builder.getFileManager().getPageAttachmentAsString(pageName, "post.sjs", login);
    script = "function postSJS() {" + script + "} postSJS();";
    String jsFile = pageName + "/post.sjs";
    JavascriptEngine js = new JavascriptEngine(builder);
    JavascriptHelper jsHelper = new JavascriptHelper(jsFile, js, builder, builder.getCatalogue(), builder.getFileManager(), login);
    WikiHelper wikiHelper = new WikiHelper(builder, login);
    ExternalResourceHelper externalHelper = new ExternalResourceHelper(builder.getFileManager(), login);
    WikiPostTransaction transaction = new WikiPostTransaction(this, httpHeader, socket, getFileServer(), builder, login);
    
    js.register(transaction, "transaction");
    js.register(jsHelper, "js");
    FileHelper fileHelper = new FileHelper(builder, login);
    js.register(fileHelper, "file");    
    js.register(wikiHelper, "wiki");
    js.register(externalHelper, "external");

    router.stopTimer();
    js.runJavascript(jsFile, script);    
  }
  
  /**
   * Same setup as doPost but runs put.sjs inside a putSJS wrapper, and still uses a
   * WikiPostTransaction.
   */
  public void doPut(XmlElement httpHeader, Socket socket, RouterThread router, String pageName, Login login) throws Throwable
  {    
    String script = builder.getFileManager().getPageAttachmentAsString(pageName, "put.sjs", login);
    script = "function putSJS() {" + script + "} putSJS();";
    String jsFile = pageName + "/put.sjs";
    JavascriptEngine js = new JavascriptEngine(builder);
    JavascriptHelper jsHelper = new JavascriptHelper(jsFile, js, builder, builder.getCatalogue(), builder.getFileManager(), login);
    WikiHelper wikiHelper = new WikiHelper(builder, login);
    ExternalResourceHelper externalHelper = new ExternalResourceHelper(builder.getFileManager(), login);
    WikiPostTransaction transaction = new WikiPostTransaction(this, httpHeader, socket, getFileServer(), builder, login);
    
    js.register(transaction, "transaction");
    js.register(jsHelper, "js");
    FileHelper fileHelper = new FileHelper(builder, login);
    js.register(fileHelper, "file");
    js.register(wikiHelper, "wiki");
    js.register(externalHelper, "external");

    router.stopTimer();
    js.runJavascript(jsFile, script);    
  }
  
  /**
   * Same setup as doPost but runs delete.sjs inside a deleteSJS wrapper.
   */
  public void doDelete(XmlElement httpHeader, Socket socket, RouterThread router, String pageName, Login login) throws Throwable
  {    
    String script = builder.getFileManager().getPageAttachmentAsString(pageName, "delete.sjs", login);
    script = "function deleteSJS() {" + script + "} deleteSJS();";
    String jsFile = pageName + "/delete.sjs";
    JavascriptEngine js = new JavascriptEngine(builder);
    JavascriptHelper jsHelper = new JavascriptHelper(jsFile, js, builder, builder.getCatalogue(), builder.getFileManager(), login);
    WikiHelper wikiHelper = new WikiHelper(builder, login);
    ExternalResourceHelper externalHelper = new ExternalResourceHelper(builder.getFileManager(), login);
    WikiPostTransaction transaction = new WikiPostTransaction(this, httpHeader, socket, getFileServer(), builder, login);
    
    js.register(transaction, "transaction");
    js.register(jsHelper, "js");
    FileHelper fileHelper = new FileHelper(builder, login);
    js.register(fileHelper, "file");
    js.register(wikiHelper, "wiki");
    js.register(externalHelper, "external");

    router.stopTimer();
    js.runJavascript(jsFile, script);    
  }
  
  /**
   * Loads the 500 page's get.sjs with the caller's login, but the js and wiki helpers use the
   * system login. The error text is bound as the "exception" global. Unlike doGet, this binds no
   * external helper and does not stop the router timer. Any throw goes to route's raw text
   * fallback.
   */
  public void do500(XmlElement httpHeader, Socket socket, String pageName, Login login, String exceptionMessage) throws Throwable
  {     
    String script = builder.getFileManager().getPageAttachmentAsString("500", "get.sjs", login);
    script = "function getSJS() {" + script + "} getSJS();";
    String jsFile = "500/get.sjs";
    JavascriptEngine js = new JavascriptEngine(builder);
    JavascriptHelper jsHelper = new JavascriptHelper(jsFile, js, builder, builder.getCatalogue(), builder.getFileManager(), builder.getSystemLogin());
    WikiHelper wikiHelper = new WikiHelper(builder, builder.getSystemLogin());
    WikiGetTransaction transaction = new WikiGetTransaction(httpHeader, socket, getFileServer(), builder, login);
       
    js.register(jsHelper, "js");
    js.register(wikiHelper, "wiki");
    FileHelper fileHelper = new FileHelper(builder, login);
    js.register(fileHelper, "file");
    js.register(transaction, "transaction");
    pageName = transaction.getParameter("pageName");
    js.register(pageName, "pageName");
    js.register(exceptionMessage, "exception");
    
    js.runJavascript(jsFile, script);
  }
}
