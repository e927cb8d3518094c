/*
 * Wraps an XmlPathSearch over an XML document loaded either from a local file or, when the name
 * has a colon at index two or later, through Browser as a URL. For local files a FileWatch reports
 * changes to fileChanged. fileChanged reloads the document, rebuilds the search delegate,
 * re-resolves the root of every sub-database created so far, and then notifies listeners.
 * Sub-databases from getSubXPathDB run the same queries scoped to one element and register as
 * listeners on the parent. They pass each parent change on to their own listeners, with the parent
 * as the argument.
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
   * Replaced as a whole on each reload, so elements obtained from getRoot or find calls before a
   * reload still belong to the old tree.
   */
  private XmlPathSearch delegate;
  private FileWatch fileWatch;
	/**
	 * Plain Vector of change listeners; adding the same listener twice keeps both entries, and
	 * each entry is notified.
	 */
	private Vector listeners = new Vector();
	/**
	 * Every sub-database created is added here and none are removed, so all of them are re-rooted
	 * on every reload.
	 */
	private Vector subPaths = new Vector();
	
	/**
	 * Query view rooted at one element of the parent document. A null or empty root path shares
	 * the parent delegate. Otherwise the root path is resolved against the parent, and a separate
	 * XmlPathSearch is built over the result.
	 */
	public class XappSubXPathDB
	  implements XappXPathDBChangeListener
	{
		private String        rootPath;
		private XmlPathSearch subDelegate;
		private XappXPathDB   db;
		private Vector        listeners = new Vector();
		
  	/**
  	 * Registering in subPaths and as a parent listener means a reload first re-roots this view and
  	 * then relays dbChanged.
  	 */
  	private XappSubXPathDB(XappXPathDB parentDb, String rootPath)
		{
		  setRootPath(rootPath);
		  db = parentDb;
		  subPaths.addElement(this);
		  parentDb.addListener(this);
		}

    public String getRootPath()
		{
		  return rootPath;
		}
		
    /**
     * In the shared-delegate case, processors added to the parent apply to sub queries, and
     * addProcessor on this view also changes the parent.
     */
    private void setRootPath(String rootPath)
		{
		  this.rootPath = rootPath;
			if ((this.rootPath == null) || (this.rootPath.length() == 0))
			  subDelegate = XappXPathDB.this.delegate;
			else
		    subDelegate = new XmlPathSearch(delegate.findElement(this.rootPath));
		}
		
		/**
		 * Called by fileChanged after the parent delegate is replaced, so the root path is looked
		 * up again in the new tree and no element from the old one is kept.
		 */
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
  
  	/**
  	 * Each listener receives the parent database, not this sub view.
  	 */
  	public void notifyListeners()
  	{
  		for (int loop=0; loop < listeners.size(); loop++)
  		{
        ((XappXPathDBChangeListener)listeners.elementAt(loop)).dbChanged(db);
  	  }
  	}
		
    public void addProcessor(XmlPathFunction function)
    {
      subDelegate.addProcessor(function);
    }

    public boolean equals(Object obj)
    {
      return obj == this || subDelegate.equals(obj);
    }

    public XmlElement findElement(String query, XmlElement node)
    {
      return subDelegate.findElement(query, node);
    }

    public XmlElement findElement(String query)
    {
      return subDelegate.findElement(query);
    }

    public XmlDocument findElements(String query, XmlElement node)
    {
      return subDelegate.findElements(query, node);
    }

    public XmlDocument findElements(String query)
    {
      return subDelegate.findElements(query);
    }

    public XmlElement getRoot()
    {
      return subDelegate.getRoot();
    }

		// XappXPathDBChangeListener:
    public void dbChanged(XappXPathDB xPathDB)
		{
		  notifyListeners();
		}
	}
	
  public XappXPathDB(String xmlFileName, XappXPathDBChangeListener listener)
    throws IOException, XmlParseException
  {
	  this(xmlFileName);
		addListener(listener);
	}
	
  public XappXPathDB(String xmlFileName)
    throws IOException, XmlParseException
  {
    // A colon at index 2 or later is taken as the URL scheme separator. A Windows drive path such
    // as C:\data.xml has its colon at index 1, so it falls through to file loading.
    if (xmlFileName.indexOf(':') >= 2) // To allow for use in windows
    {
			// Returning here skips the FileWatch setup, so URL-loaded documents get no automatic
			// reload and fileWatch stays null.
			loadXmlFromURL(xmlFileName);
			return;
    }
		
    XmlElement root = loadXml(xmlFileName);

    delegate = new XmlPathSearch(root);
    fileWatch = new FileWatch(xmlFileName, 1000);
    fileWatch.addListener(this);
  }
	
  private void loadXmlFromURL(String xmlFileName)
    throws XmlParseException, IOException
  {
    XmlParser     parser;
    XmlElement    root;

    parser = XmlLoader.getStandardParser();
    // Import processing is added to the standard parser, the same setup that loadXml uses.
    parser.addCompiler(new XmlImportProcessor());
    
    InputStream in = Browser.getInputStream(xmlFileName);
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
	
  private XmlElement loadXml(String xmlFileName)
    throws IOException, XmlParseException
  {
    XmlParser     parser;

    parser = XmlLoader.getStandardParser();
    parser.addCompiler(new XmlImportProcessor());
    
    // The name is made absolute before parsing, so a relative name resolves against the working
    // directory.
    return parser.parseElement(new File(new File(xmlFileName).getAbsolutePath()));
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
		for (int loop=0; loop < listeners.size(); loop++)
		{
      ((XappXPathDBChangeListener)listeners.elementAt(loop)).dbChanged(this);
	  }
	}
	
	public XappSubXPathDB getSubXPathDB(String rootPath)
	{
	  return new XappSubXPathDB(this, rootPath);
	}
	
  public void addProcessor(XmlPathFunction function)
  {
    delegate.addProcessor(function);
  }

  public boolean equals(Object obj)
  {
    return obj == this || delegate.equals(obj);
  }

  public XmlElement findElement(String query, XmlElement node)
  {
    return delegate.findElement(query, node);
  }

  public XmlElement findElement(String query)
  {
    return delegate.findElement(query);
  }

  public XmlDocument findElements(String query, XmlElement node)
  {
    return delegate.findElements(query, node);
  }

  public XmlDocument findElements(String query)
  {
    return delegate.findElements(query);
  }

  public XmlElement getRoot()
  {
    return delegate.getRoot();
  }

  public void fileChanged(File file)
  {
    try
    {
      // Parsing finishes before delegate is assigned, so a failed reload leaves the previous
      // document in place and skips re-rooting and notification.
      delegate = new XmlPathSearch(loadXml(file.getAbsolutePath()));
			// Sub views are re-rooted before any listener is told, so listeners that query a sub
			// view see the new tree.
			for (int loop=0; loop < subPaths.size(); loop++)
			{
			  ((XappSubXPathDB)subPaths.elementAt(loop)).reFindRoot();
			}
			notifyListeners();
    }
    catch (Exception e)
    {
      // Any failure, including a parse error, goes to displayException and is not rethrown.
      XappRootApplication.displayException(e);
    }
  }
}
