/*
 * Serves wiki HTTP requests by turning the request path into a page name, resolving the caller's
 * Login, and running the page's get.sjs or post.sjs attachment in a JavascriptEngine with helper
 * objects registered under fixed names. A request that no script handles must pass the
 * HttpAuthenticator check before it goes to WikiFileRouter, with "/" rewritten to "/Home". An
 * AuthenticationException asks the client to authenticate again when the page exists. Any other
 * non-IO failure is shown through the "500" page's get.sjs together with the stack trace. The
 * nested handler streams one uploaded file body, up to its multipart boundary, into an attachment
 * through the shared builder.
 */
package org.belnofen.stone.soup.wiki.controller;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.belnofen.stone.soup.authentication.client.AuthenticationException;
import org.belnofen.stone.soup.authentication.server.Login;
import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpInversionClient;
import org.belnofen.stone.soup.server.http.HttpPostStreamHandler;
import org.belnofen.stone.soup.server.http.authentication.HttpAuthenticator;
import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.wiki.WikiStream;
import org.belnofen.stone.soup.wiki.builder.WikiBuilder;
import org.belnofen.stone.soup.wiki.file.manager.WikiFileRouter;
import org.belnofen.stone.soup.wiki.processor.ExternalResourceHelper;
import org.belnofen.stone.soup.wiki.processor.FileHelper;
import org.belnofen.stone.soup.wiki.processor.JavascriptEngine;
import org.belnofen.stone.soup.wiki.processor.JavascriptHelper;
import org.belnofen.stone.soup.wiki.processor.WikiHelper;
import org.belnofen.stone.soup.wiki.transaction.WikiGetTransaction;
import org.belnofen.stone.soup.wiki.transaction.WikiPostTransaction;
import org.belnofen.stone.soup.xml.XmlElement;

public class WikiController extends HttpInversionClient
{
	/**
	 * Used by every route and by each attachment handler; setBuilder swaps it, but the
	 * authenticator keeps the file manager authenticator taken from the builder given at
	 * construction.
	 */
	private WikiBuilder builder;
	private WikiFileRouter fileRouter;
	private HttpAuthenticator authenticator;
	
	/**
	 * Stateful per upload: handlePostStream must run before saveTo, because saveTo reads the
	 * boundary and stream that handlePostStream stores.
	 */
	public class WikiAttachmentHandler implements HttpPostStreamHandler, WikiStream
	{
		private String boundary;
		private InputStream stream;
		private Login login;
		
		public WikiAttachmentHandler(Login login)
		{
			this.login = login;
		}
		
		@Override
		public long handlePostStream(XmlElement httpHeader, XmlElement streamHeader, InputStream stream) throws IOException, AuthenticationException
		{
			this.stream = stream;
			
			XmlElement headerElement = HttpRequestHelper.parseHttpRequestParameters(httpHeader);
			
			String pageName = headerElement.getElementByName("page").getValue();
			String fileName = streamHeader.getElementByName("fileName").getValue();
			
			// An empty file name stores nothing and reports 0 bytes without reading the stream.
			if(fileName.length() == 0)
			{
				return 0;
			}
			
			// A multipart delimiter is preceded by a CRLF that belongs to the delimiter, so
			// "--abc" becomes "\r\n--abc" and the file's content ends before that CRLF.
			boundary = "\r\n" + streamHeader.getElementByName("boundary").getValue();
			
			// Passes itself as the WikiStream source and returns whatever byte count the builder
			// reports.
			return builder.saveAsAttachment(pageName, fileName, this, login);
		}

		@Override
		public long saveTo(String fileName) throws IOException
		{
			long count = 0;
			// Creates or truncates the target file before reading; the finally block closes it
			// even if readToBoundary throws.
			FileOutputStream fileStream = new FileOutputStream(fileName);
			try
			{
				count += HttpRequestHelper.readToBoundary(boundary, stream, fileStream);
				fileStream.flush();
			}
			finally
			{
				fileStream.close();
			}
			return count;
		}
	}
	
