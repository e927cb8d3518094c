package org.belnofen.stone.soup.postscript;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A visual representation of a PostScript object.
 * 
 * 
 */
public class PSImage extends PSObject {
    /**
     * x, y, width and height all go into the placement matrix scaled by uom.
     */
    private int x = 0;

    private int y = 0;

    private int width = 0;

    private int height = 0;

    private String fileName;

    /**
	 * Constructor. The fileName can represent an absolute or relative path to
	 * the image file. If the path begins with a '.' the previx "user.dir" is
	 * added.
	 * 
	 * @param x
	 *            int The x point of the image.
	 * @param y
	 *            int The y point of the image.
	 * @param width
	 *            int The width of the image.
	 * @param height
	 *            int The height of the image.
	 * @param fileName
	 *            String The name of the file to print.
	 */
    public PSImage(int x, int y, int width, int height, String fileName) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fileName = fileName;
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
        stream.append("q");
        stream.append("\r\n");

        // This cm matrix maps the unit image square onto a width by height box at x, y.
        stream.append(intToFloat(width, uom) + " 0 0 ");
        stream.append(intToFloat(height, uom) + " ");
        stream.append(intToFloat(x, uom) + " ");
        stream.append(intToFloat(y, uom) + " cm");
        stream.append("\r\n");

        // Open the stream
        stream.append("BI");
        stream.append("\r\n");

        // Set the information
        stream.append("/W " + width);
        stream.append("\r\n");
        stream.append("/H " + height);
        stream.append("\r\n");
        stream.append("/BPC 8");
        stream.append("\r\n");
        stream.append("/CS /RGB");
        stream.append("\r\n");
        stream.append("/F [/AHx]");
        stream.append("\r\n");

        // Begin the data section
        stream.append("ID ");
        stream.append("\r\n");

        try {
            InputStream iStream = null;
            // A leading '.' is replaced by user.dir, and backslashes then become '/'. For example,
            // "./a.raw" with user.dir "/home/u" opens "/home/u/a.raw". An empty fileName throws
            // inside the try, so the image is written with no data.
            if (fileName.charAt(0) == '.') {
                iStream = new FileInputStream((System.getProperty("user.dir") + fileName.substring(1)).replace('\\', '/'));
            } else {
                iStream = new FileInputStream(fileName);
            }

            int ch = iStream.read();
            int count = 0;
            while (ch != -1) {
                // A newline goes before byte 0 and before every 80th byte after it, so each data
                // line holds 160 hex digits.
                if ((count) % 80 == 0) {
                    stream.append('\n');
                }

                // Every byte becomes exactly two hex digits, so values below 16 get a leading 0.
                if (ch == 0) {
                    stream.append('0');
                    stream.append('0');
                } else if (ch < 16) {
                    stream.append('0');
                    stream.append(Integer.toHexString(ch));
                } else {
                    stream.append(Integer.toHexString(ch));
                }
                ch = iStream.read();
                count++;
            }
            iStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Close the stream
        stream.append(">");
        stream.append("\r\n");

        stream.append("EI\r\n");
        stream.append("Q\r\n");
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
	 * Return the width.
	 * 
	 * @return int The width.
	 */
    public int getWidth() {
        return width;
    }

    /**
	 * Return the x position.
	 * 
	 * @return int The x position.
	 */
    public int getX() {
        return x;
    }

    /**
	 * Return the y position.
	 * 
	 * @return int The y position.
	 */
    public int getY() {
        return y;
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
	 * Set the width.
	 * 
	 * @param width
	 *            int The width.
	 */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
	 * Set the x position.
	 * 
	 * @param x
	 *            int The x position.
	 */
    public void setX(int x) {
        this.x = x;
    }

    /**
	 * Set the y position.
	 * 
	 * @param y
	 *            int The y position.
	 */
    public void setY(int y) {
        this.y = y;
    }
}
