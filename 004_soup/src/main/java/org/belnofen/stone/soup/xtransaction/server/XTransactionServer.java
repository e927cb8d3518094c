package org.belnofen.stone.soup.xtransaction.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.belnofen.stone.soup.server.PlainServer;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.belnofen.stone.soup.xtransaction.XTransaction;

/**
 * A server for the XTransaction protocol. A client keeps its connection and sends packets, each
 * ended by a 0 byte; each is processed and sent back, also ended by a 0 byte. The connection ends
 * when the client closes it or sends a packet in the context exit.
 */
public abstract class XTransactionServer extends PlainServer
{
  /**
   * Process one transaction.
   * 
   * @return the transaction to send back
   */
  public abstract XTransaction process(XTransaction transaction);

  public void route(Socket socket, RouterThread router)
  {
    // Connections are kept open, so the time limit does not apply
    router.stopTimer();

    try
    {
      InputStream iStream = socket.getInputStream();
      OutputStream oStream = socket.getOutputStream();

      byte[] data = readPacket(iStream);
      while (data != null)
      {
        XmlElement packet = XmlLoader.load(new ByteArrayInputStream(data));
        if (packet == null)
        {
          break;
        }
        XTransaction transaction = new XTransaction(packet);
        if (transaction.getContext().equals("exit"))
        {
          break;
        }

        transaction = process(transaction);

        oStream.write(transaction.toXml().getBytes());
        oStream.write(0);
        oStream.flush();

        data = readPacket(iStream);
      }
    }
    catch (IOException e)
    {
    }
    finally
    {
      try
      {
        socket.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  /**
   * Read up to a 0 byte or the end of the stream.
   * 
   * @return the bytes read, or null if there was nothing but white space
   */
  private byte[] readPacket(InputStream iStream) throws IOException
  {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    int in = iStream.read();
    while (in != -1 && in != 0)
    {
      data.write(in);
      in = iStream.read();
    }
    if (data.toString().trim().length() == 0)
    {
      return null;
    }
    return data.toByteArray();
  }
}
