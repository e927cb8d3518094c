/*
 * Builds a grid of image tiles once, in initialize, and adds them to a target node; process does
 * nothing afterwards. map lists field names in row order, width and height give the grid size in
 * cells, and cellWidth and cellHeight give the size of one cell. Each named DataImage is cloned,
 * placed at its cell's offset and added to the target's shape. The engine API is committed once,
 * after the whole grid is built.
 */
package org.belnofen.stone.soup.grfxML.plugin.widget;

import org.belnofen.stone.soup.grfxML.DataImage;
import org.belnofen.stone.soup.grfxML.DataNode;
import org.belnofen.stone.soup.grfxML.DataSize;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.GeometryImage;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class ImageGridMapping extends SimplePlugin
	{
	public static final int ARG_MAP = 0;
	public static final int ARG_WIDTH = 1;
	public static final int ARG_HEIGHT = 2;
	public static final int ARG_CELL_WIDTH = 3;
	public static final int ARG_CELL_HEIGHT = 4;
	public static final int ARG_TARGET = 5;
	DataText map = new DataText();
	DataSize width = new DataSize();
	DataSize height = new DataSize();
	DataSize cellWidth = new DataSize();
	DataSize cellHeight = new DataSize();
	DataNode target;

	public ImageGridMapping(GrfxMLEngine engine)
		{
		super(engine);
		// Created here so that a node exists before register, which may replace it with the node
		// given as argument 5.
		target = new DataNode(engine);
		}

	public void initialize()
		{
		try
			{
			int cw = cellWidth.getValue();
			int ch = cellHeight.getValue();
			for (int x = 0; x < width.getValue(); x++)
				{
				for (int y = 0; y < height.getValue(); y++)
					{
					// Row-major lookup: with width 4, the cell at x 1, y 2 reads entry 1 + 2 * 4 =
					// 9.
					String val = map.get(x + y * width.getValue()).getValue();
					// A null name ends only the inner loop. The rest of that column is skipped,
					// and the next x starts again at y 0.
					if (val == null)
						break;
					Field f = getEngine().getAPI().getField(val);
					if (f != null && f instanceof DataImage)
						{
						System.out.println("X:" + x + " Y:" + y + " Add:" + val);
						DataImage i = (DataImage) ((DataImage) f).getClone();
						i.translate(target.getTranslation());
						((GeometryImage) i.getGeometry(getEngine())).setImage(((GeometryImage) ((DataImage) f).getGeometry(getEngine())).getImage());
						// Places each tile at its cell corner, e.g. x 2 with a cell width of 16
						// gives 32.
						i.getOffset().setValueX(x * cw, this);
						i.getOffset().setValueY(y * ch, this);
						target.getShape().add(i, this);
						}
					}
				}
			getEngine().getAPI().commit();
			}
		catch (LockException e)
			{ // Ignore
			}
		}

	public void process()
		{
		}

	public void register(DataLinker dd)
		{
		map = grfxMLCaster.cast(map, getArg(map, ARG_MAP, dd));
		width = grfxMLCaster.cast(width, getArg(width, ARG_WIDTH, dd));
		height = grfxMLCaster.cast(height, getArg(height, ARG_HEIGHT, dd));
		cellWidth = grfxMLCaster.cast(cellWidth, getArg(cellWidth, ARG_CELL_WIDTH, dd));
		cellHeight = grfxMLCaster.cast(cellHeight, getArg(cellHeight, ARG_CELL_HEIGHT, dd));
		target = grfxMLCaster.cast(target, getArg(target, ARG_TARGET, dd));
		}

	public void replace(Field was, Field is)
		{
		map = grfxMLCaster.replace(map, was, is);
		width = grfxMLCaster.replace(width, was, is);
		height = grfxMLCaster.replace(height, was, is);
		cellWidth = grfxMLCaster.replace(cellWidth, was, is);
		cellHeight = grfxMLCaster.replace(cellHeight, was, is);
		target = grfxMLCaster.replace(target, was, is);
		}

	public void stop()
		{
		}
	}
