package org.belnofen.stone.soup.grfxML;

import java.awt.Graphics;

/**
 * Draws one node tree of a page (BACKGROUND, ROOT or GUI): every visible node's geometries,
 * parents before their children, so that children lie on top.
 */
public class RenderPipe
{
	private GrfxMLEngine	engine;
	private DataNode		root;

	public RenderPipe(GrfxMLEngine engine, DataNode root)
	{
		this.engine = engine;
		this.root = root;
	}

	/**
	 * @return the number of geometries drawn
	 */
	public int draw(Graphics graphics)
	{
		return draw(graphics, root);
	}

	private int draw(Graphics graphics, DataNode node)
	{
		int count = 0;

		if (!node.getTranslation().visibleView.getValue())
		{
			return count;
		}
		DataShape shape = node.getShape();
		for (int i = 0; i < shape.size(); i++)
		{
			Geometry geometry = shape.get(i).getGeometry(engine);
			if (geometry != null)
			{
				geometry.draw(graphics);
				count++;
			}
		}
		DataChildren children = node.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			count += draw(graphics, children.get(i));
		}
		return count;
	}

	public DataNode getRoot()
	{
		return root;
	}
}
