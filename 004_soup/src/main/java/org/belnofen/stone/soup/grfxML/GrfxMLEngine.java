package org.belnofen.stone.soup.grfxML;

import java.awt.Cursor;
import java.awt.Dimension;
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
 * <p>
 * Once it has a view and a page, the engine runs frames on its own thread until stopProcessing:
 * each frame runs the page's actions, the behaviours, hit tests and anchors of the BACKGROUND, ROOT
 * and GUI nodes, the plugins, then translates the trees into view space, has the view paint them
 * and tells the controller the cursor the nodes ask for.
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
	 * The time from the start of a frame to the start of the next, in milliseconds, unless the
	 * frame takes longer.
	 */
	private static final int	FRAME_TIME	= 40;

	/**
	 * The view as the parent of the three trees: no move, rotation or scale, the view's size as
	 * its window.
	 */
	private DataTranslation		screen		= new DataTranslation();
	private Thread				frames		= null;
	private volatile boolean	stopped		= false;
	private int					cursorShown	= Cursor.DEFAULT_CURSOR;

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
		startProcessing();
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

			startPlugins();
		}
		showTitle();
		if (controller != null)
		{
			controller.setReady(this);
		}
		startProcessing();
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
	 * Starts the frame thread once there are a view and a page, unless processing was stopped.
	 */
	private synchronized void startProcessing()
	{
		if (frames != null || stopped || view == null || BASE == null)
		{
			return;
		}
		frames = new Thread(new Runnable()
		{
			public void run()
			{
				while (!stopped)
				{
					long start = System.currentTimeMillis();
					try
					{
						processFrame();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					long wait = FRAME_TIME - (System.currentTimeMillis() - start);
					try
					{
						Thread.sleep(wait > 5 ? wait : 5);
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}, "grfxML " + name);
		frames.setDaemon(true);
		frames.start();
	}

	/**
	 * One frame of the page shown. The mouse events the view queued since the last frame are
	 * replayed by the behaviours on copies of the mouse, which still holds the state before them;
	 * they are then applied to the mouse itself, so that its press, release and double click flags
	 * hold from one frame with events to the next.
	 */
	private synchronized void processFrame()
	{
		if (BASE == null || view == null)
		{
			return;
		}
		DataBase base = BASE;
		DataMouse mouse = base.MOUSE;

		mouse.cutEvents();
		int events = mouse.getCutEventsSize();
		if (controller != null)
		{
			mouseOffset = controller.getMouseOffset();
		}
		if (events > 0)
		{
			mouse._cursorMode = Cursor.DEFAULT_CURSOR;
		}
		Dimension size = view.getSize();
		int width = (size.width > 0 ? size.width : base.SETTINGS.frameSize.getValueX());
		int height = (size.height > 0 ? size.height : base.SETTINGS.frameSize.getValueY());
		if (screen.window.getValueX() != width || screen.window.getValueY() != height)
		{
			screen.setWindow(0, 0, width, height);
		}
		screen.translate(null);

		GrfxMLProcessor.resetCounters();
		try
		{
			GrfxMLProcessor.process(base.PROCESS);
		}
		catch (LockException e)
		{
		}
		processNode(base.BACKGROUND, screen);
		processNode(base.ROOT, screen);
		processNode(base.GUI, screen);
		if (BASE != base)
		{
			// An anchor went back to another page.
			return;
		}

		if (events > 0)
		{
			try
			{
				mouse.buttonPressed.setValue(false, this);
				mouse.buttonReleased.setValue(false, this);
				mouse.buttonDoubleClicked.setValue(false, this);
				mouse.button1Pressed.setValue(false, this);
				mouse.button1Released.setValue(false, this);
				mouse.button1DoubleClicked.setValue(false, this);
				mouse.button2Pressed.setValue(false, this);
				mouse.button2Released.setValue(false, this);
				mouse.button2DoubleClicked.setValue(false, this);
			}
			catch (LockException e)
			{
			}
			for (int i = 0; i < events; i++)
			{
				GrfxMLProcessor.processMouseEvent(this, mouse.getCutEvent(i), mouse);
			}
		}
		mouse.translate(screen);

		for (int i = 0; i < started.size(); i++)
		{
			DataPlugin plugin = (DataPlugin) started.elementAt(i);
			// A plugin of an actionPlugin runs on the action's steps.
			if (plugin.parent == null)
			{
				try
				{
					plugin.process();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		base.BACKGROUND.translate(screen);
		base.ROOT.translate(screen);
		base.GUI.translate(screen);
		profile.measure(view.paintPipes(new RenderPipe[] { backgroundPipe, rootPipe, guiPipe }));

		if (controller != null && mouse._cursorMode != cursorShown)
		{
			cursorShown = mouse._cursorMode;
			controller.setCursor(Cursor.getPredefinedCursor(cursorShown));
		}
		base.resetChanged();
		screen.resetChanged();
	}

	/**
	 * Processes the node in its parent's translation, then its children in its own.
	 */
	private void processNode(DataNode node, DataTranslation parentTranslation)
	{
		GrfxMLProcessor.process(this, api, node, parentTranslation);
		DataChildren children = node.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			processNode(children.get(i), node.getTranslation());
		}
	}

	/**
	 * Ends the frame thread and stops the plugins of the page shown.
	 */
	public synchronized void stopProcessing()
	{
		stopped = true;
		if (frames != null)
		{
			frames.interrupt();
			frames = null;
		}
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
