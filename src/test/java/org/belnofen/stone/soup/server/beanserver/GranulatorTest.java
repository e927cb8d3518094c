package org.belnofen.stone.soup.server.beanserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.belnofen.stone.soup.xbeans.Combiner;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.junit.Test;

/**
 * A bean written by the Granulator and sent as XML is rebuilt by the Combiner with the same
 * values, strings and string arrays included.
 */
public class GranulatorTest
{
  public static class Hook
  {
    private String repository;
    private String[] arguments;
    private long revision;
    private boolean ok;

    public String getRepository()
    {
      return repository;
    }

    public void setRepository(String repository)
    {
      this.repository = repository;
    }

    public String[] getArguments()
    {
      return arguments;
    }

    public void setArguments(String[] arguments)
    {
      this.arguments = arguments;
    }

    public long getRevision()
    {
      return revision;
    }

    public void setRevision(long revision)
    {
      this.revision = revision;
    }

    public boolean getOk()
    {
      return ok;
    }

    public void setOk(boolean ok)
    {
      this.ok = ok;
    }
  }

  @Test
  public void beanSurvivesTheTrip() throws Exception
  {
    Hook hook = new Hook();
    hook.setRepository("svn & co");
    hook.setArguments(new String[] { "/var/svn", "42" });
    hook.setRevision(42);
    hook.setOk(true);

    XmlElement xml = XmlLoader.getStandardParser().parseDocument(Granulator.granulate(hook).toXml());
    Hook copy = (Hook) Combiner.combine(xml);

    assertEquals("svn & co", copy.getRepository());
    assertArrayEquals(new String[] { "/var/svn", "42" }, copy.getArguments());
    assertEquals(42, copy.getRevision());
    assertEquals(true, copy.getOk());
  }

  @Test
  public void anExceptionSentAsTheBeanIsThrown() throws Exception
  {
    XmlElement xml = XmlLoader.getStandardParser().parseDocument(Granulator.granulate(new IllegalStateException("refused")).toXml());
    try
    {
      Combiner.combine(xml);
      fail("the exception is thrown, not returned as null");
    }
    catch (IllegalStateException e)
    {
    }
  }
}
