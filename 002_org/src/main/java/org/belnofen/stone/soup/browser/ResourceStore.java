package org.belnofen.stone.soup.browser;

/**
 * A store of resources by key (usually the URL they came from), which the Browser can keep.
 */
public interface ResourceStore
{
  public Object retrieve(String key);

  public void store(String key, Object resource);
}
