package org.belnofen.stone.soup.server.http;

import java.io.IOException;
import java.io.InputStream;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * An interface that will be used to process uploads on Http Post servers
 */
public interface HttpPostStreamHandler
{
  public long handlePostStream(XmlElement requestElement, XmlElement headerElement, InputStream inputStream)
    throws IOException;
}
