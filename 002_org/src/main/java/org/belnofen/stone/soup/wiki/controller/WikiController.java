/*
 * Serves the wiki's dynamic HTTP actions. route() dispatches on the request path prefix to one
 * handler per action. Each handler reads its parameters from the query string or POST body, asks
 * the shared WikiBuilder to edit, save, revert, delete, search or attach, and writes either an
 * HTML page or a 302 redirect straight to the socket. The response header is always written before
 * any body, and handlers that call builder.build() flush their response first, so the client is
 * answered before the full rebuild runs. The acting user comes from the header's "user" attribute,
 * falling back to "anon", and blog entries are ordinary pages named parent_blogentry_date_n that
 * update and delete map back to their parent.
 */
package org.belnofen.stone.soup.wiki.controller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpInversionClient;
import org.belnofen.stone.soup.server.http.HttpPostStreamHandler;
import org.belnofen.stone.soup.server.http.HttpResponseHeader;
import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.stringhelper.FileNameHelper;
import org.belnofen.stone.soup.wiki.builder.WikiBuilder;
import org.belnofen.stone.soup.xml.XmlElement;

public class WikiController extends HttpInversionClient
{
  /**
   * Used by every handler and by the nested attachment handler; setBuilder can swap it at runtime.
   */
  private WikiBuilder builder;
  
  public WikiController(String name, FileServer fileServer, WikiBuilder builder)
  {
    super(name, fileServer);
    this.builder = builder;
  }
  
  public void setBuilder(WikiBuilder builder)
  {
    this.builder = builder;
  }

  /**
   * Claims every request, whatever its path or method.
   */
  @Override
  public boolean requestControl(Socket sock, XmlElement requestHeader)
  {
    String request = requestHeader.getElementByName("request").getValue();
    String method = requestHeader.getElementByName("method").getValue();

    return true;
  }

  @Override
  public boolean route(Socket socket, RouterThread routerThread, XmlElement requestHeader) throws IOException
  {
    String request = requestHeader.getElementByName("request").getValue();
    // /BlogEntry is tested separately, but no later prefix matches it, so only processBlogEntry
    // runs for it. Prefixes match with indexOf(...) == 0, so "/EditFoo" also counts as /Edit. A
    // path matching none of them gets no response at all and still returns true.
    if(request.indexOf("/BlogEntry") == 0)
      processBlogEntry(requestHeader, socket);
    
    if(request.indexOf("/Edit") == 0)
      processEdit(requestHeader, socket);
    else if(request.indexOf("/Search") == 0)
      processSearch(requestHeader, socket);
    else if(request.indexOf("/History") == 0)
      processHistory(requestHeader, socket);
    else if(request.indexOf("/Differences") == 0)
      processDiffeneces(requestHeader, socket);
    else if(request.indexOf("/Update") == 0)
      processUpdate(requestHeader, socket);
    else if(request.indexOf("/Revert") == 0)
      processRevert(requestHeader, socket);
    else if(request.indexOf("/Delete") == 0)
      processDelete(requestHeader, socket);
    else if(request.indexOf("/Attach") == 0)
      processAttach(requestHeader, socket);

    return true;
  }
  
  /**
   * Picks the first free entry name for today: for page Diary and ddMMyy date part D it tries
   * Diary_blogentry_D_1, then _2, and so on until no source file with that name exists.
   */
  private boolean processBlogEntry(XmlElement requestHeader, Socket socket) throws IOException
  {
    XmlElement httpParams = HttpRequestHelper.parseHttpRequestParameters(requestHeader);
    String page = httpParams.getElementByName("page").getValue();

    String datePart = new SimpleDateFormat("ddMMyy").format(new Date());
    
    // If creating a new blog entry, dynamically generate new entry page,
    // skipping names that already exist
    int entryCount = 1;
    File pageSource = builder.getPageSourceFile(page + "_blogentry_" + datePart + "_" + entryCount);
    while(pageSource.exists())
    {
      entryCount++;
      pageSource = builder.getPageSourceFile(page+"_blogentry_" + datePart + "_" + entryCount);
    }
    String blogPage = page + "_blogentry_" + datePart + "_" + entryCount;
    String userName = requestHeader.getAttributeValueByName("user");
    if(userName == null)
      userName = "anon";
    
    // No source file is created here; the new name is only handed to the edit page.
    String content = builder.buildEditPage(blogPage, userName);
    writeHtmlHeader(requestHeader, socket);
    socket.getOutputStream().write(content.getBytes());
    long contentLength = content.length();
    socket.getOutputStream().flush();
    
    return true;
  }
  
