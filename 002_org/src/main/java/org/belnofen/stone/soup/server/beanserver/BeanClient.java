package org.belnofen.stone.soup.server.beanserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.belnofen.stone.soup.xbeans.Combiner;
import org.belnofen.stone.soup.xml.XmlDocument;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.belnofen.stone.soup.xtransaction.XTransaction;

/**
 * A client to a remote bean server
 */
public class BeanClient
{
  private Socket socket;
  private OutputStream oStream;
  private InputStream iStream;
  
  /**
   * Start the client and connect to the remote bean server
   * @param host the host bean server is running on
   * @param port the port the bean server is listening on
   * @throws IOException
   */
  public void start(String host, int port)
    throws IOException
  {
    socket = new Socket(host,port);
    oStream = socket.getOutputStream();
    iStream = socket.getInputStream();
  }
  
  /**
   * Stop running the client
   */
  public void stop()
  {
    try
    {
      XmlElement XTransaction = new XmlElement("packet");
      XTransaction xTransaction = new XTransaction(XTransaction);
      xTransaction.setRequest(new XmlElement("exit"));
      xTransaction.getRequest().addAttribute("exit","true");
      oStream.write(xTransaction.toXml().getBytes());
      oStream.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        socket.close();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Get a bean from the remote BeanServer
   * @param factoryClass the class signiture of the factory that will supply the first bean
   * @param methodName the name of the method in the factory to call to get the first bean
   * @return an object representing the bean
   */
  public Object getBean(String factoryClass, String methodName)
  {
    return getBean(factoryClass,methodName,null);
  }
  
  /**
   * Get a bean from the remote BeanServer
   * @param factoryClass the class signiture of the factory that will supply the first bean
   * @param methodName the name of the method in the factory to call to get the first bean
   * @param passedBean a bean to pass to the remote method
   * @return an object representing the bean
   */
  public synchronized Object getBean(String factoryClass, String methodName, Object passedBean)
  {
    try
    {
      XmlElement XTransaction = new XmlElement("packet");
      XTransaction xTransaction = new XTransaction(XTransaction);
      xTransaction.setRequest(new XmlElement("call"));

      XmlElement request = xTransaction.getRequest();
      request.addAttribute("factoryClass",factoryClass);
      request.addAttribute("methodName",methodName);
      // if there is a passed bean
      if (passedBean != null)
      { // add the granulation of it to the request
        request.addChild(Granulator.granulate(passedBean));
      }

      oStream.write(xTransaction.toXml().getBytes());
      oStream.write(0);
      oStream.flush();
      XmlDocument responseDocument = XmlLoader.load(iStream);
      XTransaction response = new XTransaction(responseDocument);
      XmlElement beanXml = response.getResponse();
      return Combiner.combine(beanXml.getElementByIndex(beanXml.getElementCount() - 1));
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new RuntimeException("Remote bean call failed: " + factoryClass + "." + methodName, e);
    }
  }
}