	/**
	 * The file router is named after this controller plus " HttpFileRouter"; the authenticator is
	 * bound to the builder's file manager authenticator at this point.
	 */
	public WikiController(String name, FileServer httpServer, WikiBuilder builder) throws IOException
	{
		super(name, httpServer);
		fileRouter = new WikiFileRouter(name + " HttpFileRouter", httpServer, false);
		this.builder = builder;
		this.authenticator = new HttpAuthenticator(httpServer, builder.getFileManager().getAuthenticator(), name, "wiki");
	}
	
	public void setBuilder(WikiBuilder builder)
	{
		this.builder = builder;
	}

	/**
	 * Returns true for every header.
	 */
	public boolean requestControl(Socket socket, XmlElement xHeader)
	{
		xHeader.getElementByName("request").getValue();
		xHeader.getElementByName("method").getValue();
		
		return true;
	}
	
	/**
	 * Drops one leading slash and any query, so "/Foo?x=1" gives "Foo" and "/" gives "".
	 */
	private String getPageName(String pageName)
	{
		if(pageName.indexOf("/") == 0)
		{
			pageName = pageName.substring(1);
		}
		
		int i = pageName.indexOf("?");
		
		if(i != -1)
		{
			pageName = pageName.substring(0, i);
		}
		
		return pageName;
	}

