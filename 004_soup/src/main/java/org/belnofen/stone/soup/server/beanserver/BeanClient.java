/*
 * Calls methods on a remote bean server over one persistent socket opened by start. getBean wraps
 * factoryClass, methodName and an optional argument object in a "call" request inside an
 * XTransaction packet. It writes the packet's XML followed by a zero byte, then blocks reading the
 * reply packet and rebuilds the result object from the response's last child element. A result
 * that is a LiveBean gets a reference back to this client. stop sends an "exit" request and closes
 * the socket.
 */
package org.belnofen.stone.soup.server.beanserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.belnofen.stone.soup.xbeans.Combiner;
import org.belnofen.stone.soup.xbeans.Granulator;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.belnofen.stone.soup.xtransaction.XTransaction;

public class BeanClient
  {
  private Socket socket;
  private OutputStream oStream;
  private InputStream iStream;

  public void start(String address, int port) throws IOException
    {
    // start must be called before getBean or stop; until then both streams are null.
    socket = new Socket(address, port);

    oStream = socket.getOutputStream();
    iStream = socket.getInputStream();
    }

  public void stop()
    {
    try
      {
      XmlElement packet = new XmlElement("packet");

      XTransaction transaction = new XTransaction(packet);

      transaction.setRequest(new XmlElement("exit"));
      // The exit request carries only this attribute and no factory or method name.
      transaction.getRequest().addAttribute("exit", "true");

      // getBytes uses the platform default charset, so both ends must agree on it for non-ASCII
      // text.
      oStream.write(transaction.toXml().getBytes());
      oStream.flush();
      }
    catch (Exception ex)
      {
      ex.printStackTrace();
      }
    finally
      {
      try
        {
        socket.close();
        }
      catch (Exception ex)
        {
        ex.printStackTrace();
        }
      }
    }

  public Object getBean(String factoryClass, String methodName)
    {
    // Passing a null bean sends the call with no argument child, which the server treats as a
    // no-argument method.
    return getBean(factoryClass, methodName, null);
    }

  /**
   * Synchronized because all calls share one pair of socket streams; interleaved writes or reads
   * would mix up requests and replies.
   */
  public synchronized Object getBean(String factoryClass, String methodName, Object beanIn)
    {
    try
      {
      XmlElement packet = new XmlElement("packet");

      XTransaction transaction = new XTransaction(packet);

      transaction.setRequest(new XmlElement("call"));

      XmlElement request = transaction.getRequest();

      request.addAttribute("factoryClass", factoryClass);
      request.addAttribute("methodName", methodName);

      if (beanIn != null)
        {
        // The argument object is converted to XML by Granulator and added as a child of the call
        // element.
        request.addChild(Granulator.granulate(beanIn));
        }

      oStream.write(transaction.toXml().getBytes());
      oStream.write(0);
      oStream.flush();

      // Blocks until the server's reply packet has been read; there is no read timeout unless one
      // was set on the socket.
      packet = XmlLoader.load(iStream);

      transaction = new XTransaction(packet);

      XmlElement xResponse = transaction.getResponse();

      // The result is the last child of the response element; for example, a response with three
      // children yields the element at index 2.
      Object beanOut = Combiner.combine(xResponse.getElementByIndex(xResponse.getElementCount() - 1));

      if (beanOut instanceof LiveBean)
        {
        ((LiveBean) beanOut).setBeanClient(this);
        }
      return beanOut;
      }
    catch (Exception ex)
      {
      ex.printStackTrace();
      // Network, parse and conversion failures all surface as a RuntimeException that names the
      // remote factory and method.
      throw new RuntimeException("Remote bean call failed: " + factoryClass + "." + methodName, ex);
      }
    }
  }
