package org.belnofen.stone.soup.authentication.server;

/**
 * A user, as a bean that travels through the bean server.
 */
public class User
{
  private String name;

  public User()
  {
  }

  public User(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }
}
