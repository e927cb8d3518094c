package org.belnofen.stone.soup.authentication.client;

import java.io.IOException;

/**
 * Thrown when a user may not do what was asked. It is an IOException, so that routers and
 * stream handlers that declare IOException pass it on.
 */
public class AuthenticationException extends IOException
{
  public AuthenticationException(String message)
  {
    super(message);
  }
}
