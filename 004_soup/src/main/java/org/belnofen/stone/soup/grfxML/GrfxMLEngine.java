package org.belnofen.stone.soup.grfxML;

import java.awt.Point;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParseException;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

/**
 * Holds the page shown: loads a grfxML document into BASE, builds the nodes that are copies of
 * prototypes, registers every field with a DataLinker so that references resolve, and starts the
 * page's plugins. Earlier pages are kept for back. The engine reports to its controller; anchors,
 * plugins and the hosting component reach it through getAPI().
 */
public class GrfxMLEngine
{
	/**
	 * When set, the model classes print themselves as grfxML in toString.
	 */
	public static boolean		DEBUG		= false;

	public DataBase				BASE		= null;
	public String				currentPage	= null;
	public Point				mouseOffset	= new Point(0, 0);
	public GrfxMLView			view;

	private GrfxMLController	controller;
	private String				name;
	private APInterface			api;
	private GrfxMLProfile		profile		= new GrfxMLProfile();

	private RenderPipe			backgroundPipe;
	private RenderPipe			rootPipe;
	private RenderPipe			guiPipe;

	/**
	 * Every plugin of the page, and those of them initialized so far.
	 */
	private Vector				plugins		= new Vector();
	private Vector				started		= new Vector();

	/**
	 * Earlier pages, the last one on top.
	 */
	private Vector				history		= new Vector();

	/**
	 * @param view the view to draw on, or null to set one later with setView
	 * @param page a page to load at once, or null
	 */
	public GrfxMLEngine(GrfxMLController controller, String name, GrfxMLView view, String page)
	{
		this.controller = controller;
		this.name = name;
		this.view = view;
		api = new APInterface(this);
		if (page != null)
		{
			loadPage(page);
		}
	}

	/**
	 * Goes back to the page shown before the current one, if there is one.
	 */
	public synchronized void back()
	{
		if (history.size() == 0)
		{
			return;
		}
		GrfxMLPageHolder page = (GrfxMLPageHolder) history.lastElement();
		history.removeElementAt(history.size() - 1);

		stopPlugins();
		BASE = page.BASE;
		currentPage = page.url;
		backgroundPipe = page.backgroundPipe;
		rootPipe = page.rootPipe;
		guiPipe = page.guiPipe;
		plugins = page.plugins;
		started = new Vector();
		startPlugins();
		showTitle();
	}

