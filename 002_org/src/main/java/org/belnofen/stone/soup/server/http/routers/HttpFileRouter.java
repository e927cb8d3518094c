/*
 * Serves files from the FileServer and lets clients create folders, check existence, rename
 * entries and upload files. route reads the "method" and "request" elements of the parsed request
 * and branches on the lowercase method name. GET covers generated XML or HTML directory listings,
 * 404 replies, conditional 304 replies and plain file sends. POST picks its action from the path
 * suffix, and any other POST is taken as an upload. PUT stores the request body. Each branch
 * writes its own header, then logs one LogEntry through HttpServer.log.
 */
package org.belnofen.stone.soup.server.http.routers;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.belnofen.stone.soup.dfml.DfmlHelper;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpResponseHeader;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.LogEntry;
import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.server.http.routers.directory.HtmlIndexBuilder;
import org.belnofen.stone.soup.server.http.routers.directory.HtmlIndexTemplate;
import org.belnofen.stone.soup.server.http.routers.directory.XmlIndexBuilder;
import org.belnofen.stone.soup.stringhelper.FileNameHelper;
import org.belnofen.stone.soup.xml.XmlElement;

public class HttpFileRouter extends HttpRouter
{

	/**
	 * When true, extensionless paths are left as they are and directory indexes can be generated;
	 * when false, such paths get ".html" added and directory requests get a 404.
	 */
	private boolean showDirectoryListings;

	public HttpFileRouter(String name, FileServer fileServer, boolean showDirectoryListings)
	{
		super(name,fileServer);
		this.showDirectoryListings=showDirectoryListings;
	}

