/*
 * Replays recorded responses in order: each routed request is answered from the next step-N files
 * held by the FileServer. When step-N.data is missing, the sequence returns to step 1. A
 * step-N.header file, if present, is sent as the response header; otherwise a generated 200 OK
 * header is written. The total bytes sent are logged through HttpServer.log, and requestControl
 * accepts every request.
 */
package org.belnofen.stone.soup.xapp.plugin.scenario.server;

import java.io.IOException;
import java.net.Socket;

import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpInversionClient;
import org.belnofen.stone.soup.server.http.HttpResponseHeader;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.LogEntry;
import org.belnofen.stone.soup.xml.XmlElement;

public class ScenarioController extends HttpInversionClient
{
	private int stepIndex = 0;
	
	public ScenarioController(String name, FileServer fileServer)
	{
		super(name, fileServer);
	}

	public boolean route(Socket socket, RouterThread router, XmlElement httpHeader) throws IOException
	{
		
		stepIndex++;
		
		// With step-1.data and step-2.data present, successive requests use 1, 2, then 3 is
		// missing so 1 again.
		if (!getFileServer().fileExists("step-" + stepIndex + ".data"))
		{
			stepIndex = 1;
		}
		
		String dataFile = "step-" + stepIndex + ".data";
		String headerFile = "step-" + stepIndex + ".header";
		
		long size = 0;
		
		if (!getFileServer().fileExists(headerFile))
		{
			// Without a header file, a 200 OK header is built with the HTML mime type, taken from
			// the name "dummy.html".
			HttpResponseHeader responseHeader = new HttpResponseHeader(httpHeader, getFileServer().getMimeTypeFor("dummy.html"), "200 OK");
			size = responseHeader.writeHeader(socket.getOutputStream());
		}
		else
		{
			size = getFileServer().sendFile(socket, headerFile);
		}
		
		// size adds the header bytes and the data bytes, so the log entry records the whole
		// response.
		size += getFileServer().sendFile(socket, dataFile);
		
		LogEntry entry = new LogEntry("File sent " + dataFile + " to " + socket.getInetAddress());		
		entry.setHttpRequestHeader(httpHeader);
		
		entry.setSize(size);
		entry.setTime(System.currentTimeMillis());
		HttpServer.log(entry);

		return true;
	}

	public boolean requestControl(Socket socket, XmlElement httpHeader)
	{
		return true;
	}

}