	/**
	 * Builds the node tag given as grfxML source and clones it under id, so that its named fields
	 * are named id + "." + their name in the source.
	 *
	 * @return the node, or null if the source does not read
	 */
	DataNode buildNode(String source, String id, DataNode parent)
	{
		try
		{
			XmlElement element = XmlLoader.getStandardParser().parseElement(source);
			DataNode node = new DataNode(this, parent);
			node.buildFromgrfxML(element);
			DataNode clone = node.getClone(id);
			clone.setId(id, this);
			return clone;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A clone of the prototype of that name in PROTOTYPES, under the given id; its named fields are
	 * named id + "." + their name in the prototype.
	 *
	 * @return the clone, or null if there is no such prototype
	 */
	DataNode buildPrototype(String prototype, String id)
	{
		Field found = BASE.PROTOTYPES.findId(prototype);
		if (!(found instanceof DataNode))
		{
			return null;
		}
		DataNode clone = ((DataNode) found).getClone(id);
		try
		{
			clone.setId(id, this);
		}
		catch (LockException e)
		{
		}
		return clone;
	}

	/**
	 * Replaces each node below node that names a prototype with a clone of it, changed by the
	 * node's own child tags. A prototype that is not found gives warning 4 and the node stays as
	 * it was read.
	 */
	private void buildPrototypes(DataNode node)
	{
		DataChildren children = node.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			DataNode child = children.get(i);
			if (child._prototype != null)
			{
				DataNode built = buildPrototype(child._prototype, child.getId());
				if (built == null)
				{
					GrfxMLException.warning(4, new Object[] { child._prototype, child.getId() });
				}
				else
				{
					built.copyFromgrfxML(child._prototypeElement);
					try
					{
						children.set(built, i, this);
					}
					catch (LockException e)
					{
					}
					child = built;
				}
				child._prototype = null;
				child._prototypeElement = null;
			}
			buildPrototypes(child);
		}
	}

	/**
	 * Links the page again after changes to its tree (see link).
	 */
	public synchronized void commit()
	{
		if (BASE == null)
		{
			return;
		}
		link();
		startPlugins();
	}

	public APInterface getAPI()
	{
		return api;
	}

	public GrfxMLController getController()
	{
		return controller;
	}

	public GrfxMLProfile getProfile()
	{
		return profile;
	}

	/**
	 * Registers every field of the page with a new DataLinker and resolves the references. Of the
	 * fields that share a name, the first that is not a reference (or else the first) is the
	 * field itself; the others of its class are taken as references to it, and the DataLinker
	 * puts it in their place. Every named field then goes in BASE._DATA, where getAPI().getField
	 * finds it, and every plugin in the plugin list.
	 */
	private void link()
	{
		DataLinker linker = new DataLinker();
		BASE.register(linker);

		Hashtable masters = new Hashtable();
		for (int i = 0; i < linker.size(); i++)
		{
			Field field = linker._get(i);
			if (NameHelper.isSystemName(field.getId()))
			{
				continue;
			}
			Field master = (Field) masters.get(field.getId());
			if (master == null || (master.isReference && !field.isReference && master.getClass() == field.getClass()))
			{
				masters.put(field.getId(), field);
			}
		}
		for (int i = 0; i < linker.size(); i++)
		{
			Field field = linker._get(i);
			Field master = (Field) masters.get(field.getId());
			if (master != null)
			{
				field.isReference = (field != master && field.getClass() == master.getClass());
			}
		}
		linker.link();

		DataStore named = new DataStore(this);
		named.setHashed(true);
		Vector found = new Vector();
		for (int i = 0; i < linker.size(); i++)
		{
			Field field = linker._get(i);
			if (field instanceof DataPlugin && !found.contains(field))
			{
				found.addElement(field);
			}
			if (masters.get(field.getId()) == field && named.findId(field.getId()) == null)
			{
				try
				{
					named.add(field, this);
				}
				catch (LockException e)
				{
				}
			}
		}
		BASE._DATA = named;
		plugins = found;
	}

	/**
	 * Reads the page at a path or URL (a relative one is taken from the current page) and shows
	 * it. A page that cannot be read is reported to the controller, and the current page stays.
	 */
	public void loadPage(String url)
	{
		setWaiting(true);
		try
		{
			String address = resolve(url);
			XmlElement root;
			if (address.indexOf("://") > -1 || address.startsWith("file:"))
			{
				InputStream stream = new URL(address).openStream();
				try
				{
					root = XmlLoader.getStandardParser().parseDocument(stream);
				}
				finally
				{
					stream.close();
				}
			}
			else
			{
				root = XmlLoader.getStandardParser().parseDocument(new File(address));
			}
			showPage(root, address);
		}
		catch (Exception e)
		{
			showLoadError(e, url);
		}
		setWaiting(false);
	}

	/**
	 * Reads a page from the stream and shows it under the name title.
	 */
	public void loadPage(InputStream stream, String title)
	{
		setWaiting(true);
		try
		{
			showPage(XmlLoader.getStandardParser().parseDocument(stream), title);
		}
		catch (XmlParseException e)
		{
			showLoadError(e, title);
		}
		setWaiting(false);
	}

	/**
	 * An address relative to the current page: a URL against the page's URL, a path against the
	 * page's folder.
	 */
	String resolve(String url) throws Exception
	{
		if (currentPage == null || url.indexOf("://") > -1 || url.startsWith("file:") || new File(url).isAbsolute())
		{
			return url;
		}
		if (currentPage.indexOf("://") > -1 || currentPage.startsWith("file:"))
		{
			return new URL(new URL(currentPage), url).toString();
		}
		File folder = new File(currentPage).getAbsoluteFile().getParentFile();
		return new File(folder, url).getPath();
	}

	private void setWaiting(boolean wait)
	{
		if (controller != null)
		{
			controller.setWaiting(wait);
		}
	}

	public void setView(GrfxMLView view)
	{
		this.view = view;
	}

	private void showLoadError(Exception e, Object source)
	{
		if (controller != null)
		{
			controller.showLoadError(e, source);
		}
		else
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the page from its root tag (grfxML), then swaps it in: the page shown so far goes on
	 * the history unless the same page is being reloaded.
	 */
	private void showPage(XmlElement root, String url)
	{
		if (!root.getName().equals("grfxML"))
		{
			GrfxMLException.warning(1, new Object[] { root.getName(), "document", "" + root.getStartLineNo() });
		}
		DataBase base = new DataBase(this);
		base.buildFromgrfxML(root);

		synchronized (this)
		{
			stopPlugins();
			if (BASE != null && currentPage != null && !currentPage.equals(url))
			{
				history.addElement(new GrfxMLPageHolder(currentPage, BASE, backgroundPipe, rootPipe, guiPipe, plugins, new Vector()));
			}
			BASE = base;
			currentPage = url;

			buildPrototypes(BASE.BACKGROUND);
			buildPrototypes(BASE.ROOT);
			buildPrototypes(BASE.GUI);
			link();

			backgroundPipe = new RenderPipe(this, BASE.BACKGROUND);
			rootPipe = new RenderPipe(this, BASE.ROOT);
			guiPipe = new RenderPipe(this, BASE.GUI);

			started = new Vector();
			startPlugins();
		}
		showTitle();
		if (controller != null)
		{
			controller.setReady(this);
		}
	}

	private void showTitle()
	{
		if (controller != null && BASE.INFO.title.getValue().length() > 0)
		{
			controller.setTitle(BASE.INFO.title.getValue());
		}
	}

	/**
	 * Initializes each plugin of the page not yet initialized.
	 */
	private void startPlugins()
	{
		for (int i = 0; i < plugins.size(); i++)
		{
			DataPlugin plugin = (DataPlugin) plugins.elementAt(i);
			if (!started.contains(plugin))
			{
				started.addElement(plugin);
				try
				{
					plugin.initialize();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops the plugins of the page shown.
	 */
	public synchronized void stopProcessing()
	{
		stopPlugins();
	}

	private void stopPlugins()
	{
		for (int i = 0; i < started.size(); i++)
		{
			try
			{
				((DataPlugin) started.elementAt(i)).stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		started = new Vector();
	}

	/**
	 * Writes the page shown as grfxML.
	 */
	public String togrfxML()
	{
		return BASE.togrfxML("grfxML");
	}
}
