/*
 * Defines the callback that consumes an uploaded request body. It receives the parsed request
 * header, the stream header and the raw input stream, and returns a byte count. It may throw
 * IOException or AuthenticationException; FileServer's version returns the length of the file it
 * wrote.
 */
package org.belnofen.stone.soup.server.http;

import java.io.IOException;
import java.io.InputStream;

import org.belnofen.stone.soup.authentication.client.AuthenticationException;
import org.belnofen.stone.soup.xml.XmlElement;

public interface HttpPostStreamHandler 
  {
  public long handlePostStream(XmlElement requestHeader,XmlElement streamHeader,InputStream stream)throws IOException,AuthenticationException;
  }