  /**
   * Returns the editor for the page named by the "page" query parameter, whether or not that page
   * exists yet.
   */
  private boolean processEdit(XmlElement requestHeader, Socket socket) throws IOException
  {
    XmlElement httpParams = HttpRequestHelper.parseHttpRequestParameters(requestHeader);
    String page = httpParams.getElementByName("page").getValue();
    
    String userName = requestHeader.getAttributeValueByName("user");
    if(userName == null)
      userName = "anon";

    String content = builder.buildEditPage(page, userName);
    writeHtmlHeader(requestHeader, socket);
    socket.getOutputStream().write(content.getBytes());
    long contentLength = content.length();
    socket.getOutputStream().flush();
    
    return true;
  }
  
  /**
   * Sends a 200 OK header using the file server's MIME type for "html"; callers then write the
   * body on the same stream.
   */
  private void writeHtmlHeader(XmlElement requestHeader, Socket socket) throws IOException
  {
    HttpResponseHeader response = new HttpResponseHeader(requestHeader, getFileServer().getMimeTypeForFileExtension("html"), "200 OK");
    response.writeHeader(socket.getOutputStream());
  }
  
  /**
   * Restores the requested version as the acting user, then redirects to /page.html and rebuilds
   * only after the redirect is flushed.
   */
  public boolean processRevert(XmlElement requestHeader, Socket socket) throws IOException
  {
    XmlElement httpParams = HttpRequestHelper.parseHttpRequestParameters(requestHeader);
    String page = httpParams.getElementByName("page").getValue();
    String version = httpParams.getElementByName("version").getValue();
    
    String userName = requestHeader.getAttributeValueByName("user");
    if(userName == null)
      userName = "anon";
    
    builder.revert(page, version, userName);

    HttpResponseHeader response = new HttpResponseHeader(requestHeader, getFileServer().getMimeTypeForFileExtension("html"), "302 Redirect");
    response.addParameter("location", "/"+page+".html");
    response.writeHeader(socket.getOutputStream());

    socket.getOutputStream().flush();
    
    builder.build();

    return true;
  }

  /**
   * Saves the posted "source" text for "page", records a backup entry and rebuilds the page. For
   * anonymous posts every '<' becomes '[' and every '>' becomes ']' before saving, so "a<b>" is
   * stored as "a[b]".
   */
  public boolean processUpdate(XmlElement requestHeader, Socket socket) throws IOException
  {
    XmlElement postData = HttpRequestHelper.parseHttpPostData(requestHeader, socket.getInputStream());

    String content = postData.getElementByName("source").getValue();
    String page = postData.getElementByName("page").getValue();
    String userName = requestHeader.getAttributeValueByName("user");
    if(userName == null)
    {
      userName = "anon";
      content = content.replace('<', '[').replace('>',  ']');
    }
    
    builder.savePage(page, content, userName);
    builder.backupPage(page, "Changed", userName);
    StringBuffer pageContent = builder.buildPage(page);
    
    // A blog entry's parent is the text before "_blogentry_": Diary_blogentry_D_2 becomes Diary,
    // which is rebuilt, backed up and used as the redirect target instead of the entry itself.
    if(page.indexOf("_blogentry_") != -1)
    {
      page = page.substring(0, page.indexOf("_blogentry_"));
      pageContent = builder.buildPage(page);
      builder.backupPage(page, "Changed by adding blog entry ", userName);
    }

    HttpResponseHeader response = new HttpResponseHeader(requestHeader, getFileServer().getMimeTypeForFileExtension("html"), "302 Redirect");
    response.addParameter("location", "/"+page+".html");
    response.writeHeader(socket.getOutputStream());

    socket.getOutputStream().flush();

    builder.build();

    return true;
  }
  
