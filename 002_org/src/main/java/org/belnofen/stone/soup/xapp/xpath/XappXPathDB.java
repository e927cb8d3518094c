/*
 * Wraps an XmlPathSearch over an XML tree loaded from a local file or a URL and forwards path
 * lookups to it. A local file is watched once a second; when it changes, fileChanged reparses it,
 * swaps in a new search delegate, rebuilds the root of every sub view and then notifies listeners.
 * Sub views come from getSubXPathDB and search beneath an element chosen by a path. Each one
 * registers with the outer object, both in subPaths and as a listener, and passes each change
 * notification on to its own listeners with the outer object as the argument.
 */
package org.belnofen.stone.soup.xapp.xpath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.file.FileChangeListener;
import org.belnofen.stone.soup.file.FileWatch;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xml.XmlDocument;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlImportProcessor;
import org.belnofen.stone.soup.xml.XmlParseException;
import org.belnofen.stone.soup.xml.XmlParser;
import org.belnofen.stone.soup.xml.helper.XmlPathFunction;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class XappXPathDB
  implements FileChangeListener
{
  /**
   * Listeners are called in the order they were added, and each sub view is one of them.
   */
  private Vector listeners = new Vector();
  /**
   * Every sub view created is kept here, and the shown code never removes one, so each reload
   * rebuilds all of them.
   */
  private Vector subPaths = new Vector();
  private XmlPathSearch delegate;
  private FileWatch fileWatch;

  public XappXPathDB(String filename, XappXPathDBChangeListener listener) throws IOException, XmlParseException
  {
    this(filename);
    addListener(listener);
  }

  public XappXPathDB(String filename) throws IOException, XmlParseException
  {
    if (filename.indexOf(':') >= 2)
    {
      loadXmlFromURL(filename);
    }
    else
    {
      XmlElement root = loadXml(filename);

      delegate = new XmlPathSearch(root);

      fileWatch = new FileWatch(filename, 1000);
      fileWatch.addListener(this);
    }
  }

  private void loadXmlFromURL(String filename) throws XmlParseException, IOException
  {
    XmlParser parser = XmlLoader.getStandardParser();
    parser.addCompiler(new XmlImportProcessor());
    InputStream in = Browser.getInputStream(filename);
    XmlElement root;
    try
    {
      root = parser.parseElement(in);
    }
    finally
    {
      // The stream is closed even when parsing throws.
      in.close();
    }
    delegate = new XmlPathSearch(root);
  }

  private XmlElement loadXml(String filename) throws IOException, XmlParseException
  {
    XmlParser parser = XmlLoader.getStandardParser();
    parser.addCompiler(new XmlImportProcessor());
    // Resolves the name against the working directory before parsing.
    return parser.parseElement(new File(new File(filename).getAbsolutePath()));
  }

  public void addListener(XappXPathDBChangeListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(XappXPathDBChangeListener listener)
  {
    listeners.remove(listener);
  }

  public void notifyListeners()
  {
    for (int i = 0; i < listeners.size(); i++)
    {
      ((XappXPathDBChangeListener)listeners.elementAt(i)).dbChanged(this);
    }
  }

  public XappSubXPathDB getSubXPathDB(String rootPath)
  {
    XappSubXPathDB db = new XappSubXPathDB(this, rootPath);
    return db;
  }

  public void addProcessor(XmlPathFunction processor)
  {
    delegate.addProcessor(processor);
  }

  public boolean equals(Object obj)
  {
    // Apart from identity, equality is decided by the XmlPathSearch delegate.
    return obj == this || delegate.equals(obj);
  }

  public XmlElement findElement(String xpath, XmlElement base)
  {
    return delegate.findElement(xpath, base);
  }

  public XmlElement findElement(String xpath) {
    return delegate.findElement(xpath);
  }

  public XmlDocument findElements(String xpath, XmlElement base)
  {
    return delegate.findElements(xpath, base);
  }

  public XmlDocument findElements(String xpath) {
    return delegate.findElements(xpath);
  }

  public XmlElement getRoot()
  {
    return delegate.getRoot();
  }

  public void fileChanged(File file)
  {
    try
    {
      // The delegate is replaced only after the new file parses. On failure the exception is shown
      // and the previous tree stays in use.
      XmlElement root = loadXml(file.getAbsolutePath());
      delegate = new XmlPathSearch(root);
      // Sub views are refreshed before listeners run, so a listener that queries a sub view sees
      // the new tree.
      for (int i = 0; i < subPaths.size(); i++)
      {
        ((XappSubXPathDB)subPaths.elementAt(i)).reFindRoot();
      }
      notifyListeners();
    }
    catch (Exception e)
    {
      XappRootApplication.displayException(e);
    }
  }

  public class XappSubXPathDB
    implements XappXPathDBChangeListener
  {
    private XmlPathSearch subDelegate;
    private XappXPathDB db;
    private Vector listeners = new Vector();
    private String rootPath;

    /**
     * Private, so sub views come only from getSubXPathDB. setRootPath runs before db is assigned
     * and reads the outer instance's delegate directly.
     */
    private XappSubXPathDB(XappXPathDB db, String rootPath)
    {
      setRootPath(rootPath);
      this.db = db;
      subPaths.addElement(this);
      db.addListener(this);
    }

    public String getRootPath() {
      return rootPath;
    }

    private void setRootPath(String rootPath) {
      this.rootPath = rootPath;
      if ((this.rootPath == null) || (this.rootPath.length() == 0))
      {
        // A null or empty path shares the outer delegate itself, so processors added through this
        // view also apply to the outer search.
        subDelegate = XappXPathDB.this.delegate;
      }
      else
      {
        // The element found at rootPath becomes the root of a separate search. This is redone on
        // every reload because the old element belongs to the replaced tree.
        subDelegate = new XmlPathSearch(XappXPathDB.this.delegate.findElement(this.rootPath));
      }
    }

    private void reFindRoot()
    {
      setRootPath(rootPath);
    }

    public void addListener(XappXPathDBChangeListener listener)
    {
      listeners.add(listener);
    }

    public void removeListener(XappXPathDBChangeListener listener)
    {
      listeners.remove(listener);
    }

    public void notifyListeners()
    {
      for (int i = 0; i < listeners.size(); i++)
      {
        ((XappXPathDBChangeListener)listeners.elementAt(i)).dbChanged(db);
      }
    }

    public void addProcessor(XmlPathFunction processor)
    {
      subDelegate.addProcessor(processor);
    }

    public boolean equals(Object obj)
    {
      return obj == this || subDelegate.equals(obj);
    }

    public XmlElement findElement(String xpath, XmlElement base)
    {
      return subDelegate.findElement(xpath, base);
    }

    public XmlElement findElement(String xpath) {
      return subDelegate.findElement(xpath);
    }

    public XmlDocument findElements(String xpath, XmlElement base)
    {
      return subDelegate.findElements(xpath, base);
    }

    public XmlDocument findElements(String xpath) {
      return subDelegate.findElements(xpath);
    }

    public XmlElement getRoot()
    {
      return subDelegate.getRoot();
    }

    /**
     * Called by the outer object after a reload. It passes the outer object, not this view, to
     * this view's listeners.
     */
    public void dbChanged(XappXPathDB db)
    {
      notifyListeners();
    }
  }
}
