package org.belnofen.stone.soup.grfxML;

import java.io.InputStream;

import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

/**
 * What anchors, plugins and the hosting component may ask of an engine: load pages, reach the
 * page's fields, mouse and profile, and change the node tree. A change made through remove or
 * buildPrototype is linked into the page at once, unless auto commit is off; then commit links
 * all changes made since.
 */
public class APInterface
{
	private GrfxMLEngine	engine;
	private boolean			autoCommit	= true;

	public APInterface(GrfxMLEngine engine)
	{
		this.engine = engine;
	}

	public void back()
	{
		engine.back();
	}

	/**
	 * Builds a clone of the prototype of that name into target, under the given id; its named
	 * fields are named id + "." + their name in the prototype.
	 *
	 * @return the new node, or null (with warning 4) if there is no such prototype
	 */
	public DataNode buildPrototype(String prototype, String id, DataChildren target)
	{
		DataNode node = engine.buildPrototype(prototype, id);
		if (node == null)
		{
			GrfxMLException.warning(4, new Object[] { prototype, id });
			return null;
		}
		if (!add(node, target))
		{
			return null;
		}
		return node;
	}

	/**
	 * As buildPrototype(prototype, id, target), placing the node at x, y. With isSource set,
	 * prototype is not a name but the grfxML of the node itself.
	 */
	public DataNode buildPrototype(String prototype, String id, int x, int y, DataChildren target, boolean isSource)
	{
		DataNode node;
		if (isSource)
		{
			node = engine.buildNode(prototype, id, target.getParent());
		}
		else
		{
			node = engine.buildPrototype(prototype, id);
		}
		if (node == null)
		{
			GrfxMLException.warning(4, new Object[] { (isSource ? "(source)" : prototype), id });
			return null;
		}
		try
		{
			node.getTranslation().getPosition().setValueX(x, this);
			node.getTranslation().getPosition().setValueY(y, this);
		}
		catch (LockException e)
		{
		}
		if (!add(node, target))
		{
			return null;
		}
		return node;
	}

	private boolean add(DataNode node, DataChildren target)
	{
		try
		{
			target.add(node, this);
		}
		catch (LockException e)
		{
			return false;
		}
		if (autoCommit)
		{
			commit();
		}
		return true;
	}

	/**
	 * Links the changes made to the page: references resolve, new named fields can be found by
	 * getField, and new plugins are initialized.
	 */
	public void commit()
	{
		engine.commit();
	}

	public DataBase getBase()
	{
		return engine.BASE;
	}

	/**
	 * @return the field of the page with that id, or null
	 */
	public Field getField(String id)
	{
		DataStore store = getStore();
		if (store == null)
		{
			return null;
		}
		return store.findId(id);
	}

	public DataMouse getMouse()
	{
		return engine.BASE.MOUSE;
	}

	public GrfxMLProfile getProfile()
	{
		return engine.getProfile();
	}

	/**
	 * @return every named field of the page, or null before a page is loaded
	 */
	public DataStore getStore()
	{
		if (engine.BASE == null)
		{
			return null;
		}
		return engine.BASE._DATA;
	}

	/**
	 * Loads the page at a path or URL on a loader thread; a relative address is taken from the
	 * current page.
	 */
	public void load(String url)
	{
		GrfxMLLoader.load(engine, url);
	}

	public void load(DataString url)
	{
		GrfxMLLoader.load(engine, url);
	}

	/**
	 * Loads the page read from the stream, named title.
	 */
	public void load(InputStream stream, String title)
	{
		engine.loadPage(stream, title);
	}

	public void reload()
	{
		if (engine.currentPage != null)
		{
			GrfxMLLoader.load(engine, engine.currentPage);
		}
	}

	public void remove(DataNode node, DataChildren from)
	{
		try
		{
			from.remove(node, this);
		}
		catch (LockException e)
		{
		}
		if (autoCommit)
		{
			commit();
		}
	}

	public void sendCommand(String command)
	{
		if (engine.getController() != null)
		{
			engine.getController().sendCommand(command);
		}
	}

	public void setAutoCommit(boolean autoCommit)
	{
		this.autoCommit = autoCommit;
	}

	public void showWebPage(String url)
	{
		if (engine.getController() != null)
		{
			engine.getController().showWebPage(url);
		}
	}
}