  /**
   * Returns the result page for the "searchTerm" query parameter, then runs a full rebuild after
   * the response is flushed.
   */
  public boolean processSearch(XmlElement requestHeader, Socket socket) throws IOException
  {
    XmlElement httpParams = HttpRequestHelper.parseHttpRequestParameters(requestHeader);
    String searchTerm = httpParams.getElementByName("searchTerm").getValue();
    StringBuffer pageContent = builder.buildSearchResultPage(searchTerm);

    writeHtmlHeader(requestHeader, socket);
    socket.getOutputStream().write(pageContent.toString().getBytes());
    long contentLength = pageContent.length();
    socket.getOutputStream().flush();

    builder.build();
    
    return true;
  }

  public boolean processHistory(XmlElement requestHeader, Socket socket) throws IOException
  {
    XmlElement httpParams = HttpRequestHelper.parseHttpRequestParameters(requestHeader);
    String page = httpParams.getElementByName("page").getValue();
    StringBuffer pageContent = builder.buildHistoryPage(page);
    
    writeHtmlHeader(requestHeader, socket);
    socket.getOutputStream().write(pageContent.toString().getBytes());
    long contentLength = pageContent.length();
    socket.getOutputStream().flush();

    builder.build();
    
    return true;
  }

  /**
   * Shows the differences between versions "version1" and "version2" of "page".
   */
  public boolean processDiffeneces(XmlElement requestHeader, Socket socket) throws IOException
  {
    XmlElement httpParams = HttpRequestHelper.parseHttpRequestParameters(requestHeader);
    String page = httpParams.getElementByName("page").getValue();
    String version1 = httpParams.getElementByName("version1").getValue();
    String version2 = httpParams.getElementByName("version2").getValue();
    StringBuffer pageContent = builder.buildDifferencesPage(page, version1, version2);
    
    writeHtmlHeader(requestHeader, socket);
    socket.getOutputStream().write(pageContent.toString().getBytes());
    long contentLength = pageContent.length();
    socket.getOutputStream().flush();

    builder.build();
    
    return true;
  }

  /**
   * Deletes the page as the acting user and redirects to Main, or, for a blog entry, to its parent
   * page, which is rebuilt and backed up first.
   */
  private boolean processDelete(XmlElement requestHeader, Socket socket) throws IOException
  {
    XmlElement httpParams = HttpRequestHelper.parseHttpRequestParameters(requestHeader);
    String page = httpParams.getElementByName("page").getValue();
    
    String user = requestHeader.getAttributeValueByName("user");
    if(user == null)
      user = "anon";

    builder.delete(page, user);

    String newPage = "Main";
    
    HttpResponseHeader response = new HttpResponseHeader(requestHeader, getFileServer().getMimeTypeForFileExtension("html"), "302 Redirect");
    if(page.indexOf("_blogentry_") != -1)
    {
      newPage = page.substring(0, page.indexOf("_blogentry_"));
      builder.buildPage(newPage);
      builder.backupPage(newPage, "Changed by deleting blog entry", user);
    }

    // The redirect target is built again here, whether it is Main or the blog parent.
    StringBuffer pageContent = builder.buildPage(newPage);

    response.addParameter("location", "/"+newPage+".html");
    response.writeHeader(socket.getOutputStream());
    
    socket.getOutputStream().flush();
    
    builder.build();
    
    return true;
  }

