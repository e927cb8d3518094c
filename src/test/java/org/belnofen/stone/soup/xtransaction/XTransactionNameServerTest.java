package org.belnofen.stone.soup.xtransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.belnofen.stone.soup.server.http.HttpTestSupport;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.belnofen.stone.soup.xtransaction.server.XTransactionNameServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The transaction name server, started from its settings file as main does: a name is
 * registered, then looked up, over one connection.
 */
public class XTransactionNameServerTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private static XmlElement send(OutputStream out, InputStream in, String context, String path, XmlElement entry)
      throws Exception
  {
    XTransaction transaction = new XTransaction(new XmlElement("packet"));
    transaction.setRequest(new XmlElement(context));
    transaction.getRequest().addValue(path);
    if (entry != null)
    {
      transaction.getRequest().addChild(entry);
    }
    out.write(transaction.toXml().getBytes());
    out.write(0);
    out.flush();
    return XmlLoader.load(in);
  }

  @Test
  public void registersAndLooksUpANameFromASettingsFile() throws Exception
  {
    int port = HttpTestSupport.freePort();
    File settings = temp.newFile("names.xml");
    HttpTestSupport.write(settings, "<name-server><server alias=\"names\" address=\"127.0.0.1\" port=\"" + port
        + "\" bufferSize=\"10\" ttl=\"1000\"/></name-server>");

    XTransactionNameServer server = new XTransactionNameServer(settings.getAbsolutePath());
    Socket socket = HttpTestSupport.connect(port);
    try
    {
      socket.setSoTimeout(10000);
      OutputStream out = socket.getOutputStream();
      InputStream in = socket.getInputStream();

      XmlElement reply = send(out, in, "get", "/apps/wiki", null);
      assertNotNull(reply.toXml(), reply.getElementByName("error"));

      XmlElement entry = new XmlElement("entry");
      entry.addAttribute("address", "127.0.0.1");
      entry.addAttribute("port", "8181");
      send(out, in, "add", "/apps/wiki", entry);

      // the connection outlives the 1 s time limit
      Thread.sleep(1200);
      reply = send(out, in, "get", "/apps/wiki", null);
      assertNull(reply.toXml(), reply.getElementByName("error"));
      XmlElement found = new XTransaction(reply).getResponse().getElementByName("entry");
      assertNotNull(reply.toXml(), found);
      assertEquals("8181", found.getAttributeValueByName("port"));
    }
    finally
    {
      socket.close();
      server.stop();
    }
  }
}
