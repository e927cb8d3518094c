package org.belnofen.stone.soup.postscript;

/**
 * A visual representation of a PostScript object.
 * 
 * 
 */
public class PSDashStyle extends PSObject {
    /**
     * Both lengths are unscaled. A value below 1 in either one makes the style solid.
     */
    private int lengthA = 0;

    private int lengthB = 0;

    /**
	 * Constructor.
	 */
    public PSDashStyle() {
    }

    /**
	 * Constructor.
	 * 
	 * @param lengthA
	 *            int A length.
	 * @param lengthB
	 *            int B length.
	 */
    public PSDashStyle(int lengthA, int lengthB) {
        this.lengthA = lengthA;

        this.lengthB = lengthB;
    }

    /**
	 * Build the stream contents. If the lengthA or lengthB is less than 1, just
	 * use solid lines.
	 * 
	 * @param stream
	 *            StringBuffer that receives the component.
	 * @param uom
	 *            float The unit of measure conversation factor.
	 */
    public void buildStream(StringBuffer stream, float uom) {
        // "[] 0 d" is an empty dash array, which draws a solid line.
        if (lengthA < 1 || lengthB < 1) {
            stream.append("[] 0 d");
            stream.append("\r\n");
        } else {
            // The array holds the on length and then the off length, with phase 0. For example, 3
            // and 2 at uom 2 give "[6.0 4.0] 0 d".
            stream.append("[" + intToFloat(lengthA, uom));
            stream.append(" " + intToFloat(lengthB, uom));
            stream.append("] 0 d");
            stream.append("\r\n");
        }
    }

    /**
	 * Return the length of the A type.
	 * 
	 * @return int The length of the A type.
	 */
    public int getLengthA() {
        return lengthA;
    }

    /**
	 * Return the length of the B type.
	 * 
	 * @return int The length of the B type.
	 */
    public int getLengthB() {
        return lengthB;
    }

    /**
	 * Set the length of the A type.
	 * 
	 * @param lengthA
	 *            int The length of the A type.
	 */
    public void setLengthA(int lengthA) {
        this.lengthA = lengthA;
    }

    /**
	 * Set the length of the B type.
	 * 
	 * @param lengthB
	 *            int The length of the B type.
	 */
    public void setLengthB(int lengthB) {
        this.lengthB = lengthB;
    }
}