  /**
   * Streams each uploaded file part through a WikiAttachmentHandler, which stores it, then
   * rebuilds the page named by the "page" query parameter and redirects to it. The POST body is
   * consumed before any response is written, and builder.build() is not called here.
   */
  public boolean processAttach(XmlElement requestHeader, Socket socket) throws IOException
  {
    WikiAttachmentHandler handler = new WikiAttachmentHandler();
    HttpRequestHelper.parseHttpPostFileData(requestHeader, socket.getInputStream(), handler);
    XmlElement httpParams = HttpRequestHelper.parseHttpRequestParameters(requestHeader);
    String page = httpParams.getElementByName("page").getValue();
    
    String newPage = page;
    builder.getPageSourceFile(newPage);
    StringBuffer pageContent = builder.buildPage(newPage);
    
    HttpResponseHeader response = new HttpResponseHeader(requestHeader, getFileServer().getMimeTypeForFileExtension("html"), "302 Redirect");
    response.addParameter("location", "/"+newPage+".html");
    response.writeHeader(socket.getOutputStream());
    
    socket.getOutputStream().flush();
    
    return true;
  }

  /**
   * Stores one uploaded part under the next free number plus its extension in the page's
   * attachment source folder, copies it under its original name into the target folder, and
   * appends an anon author line to attachment.properties. Returns the number of bytes stored, or 0
   * when the part has no file name or a path would leave its folder; in both of those cases the
   * part's data is not read.
   */
  public class WikiAttachmentHandler implements HttpPostStreamHandler
  {
    public long handlePostStream(XmlElement requestHeader, XmlElement filePartHeader, InputStream dataStream) throws IOException
    {
      XmlElement httpParams = HttpRequestHelper.parseHttpRequestParameters(requestHeader);
      String page = httpParams.getElementByName("page").getValue();
      String fileName = filePartHeader.getElementByName("fileName").getValue();
      if(fileName.length() == 0)
        return 0;
      
      // Write file
      String attPath = builder.getAttachmentSourceFolder(page, fileName);
      String attTarget = builder.getAttachmentTargetFolder(page);
      String ext = FileNameHelper.getExt(fileName);
      // If 1.pdf and 2.pdf already exist, the file is written as 3.pdf and logged as
      // "3.author=anon".
      int count = 1;
      File writeFile = new File(attPath+"/"+ count +"."+ext);
      while(writeFile.exists())
      {
        count++;
        writeFile = new File(attPath+"/"+ count +"."+ ext);
      }

      // Both the numbered file and the copy named by the client-supplied file name must resolve
      // inside their folders, so a name such as "../x" is refused.
      if(!isInsideFolder(attPath, writeFile) || !isInsideFolder(attTarget, new File(attTarget+"/"+fileName)))
        return 0;

      // Reading stops at CRLF plus the part boundary, so the line break that ends the file content
      // is not stored.
      byte[] fileBytes = HttpRequestHelper.readToBoundary("\r\n"+filePartHeader.getElementByName("boundary").getValue(), dataStream);

      FileHelper.buildFile(writeFile.getAbsolutePath(), fileBytes);
      FileHelper.copy(writeFile.getAbsolutePath(), attTarget+"/"+fileName);

      FileHelper.appendFile(attPath+"/attachment.properties", ("\n"+count+".author=anon").getBytes());

      return fileBytes.length;
    }
  }

  /**
   * Compares canonical paths, which resolve ".." and symbolic links. The appended separator keeps
   * folder /wiki/att from accepting /wiki/attic/f, and the folder itself does not count as inside.
   */
  private static boolean isInsideFolder(String folder, File file) throws IOException
  {
    String base = new File(folder).getCanonicalPath();
    if(!base.endsWith(File.separator))
      base = base + File.separator;
    return file.getCanonicalPath().startsWith(base);
  }
}
