package org.belnofen.stone.soup.postscript;

/**
 * A visual representation of a PostScript rectangle.
 * 
 * 
 */
public class PSRectangle extends PSObject {
    /**
     * When true, the rectangle is filled with the current fill colour set by a PSFillColor and
     * also stroked. When false, only the outline is stroked with the current stroke colour.
     */
    private boolean filled = false;

    private int startX = 0;

    private int startY = 0;

    private int width = 0;

    private int height = 0;

    /**
	 * Constructor.
	 * 
	 * @param startX
	 *            int The start X coordinate.
	 * @param startY
	 *            int The start Y coordinate.
	 * @param width
	 *            int The width.
	 * @param height
	 *            int The height.
	 * @param filled
	 *            boolean Flag indicating if the rectangle is filled or not. If
	 *            set to true the rectangle will be filled with the fill color.
	 */
    public PSRectangle(int startX, int startY, int width, int height, boolean filled) {
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        this.filled = filled;
    }

    /**
	 * Build the stream contents.
	 * 
	 * @param stream
	 *            StringBuffer that receives the component.
	 * @param uom
	 *            float The unit of measure conversation factor.
	 */
    public void buildStream(StringBuffer stream, float uom) {
        // re takes the corner, width and height, and all four are scaled by uom. For example, 10
        // 20 100 50 at uom 0.5 gives "5.0 10.0 50.0 25.0 re". Negative sizes are passed through
        // unchanged.
        stream.append("" + intToFloat(startX, uom));
        stream.append(" " + intToFloat(startY, uom));
        stream.append(" " + intToFloat(width, uom));
        stream.append(" " + intToFloat(height, uom));
        stream.append(" re");
        stream.append("\r\n");

        // The rectangle path is closed by the paint operator itself, so no separate close is
        // written.
        if (filled) {
            stream.append("b");
            stream.append("\r\n");
        } else {
            stream.append("s");
            stream.append("\r\n");
        }
    }

    /**
	 * Return the height.
	 * 
	 * @return int The height.
	 */
    public int getHeight() {
        return height;
    }

    /**
	 * Return the start X coordinate.
	 * 
	 * @return int The start X coordinate.
	 */
    public int getStartX() {
        return startX;
    }

    /**
	 * Return the start Y coordinate.
	 * 
	 * @return int The start Y coordinate.
	 */
    public int getStartY() {
        return startY;
    }

    /**
	 * Return the width.
	 * 
	 * @return int The width.
	 */
    public int getWidth() {
        return width;
    }

    /**
	 * Return the filled flag.
	 * 
	 * @return boolean Flag indicating if the rectangle is filled or not. If set
	 *         to true the rectangle will be filled with the fill color.
	 */
    public boolean isFilled() {
        return filled;
    }

    /**
	 * Set the filled flag.
	 * 
	 * @param filled
	 *            boolean Flag indicating if the rectangle is filled or not. If
	 *            set to true the rectangle will be filled with the fill color.
	 */
    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    /**
	 * Set the height.
	 * 
	 * @param height
	 *            int The height.
	 */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
	 * Set the start X coordinate.
	 * 
	 * @param startX
	 *            int The start X coordinate.
	 */
    public void setStartX(int startX) {
        this.startX = startX;
    }

    /**
	 * Set the start Y coordinate.
	 * 
	 * @param startY
	 *            int The start Y coordinate.
	 */
    public void setStartY(int startY) {
        this.startY = startY;
    }

    /**
	 * Set the width.
	 * 
	 * @param width
	 *            int The width.
	 */
    public void setWidth(int width) {
        this.width = width;
    }
}
