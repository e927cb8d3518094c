/*
 * Maps path strings to server-description XML elements, answering "get" transactions with the
 * stored element and recording "add" transactions in an in-memory table. Both constructors read
 * alias, address, port, bufferSize and ttl from a "server" element, call start, then buildPaths;
 * process dispatches on the transaction context and returns the same transaction carrying either a
 * response child or an error.
 */
package org.belnofen.stone.soup.xtransaction.server;

import java.util.Hashtable;

import org.belnofen.stone.soup.xml.XmlDocument;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.belnofen.stone.soup.xtransaction.XTransaction;

public class XTransactionNameServer
    extends XTransactionServer
{
  private XmlDocument                   settings;
  /**
   * Keyed by the request value; adding an existing path replaces its entry.
   */
  private Hashtable<String,XmlElement>  paths = new Hashtable<>();

  public XTransactionNameServer(String settingsFile)
  {
    settings = XmlLoader.load(settingsFile);
    XmlElement server = settings.getElementByName("server");

    initialize(server);
  }

  public XTransactionNameServer(XmlElement server)
  {
    initialize(server);
  }
  
  private void initialize(XmlElement server)
  {
    String alias = server.getAttributeValueByName("alias");
    String address = server.getAttributeValueByName("address");
    // Integer.parseInt throws NumberFormatException when the attribute is absent or not numeric.
    int port = Integer.parseInt(server.getAttributeValueByName("port"));
    int bufferSize = Integer.parseInt(server.getAttributeValueByName("bufferSize"));
    long ttl = Long.parseLong(server.getAttributeValueByName("ttl"));

    start(alias, address, port, bufferSize, ttl);

    buildPaths();
  }

  public XTransaction process(XTransaction tnx)
  {
    if (tnx.getContext().equals("get"))
    {
      tnx = findServer(tnx);
    }
    else if (tnx.getContext().equals("add"))
    {
      tnx = addServer(tnx);
    }
    else
    {
      tnx.setError("Context NOT RECOGNISED");
    }

    return tnx;
  }
 
  private XTransaction findServer(XTransaction tnx)
  {
    XmlElement request = tnx.getRequest();
    // Returns null for a path never added, which selects the error branch.
    XmlElement server = getServerFor(request.getValue());
    
    if (server == null)
    {
      tnx.setError("Server for " + request.getValue() + " NOT FOUND");
    }
    else
    {
      tnx.getResponse().addChild(server);
    }
    
    return tnx;
  }
  
  private XTransaction addServer(XTransaction tnx)
  {
    String path = tnx.getRequest().getValue();
    XmlElement entry = tnx.getRequest().getElementByName("entry");
    
    // Hashtable.put throws NullPointerException if the request has no "entry" child.
    paths.put(path, entry);
    
    return tnx;
  }
  
  private XmlElement getServerFor(String path)
  {
    return paths.get(path);
  }
  
  private void buildPaths()
  {
  }
  
  public static void main(String[] args)
  {
    // The first argument is the settings file path.
    new XTransactionNameServer(args[0]);
  }

  public void initialize()
  {
  }
}
