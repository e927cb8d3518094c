/*
 * Accepts connections through its PlainServer base and parses each request header into an
 * XmlElement. It hands that element to an HttpConditionalRouter, which is built around a
 * FileServer rooted at the given directory. A request the router does not allow gets one chance to
 * authorise before it is routed. The router's return value decides whether this class then flushes
 * and closes the socket.
 */
package org.belnofen.stone.soup.server.http;

import java.io.File;
import java.net.Socket;
import java.util.Hashtable;

import org.belnofen.stone.soup.server.PlainServer;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.server.http.routers.HttpConditionalRouter;
import org.belnofen.stone.soup.server.http.routers.HttpRouter;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlHelper;

public class HttpServer extends PlainServer {
	/**
	 * Static, so setLogger replaces the logger for every HttpServer at once.
	 */
	private static Logger logger=new PrintStreamLogger();

	private String name;
	private FileServer fileServer;
	private HttpConditionalRouter httpRouter;

	public static void log(XmlElement element) {
		logger.log(element);
	}
	
	public HttpServer(XmlElement config,String name,String root)
	{
		Hashtable table=XmlHelper.getElementAsHashtable(config,"file-extension");
		this.name=name;
		fileServer=new FileServer(new File(root),new File(root+"/404.html"),"index.html",table);
		httpRouter=new HttpConditionalRouter(name,fileServer);
	}

	public FileServer getFileServer() {
		return fileServer;
	}

	public void setLogger(Logger l)
	{
		logger=l;
	}
	
	public void addRoute(String path,HttpRouter router,XmlElement element)
	{
		// A null element registers the router as the default for path; otherwise the element is
		// stored with the route.
		if (element==null) httpRouter.setDefaultRoute(path,router); else httpRouter.addRoute(path,router,element);
	}

	public void route(Socket socket,RouterThread thread)
	{
		// Starts true, so a failed parse, a thrown exception or a refused login still ends with
		// the socket flushed and closed. Only a route call returning false leaves the socket open
		// for its router.
		boolean flush=true;
		try
		{
			XmlElement requestElement=HttpRequestHelper.parseHttpHeader(socket.getInputStream());
			
			boolean allowed=httpRouter.isAllowed(requestElement);
			if (allowed)
				flush=httpRouter.route(socket,thread,requestElement);
			else
			{
				if (httpRouter.obtainAuthorisation(requestElement,socket))
					flush=httpRouter.route(socket,thread,requestElement);
				else
					flush=true;
			}
		} catch (Exception e) { e.printStackTrace(); }
		
		if (flush)
		try
		{
			socket.getOutputStream().flush();
			socket.close();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void initialize()
	{
	}
}
