/*
 * Draws a rectangular grid of lines into the target node's shape, once, during initialize.
 * Vertical lines are placed every cellWidth from 0 up to but not including width, and horizontal
 * lines every cellHeight below height; each line spans the full other dimension. An unfilled
 * border rectangle is added when border is true. Every shape copies the three color components,
 * and all additions are grouped under one commit. process is empty, so later changes to the
 * arguments do not redraw the grid.
 */
package org.belnofen.stone.soup.grfxML.plugin.geometry;

import org.belnofen.stone.soup.grfxML.DataColor;
import org.belnofen.stone.soup.grfxML.DataLine;
import org.belnofen.stone.soup.grfxML.DataNode;
import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataRectangle;
import org.belnofen.stone.soup.grfxML.DataShape;
import org.belnofen.stone.soup.grfxML.DataSize;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class Grid extends SimplePlugin {
	public final static int ARG_COLOR = 0;
	public final static int ARG_TARGET = 1;
	public final static int ARG_WIDTH = 2;
	public final static int ARG_HEIGHT = 3;
	public final static int ARG_CELL_WIDTH = 4;
	public final static int ARG_CELL_HEIGHT = 5;
	public final static int ARG_BORDER = 6;

	DataColor color = new DataColor();
	/**
	 * Built in the constructor rather than at the declaration, because DataNode needs the engine.
	 */
	DataNode target;
	DataSize width = new DataSize();
	DataSize height = new DataSize();
	DataSize cellWidth = new DataSize();
	DataSize cellHeight = new DataSize();
	DataState border = new DataState();


	public Grid(GrfxMLEngine engine) {
		super(engine);
		target = new DataNode(engine);
	}

	public void initialize() {
		// Auto-commit is switched off so that every shape added below is committed together by the
		// single commit at the end.
		getEngine().getAPI().setAutoCommit(false);
		try {
			DataShape targetShape = target.getShape();

			// With width 100 and cellWidth 25, this adds lines at x = 0, 25, 50 and 75. No line is
			// drawn at x = 100, so the right edge comes only from the border rectangle. A width of
			// zero or less adds no vertical lines.
			for (int x=0;x<width.getValue();x=x+cellWidth.getValue()) {
				DataLine vline = new DataLine();
				vline.getColor().setValueX(color.getValueX(),this);
				vline.getColor().setValueY(color.getValueY(),this);
				vline.getColor().setValueZ(color.getValueZ(),this);
				DataPoint start = vline.getStart();
				start.setValueX(x,this);
				start.setValueY(0,this);
				DataPoint end = vline.getEnd();
				end.setValueX(x,this);
				end.setValueY(height.getValue(),this);
				targetShape.add(vline,this);
			}

			// The same stepping on the other axis: each line runs from (0, y) to (width, y). With
			// height 60 and cellHeight 20, lines are drawn at y = 0, 20 and 40.
			for (int y=0;y<height.getValue();y=y+cellHeight.getValue()) {
				DataLine hline = new DataLine();
				hline.getColor().setValueX(color.getValueX(),this);
				hline.getColor().setValueY(color.getValueY(),this);
				hline.getColor().setValueZ(color.getValueZ(),this);
				DataPoint start = hline.getStart();
				start.setValueX(0,this);
				start.setValueY(y,this);
				DataPoint end = hline.getEnd();
				end.setValueX(width.getValue(),this);
				end.setValueY(y,this);
				targetShape.add(hline,this);
			}

			if (border.getValue()) {
				DataRectangle rect = new DataRectangle();
				rect.getColor().setValueX(color.getValueX(),this);
				rect.getColor().setValueY(color.getValueY(),this);
				rect.getColor().setValueZ(color.getValueZ(),this);
				// Only the end corner is set, to (width, height); the start keeps the new
				// rectangle's default.
				DataPoint end = rect.getEnd();
				end.setValueX(width.getValue(),this);
				end.setValueY(height.getValue(),this);
				rect.getFilled().setValue(false,this);
				targetShape.add(rect,this);
			}
		} catch (LockException e) {
		}
		// Placed after the catch so the commit still runs when a LockException stops the drawing
		// part way through.
		getEngine().getAPI().commit();
	}

	public void process() {

	}

	public void register(DataLinker linker) {
		color = grfxMLCaster.cast(color,getArg(color,ARG_COLOR,linker));
		target = grfxMLCaster.cast(target,getArg(target,ARG_TARGET,linker));
		width = grfxMLCaster.cast(width,getArg(width,ARG_WIDTH,linker));
		height = grfxMLCaster.cast(height,getArg(height,ARG_HEIGHT,linker));
		cellWidth = grfxMLCaster.cast(cellWidth,getArg(cellWidth,ARG_CELL_WIDTH,linker));
		cellHeight = grfxMLCaster.cast(cellHeight,getArg(cellHeight,ARG_CELL_HEIGHT,linker));
		border = grfxMLCaster.cast(border,getArg(border,ARG_BORDER,linker));
	}

	public void replace(Field oldField, Field newField) {
		color = grfxMLCaster.replace(color,oldField,newField);
		target = grfxMLCaster.replace(target,oldField,newField);
		width = grfxMLCaster.replace(width,oldField,newField);
		height = grfxMLCaster.replace(height,oldField,newField);
		cellWidth = grfxMLCaster.replace(cellWidth,oldField,newField);
		cellHeight = grfxMLCaster.replace(cellHeight,oldField,newField);
		border = grfxMLCaster.replace(border,oldField,newField);
	}

	public void stop() {
	}

}