	/**
	 * Returns false when a get.sjs sets "KEEP ALIVE" or when the file router returns false; every
	 * other path returns true.
	 */
	public boolean route(Socket socket, RouterThread routerThread, XmlElement request) throws IOException
	{
		String file = request.getElementByName("request").getValue();
		String method = request.getElementByName("method").getValue();
		
		String pageName = getPageName(file);
		
		// Resolved before the try block, so the error page below can use the same login.
		Login login = authenticator.getLogin(request);
		
		try
		{
			if(method.equals("get") && builder.getFileManager().pageAttachmentExists(pageName, "get.sjs", login))
			{
				String scriptTemplate = builder.getFileManager().getPageAttachmentAsString(pageName, "get.sjs", login);
				// Wrapping the body in a function lets a script use a top-level return, so "return
				// 1;" runs as "function getSJS() {return 1;} getSJS();".
				String javascript = "function getSJS() {" + scriptTemplate + "} getSJS();";
				String jsFile = pageName + "/get.sjs";
				
				JavascriptEngine js = new JavascriptEngine(builder);
				JavascriptHelper jsHelper = new JavascriptHelper(builder.getCatalogue(), builder.getFileManager(), login);
				WikiHelper wikiHelper = new WikiHelper(builder, login);
				ExternalResourceHelper erHelper = new ExternalResourceHelper(builder.getFileManager(), login);
				WikiGetTransaction transaction = new WikiGetTransaction(request, socket, this.getFileServer(), builder, login);
				js.register(jsHelper, "js");
				js.register(wikiHelper, "wiki");
				js.register(erHelper, "external");
				
				FileHelper fileHelper = new FileHelper(builder, login);
				js.register(fileHelper, "file");
				
				js.register(transaction, "transaction");
				// This registers the request's "pageName" parameter, not the page name taken from
				// the path.
				String parameters = transaction.getParameter("pageName");
				js.register(parameters, "pageName");
				
				js.runJavascript(jsFile, javascript);
				
				// Any result other than "OK" or "KEEP ALIVE" falls through to the authorization
				// check and file routing below.
				if(transaction.getResult().equals("OK"))
				{
					return true;
				}
				if(transaction.getResult().equals("KEEP ALIVE"))
				{
					return false;
				}
			}
			else
			if(method.equals("post") && builder.getFileManager().pageAttachmentExists(pageName, "post.sjs", login))
			{
				// Unlike get.sjs, a post script always ends the request with true, whatever the
				// transaction holds.
				String scriptTemplate = builder.getFileManager().getPageAttachmentAsString(pageName, "post.sjs", login);
				String javascript = "function postSJS() {" + scriptTemplate + "} postSJS();";
				String jsFile = pageName + "/post.sjs";

				JavascriptEngine js = new JavascriptEngine(builder);
				JavascriptHelper jsHelper = new JavascriptHelper(builder.getCatalogue(), builder.getFileManager(), login);
				WikiHelper wikiHelper = new WikiHelper(builder, login);
				ExternalResourceHelper erHelper = new ExternalResourceHelper(builder.getFileManager(), login);
				WikiPostTransaction transaction = new WikiPostTransaction(this, request, socket, this.getFileServer(), builder, login);
				js.register(transaction, "transaction");
				js.register(jsHelper, "js");
				
				FileHelper fileHelper = new FileHelper(builder, login);
				js.register(fileHelper, "file");
				
				js.register(wikiHelper, "wiki");
				js.register(erHelper, "external");
				
				js.runJavascript(jsFile, javascript);
				return true;
			}
			
			// Reached only when no script answered, so script pages handle their own access.
			if(!authenticator.isAllowed(request))
			{
				authenticator.obtainAuthorisation(request, socket);
				return true;
			}
			
			if(file.equals("/"))
			{
				// Rewrites the request element in place so the file router serves "/Home" for the
				// root.
				request.getElementByName("request").setValue("/Home");
			}
			
			return fileRouter.route(socket, routerThread, request);
		}
		catch (AuthenticationException e)
		{
			// Strips only the query and keeps the leading slash, so "/Foo?x" is checked as "/Foo".
			if(file.indexOf('?') != -1)
			{
				file = file.substring(0, file.indexOf('?'));
			}
			
			// Existence is checked with the system login; when the page does not exist, nothing is
			// written and route returns true.
			if(builder.getFileManager().pageExists(file, builder.getSystemLogin()))
			{
				// The rejected authorization element is removed before a new one is requested.
				XmlElement authorisation = request.getElementByName("authorization");
				if(authorisation != null)
				{
					request.removeChild(authorisation);
				}
				
				authenticator.obtainAuthorisation(request, socket);
			}
		}
		catch (Throwable t)
		{
			// IO failures go back to the caller; all other throwables are rendered as the error
			// page.
			if(t instanceof IOException)
			{
				throw (IOException)t;
			}
			
			try
			{
				// The script loads with the user's login; the js and wiki helpers use the system
				// login, the file helper and transaction use the user's login, and no "external"
				// helper is registered.
				String scriptTemplate = builder.getFileManager().getPageAttachmentAsString("500", "get.sjs", login);
				String javascript = "function getSJS() {" + scriptTemplate + "} getSJS();";
				String jsFile = "500/get.sjs";
			
				// The stack trace lines are joined with "</br>" for display in a page.
				String exception = StringArrayHelper.arrayToString(ExceptionHelper.getStackTrace(t), "</br>");
				
				JavascriptEngine js = new JavascriptEngine(builder);
				JavascriptHelper jsHelper = new JavascriptHelper(builder.getCatalogue(), builder.getFileManager(), builder.getSystemLogin());
				WikiHelper wikiHelper = new WikiHelper(builder, builder.getSystemLogin());
				WikiGetTransaction transaction = new WikiGetTransaction(request, socket, this.getFileServer(), builder, login);
				js.register(jsHelper, "js");
				js.register(wikiHelper, "wiki");
				
				FileHelper fileHelper = new FileHelper(builder, login);
				js.register(fileHelper, "file");
				
				js.register(transaction, "transaction");
				String parameters = transaction.getParameter("pageName");
				js.register(parameters, "pageName");
				js.register(exception, "exception");
				
				js.runJavascript(jsFile, javascript);
			}
			catch(Throwable tt)
			{
				// A failure while rendering is printed, then the original throwable is printed,
				// and route still returns true.
				tt.printStackTrace();
			}
			
			t.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Each call builds a new handler that saves attachments with the system login rather than the
	 * requester's login.
	 */
	public WikiAttachmentHandler getAttachmentHandler()
	{
		return new WikiAttachmentHandler(builder.getSystemLogin());
	}

	public HttpAuthenticator getAuthenticator()
	{
		return authenticator;
	}
}
