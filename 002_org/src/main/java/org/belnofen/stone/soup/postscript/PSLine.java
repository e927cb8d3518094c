package org.belnofen.stone.soup.postscript;

/**
 * A single stroked straight line, with its end points scaled by the stream factor.
 */
public class PSLine extends PSObject {
	//
	// Coordinates
	//
	private int startX = 0;

	private int startY = 0;

	private int endX = 0;

	private int endY = 0;

	/**
	 * Create a line with the specified coordinates.
	 * 
	 * @param sX
	 * @param sY
	 * @param eX
	 * @param eY
	 */
	public PSLine(int sX, int sY, int eX, int eY) {
		super();
		this.startX = sX;
		this.startY = sY;
		this.endX = eX;
		this.endY = eY;
	}

	/**
	 * @see org.belnofen.stone.soup.postscript.PSObject#buildStream(java.lang.StringBuffer, float)
	 */
	public void buildStream(StringBuffer buffer, float factor) {
		// Moves to the start point, then adds a segment to the end point.
		buffer.append("" + intToFloat(startX, factor) + " " + intToFloat(startY, factor));
		buffer.append(" m");
		buffer.append("\r\n");
		buffer.append("" + intToFloat(endX, factor));
		buffer.append(" " + intToFloat(endY, factor));
		buffer.append(" l");
		buffer.append("\r\n");
		// "S" strokes the path without closing it, so only the one segment is drawn.
		buffer.append("S");
		buffer.append("\r\n");
	}

	/**
	 * Gets the endX.
	 * 
	 * @return The endX to return
	 */
	public int getEndX() {
		return endX;
	}

	/**
	 * Gets the endY.
	 * 
	 * @return The endY to return
	 */
	public int getEndY() {
		return endY;
	}

	/**
	 * Gets the startX.
	 * 
	 * @return The startX to return
	 */
	public int getStartX() {
		return startX;
	}

	/**
	 * Gets the startY.
	 * 
	 * @return The startY to return
	 */
	public int getStartY() {
		return startY;
	}

	/**
	 * Sets the endX.
	 * 
	 * @param endX
	 *            The endX to set
	 */
	public void setEndX(int endX) {
		this.endX = endX;
	}

	/**
	 * Sets the endY.
	 * 
	 * @param endY
	 *            The endY to set
	 */
	public void setEndY(int endY) {
		this.endY = endY;
	}

	/**
	 * Sets the startX.
	 * 
	 * @param startX
	 *            The startX to set
	 */
	public void setStartX(int startX) {
		this.startX = startX;
	}

	/**
	 * Sets the startY.
	 * 
	 * @param startY
	 *            The startY to set
	 */
	public void setStartY(int startY) {
		this.startY = startY;
	}
}