	@Override
	public boolean route(Socket socket, RouterThread routerThread, XmlElement httpRequest) throws IOException
	{
		LogEntry logEntry;

		XmlElement method = httpRequest.getElementByName("method");
		XmlElement fileElement = httpRequest.getElementByName("request");

		String request = fileElement.getValue();
		
		// The method value is compared case-sensitively, so only the lowercase names "get", "post"
		// and "put" match. Any other method writes nothing and still returns true.
		if (method.getValue().equals("get"))
		{
			HttpResponseHeader header = null;
			long size = -1;
			// "/about" becomes "/about.html" here. "/" is left as is because its length is 1, and
			// paths that already have an extension are untouched.
			if ((!showDirectoryListings) && (request.length() > 1) && (FileNameHelper.getExt(request).length() == 0))
			{
				request=request+".html";
			}
			// indexOf must be greater than 0, so "index.xml" has to appear after the first
			// character, as in "/docs/index.xml". The listing covers the parent folder of the
			// local file that maps to this path.
			if ((request.indexOf("index.xml") > 0) && (showDirectoryListings))
			{
				header = new HttpResponseHeader(httpRequest, getFileServer().getMimeTypeForFileExtension("xml"), "200 OK");
				size = header.writeHeader(socket.getOutputStream());
				File dir = getFileServer().getLocalFileFor(request);
				String xmlList = XmlIndexBuilder.buildFolderXmlList(getFileServer().getRoot(), dir.getParentFile());
				socket.getOutputStream().write(xmlList.getBytes());
				socket.getOutputStream().flush();
				// The logged size is the header byte count returned by writeHeader plus the length
				// of the listing string.
				size = size + xmlList.length();
				
				logEntry = new LogEntry("Directory listing for " + request + " to " + socket.getInetAddress());
				logEntry.setHttpRequestHeader(httpRequest);
				logEntry.setHttpResponseHeader(header.toXml());
				logEntry.setSize(size);
				logEntry.setTime(System.currentTimeMillis());
				HttpServer.log(logEntry);
			}

			else if (!getFileServer().fileExists(request))
			{
				// The 404 header is written first, and then the same missing path is passed to
				// sendFile. Whatever count sendFile returns is added to the logged size.
				header = new HttpResponseHeader(httpRequest, getFileServer().getMimeTypeForFileExtension("html"), "404 File Not Found");
				size = header.writeHeader(socket.getOutputStream());
				size = size + getFileServer().sendFile(socket, request);
				
				logEntry = new LogEntry("File sent " + request + " to " + socket.getInetAddress());
				logEntry.setHttpRequestHeader(httpRequest);
				logEntry.setHttpResponseHeader(header.toXml());
				logEntry.setSize(size);
				logEntry.setTime(System.currentTimeMillis());
				HttpServer.log(logEntry);
			}
			else if ((getFileServer().localFileIsDirectory(request)) && (!getFileServer().getLocalFileFor(request).exists()))
			{
				
				
				if (!showDirectoryListings)
				{
					header = new HttpResponseHeader(httpRequest, getFileServer().getMimeTypeForFileExtension("html"), "404 File Not Found");
					size = header.writeHeader(socket.getOutputStream());
					size = size + getFileServer().sendFile(socket, request);
					
					logEntry = new LogEntry("File sent " + request + " to " + socket.getInetAddress());
					logEntry.setHttpRequestHeader(httpRequest);
					logEntry.setHttpResponseHeader(header.toXml());
					logEntry.setSize(size);
					logEntry.setTime(System.currentTimeMillis());
					HttpServer.log(logEntry);
				}
				else
				{
					header = new HttpResponseHeader(httpRequest, getFileServer().getMimeTypeForFileExtension("html"), "200 OK");
					size = header.writeHeader(socket.getOutputStream());
					File dir = getFileServer().getLocalFileFor(request);
					// A path that resolved to an index.html file is listed by its containing
					// folder instead.
					if (dir.getName().equals("index.html"))
					{
						dir=getFileServer().getLocalFileFor(request).getParentFile();
					}
					// The HTML index is built from the server root and the chosen folder.
					// DfmlHelper renders it to one string, which is written after the 200 header.
					HtmlIndexBuilder builder = new HtmlIndexBuilder("",getFileServer().getRoot(),dir);
					String htmlList = DfmlHelper.buildToString(new HtmlIndexTemplate(builder));
					socket.getOutputStream().write(htmlList.getBytes());
					socket.getOutputStream().flush();
					size = size + htmlList.length();
					
					logEntry = new LogEntry("File sent " + request + " to " + socket.getInetAddress());
					logEntry.setHttpRequestHeader(httpRequest);
					logEntry.setHttpResponseHeader(header.toXml());
					logEntry.setSize(size);
					logEntry.setTime(System.currentTimeMillis());
					HttpServer.log(logEntry);
				}
			}
			else
			{
				XmlElement ifModifiedSince = httpRequest.getElementByName("if-modified-since");
				if (ifModifiedSince != null)
				{
					// Example: if the client date parses to 5,000 ms and the file was modified at
					// 5,750 ms, both become 5 seconds, serverDate <= clientDate holds, and a 304
					// is sent.
					long modifiedSince = HttpRequestHelper.parseHttpDate(ifModifiedSince.getValue());
					// compare at one second resolution, as HTTP dates carry no milliseconds
					long clientDate = modifiedSince / 1000;
					long serverDate = getFileServer().getFileModified(request) / 1000;
					if (serverDate <= clientDate)
					{
						header = new HttpResponseHeader(httpRequest, getFileServer().getMimeTypeFor(request), "304 Not Modified");
						size = header.writeHeader(socket.getOutputStream());
						logEntry = new LogEntry("304 Not Modified sent to " + socket.getInetAddress() + " for " + request);
						logEntry.setHttpRequestHeader(httpRequest);
						logEntry.setHttpResponseHeader(header.toXml());
						logEntry.setSize(size);
						logEntry.setTime(System.currentTimeMillis());
						HttpServer.log(logEntry);
						// Returning early here skips the 200 header and the file body below, so a
						// 304 carries only its header.
						return true;
					}
				}
				header = new HttpResponseHeader(httpRequest, getFileServer().getMimeTypeFor(request), "200 OK");
				// content-length comes from the file length on the FileServer, not from counting
				// the bytes that sendFile writes.
				header.addParameter("content-length", "" + getFileServer().getFileLength(request));
				long modified = getFileServer().getFileModified(request);
				header.addParameter("last-modified", HttpRequestHelper.getHttpDate(modified));
				// The expiry is 30,000 ms after the file's modification time, not after the
				// current time, so a file changed long ago is already stale by this date.
				// Cache-control max-age=30 with must-revalidate makes clients check back.
				header.addParameter("expires", HttpRequestHelper.getHttpDate(modified+30000));
				header.addParameter("cache-control", " max-age=30, must-revalidate ");
				size = header.writeHeader(socket.getOutputStream());
				size = size + getFileServer().sendFile(socket, request);
				logEntry = new LogEntry("File sent " + request + " to " + socket.getInetAddress());
				logEntry.setHttpRequestHeader(httpRequest);
				logEntry.setHttpResponseHeader(header.toXml());
				logEntry.setSize(size);
				logEntry.setTime(System.currentTimeMillis());
				HttpServer.log(logEntry);
			}
		}
		else if (method.getValue().equals("post"))
		{
			// 13 is the length of "/CreateFolder"
			if (request.endsWith("/CreateFolder"))
			{
				XmlElement postData = HttpRequestHelper.parseHttpPostData(httpRequest, socket.getInputStream());
				String folderPath=postData.getElementByName("path").getValue();
				// For "/files/CreateFolder" with path "docs", cutting the 13-character suffix
				// leaves "/files", giving "/files/docs". The new folder goes inside it under
				// folderName, and the redirect points the client back to "/files/docs".
				String completeFolderPath=request.substring(0,request.length()-13)+"/"+folderPath;
				String folderName=postData.getElementByName("folderName").getValue();
				getFileServer().createDirectory(completeFolderPath, folderName);
				HttpResponseHeader header = new HttpResponseHeader(httpRequest, getFileServer().getMimeTypeFor(request), "302 Redirect");
				header.addParameter("location", completeFolderPath);
				header.writeHeader(socket.getOutputStream());
				// After the redirect header, the body is whatever sendFile returns for the request
				// path with ".html" appended. Its size is not added, so this entry logs -1.
				getFileServer().sendFile(socket, request+".html");
				
				logEntry = new LogEntry("Folder " + folderName + " created for " + socket.getInetAddress());
				logEntry.setHttpRequestHeader(httpRequest);
				logEntry.setHttpResponseHeader(header.toXml());
				logEntry.setSize(-1);
				logEntry.setTime(System.currentTimeMillis());
				HttpServer.log(logEntry);
				
			}
			else if (request.endsWith("/Exists"))
			{
				XmlElement postData = HttpRequestHelper.parseHttpPostData(httpRequest, socket.getInputStream());
				String folderPath=postData.getElementByName("path").getValue();
				// 7 is the length of "/Exists". The body is the plain text "true" or "false", with
				// no content-length header.
				String completeFolderPath=request.substring(0,request.length()-7)+"/"+folderPath;
				boolean exists = getFileServer().fileExists(completeFolderPath);
				HttpResponseHeader header = new HttpResponseHeader(httpRequest, getFileServer().getMimeTypeFor(request), "200 OK");
				header.writeHeader(socket.getOutputStream());
				socket.getOutputStream().write((""+exists).getBytes());
				socket.getOutputStream().flush();
				
				logEntry = new LogEntry("Exists request sent for " + completeFolderPath + " as " + exists+ " for " + socket.getInetAddress());
				logEntry.setHttpRequestHeader(httpRequest);
				logEntry.setHttpResponseHeader(header.toXml());
				logEntry.setSize(-1);
				logEntry.setTime(System.currentTimeMillis());
				HttpServer.log(logEntry);
			}
			
			else if (request.endsWith("/Rename"))
			{
				XmlElement postData = HttpRequestHelper.parseHttpPostData(httpRequest, socket.getInputStream());

				String folderPath=postData.getElementByName("path").getValue();
				// 7 is the length of "/Rename". oldName is renamed to newName inside the folder
				// built from the path field, and the client is redirected to that folder.
				String completeFolderPath=request.substring(0,request.length()-7)+"/"+folderPath;
				String oldName=postData.getElementByName("oldName").getValue();
				String newName=postData.getElementByName("newName").getValue();

				getFileServer().rename(completeFolderPath, oldName, newName);
				HttpResponseHeader header = new HttpResponseHeader(httpRequest, getFileServer().getMimeTypeFor(request), "302 Redirect");
				header.addParameter("location", completeFolderPath);
				header.writeHeader(socket.getOutputStream());
				getFileServer().sendFile(socket, request+".html");

				logEntry = new LogEntry("Renamed " + completeFolderPath + "/"+oldName+" to "+newName+ " for " + socket.getInetAddress());
				logEntry.setHttpRequestHeader(httpRequest);
				logEntry.setHttpResponseHeader(header.toXml());
				logEntry.setSize(-1);
				logEntry.setTime(System.currentTimeMillis());
				HttpServer.log(logEntry);


			}
			else
			{
				// Any POST that does not end in one of the three action suffixes is treated as a
				// file upload. parseHttpPostFileData reads the body from the socket and passes the
				// FileServer to it.
				XmlElement postData = HttpRequestHelper.parseHttpPostFileData(httpRequest, socket.getInputStream(), getFileServer());

				HttpResponseHeader header = new HttpResponseHeader(httpRequest, getFileServer().getMimeTypeFor(request), "302 Redirect");
				header.addParameter("location", request);
				header.writeHeader(socket.getOutputStream());
				socket.getOutputStream().flush();
				getFileServer().sendFile(socket, request+".html");
				// fileName is read from the parsed upload only after the response has been sent,
				// and it is used just for the log message.
				String fileName=postData.getElementByName("fileName").getValue();
				logEntry = new LogEntry("File "+fileName+" uploaded "+request+" "+socket.getInetAddress());
				logEntry.setHttpRequestHeader(httpRequest);
				logEntry.setHttpResponseHeader(header.toXml());
				logEntry.setSize(-1);
				logEntry.setTime(System.currentTimeMillis());
				HttpServer.log(logEntry);
			}
		}
		else if (method.getValue().equals("put"))
		{
			// The returned byte count of the stored body is logged as the size. The 200 reply has
			// a header only.
			long size = HttpRequestHelper.parseHttpPutFileData(httpRequest,socket.getInputStream(),getFileServer());
			HttpResponseHeader header = new HttpResponseHeader(httpRequest, getFileServer().getMimeTypeFor(request), "200 OK");
			header.writeHeader(socket.getOutputStream());
			logEntry = new LogEntry("File uploaded "+request+" size:"+size+" via http put "+socket.getInetAddress());
			logEntry.setHttpRequestHeader(httpRequest);
			logEntry.setHttpResponseHeader(header.toXml());
			logEntry.setSize(size);
			logEntry.setTime(System.currentTimeMillis());
			HttpServer.log(logEntry);

		}

		return true; 

	}
	


}
