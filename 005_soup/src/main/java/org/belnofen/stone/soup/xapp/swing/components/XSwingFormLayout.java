/*
 * Lays out a Swing container as a grid read from an XML element with tr and td children. The
 * constructor sizes the row and column arrays and fills per-cell span, alignment, background
 * colour and name tables from the XML. Components are then registered in cells under those cell
 * names, by buildTableLayout, buildRow or direct add calls. layoutContainer first widens rows and
 * columns to fit preferred sizes when flexible, then places each component at its cell's running
 * origin. The size queries run a layout pass first, so the sums they report include that growth.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JInternalFrame;

import org.belnofen.stone.soup.grfx.ColorHelper;
import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.form.XFormTableHelper;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Simple table layout
 */
public class XSwingFormLayout implements LayoutManager2
{
    private String          name;

    /**
     * Alignment codes stored in cellAlign and cellVAlign. The value 0, from a missing or unknown
     * attribute, is placed like left or top because the offset methods fall through to 0.
     */
    private static final int ALIGN_LEFT     = 1;

    private static final int ALIGN_CENTER   = 2;

    private static final int ALIGN_RIGHT    = 3;

    private static final int ALIGN_TOP      = 4;

    private static final int ALIGN_MIDDLE   = 5;

    private static final int ALIGN_BOTTOM   = 6;

    // Row information
    private int[]            rowSize;

    // Column information
    private int[]            colSize;

    // Cell information
    private int[][]          cellAlign;

    private int[][]          cellVAlign;

    /**
     * Span counts per cell, 1 when the attribute is absent; sums over spans stop at the grid edge.
     */
    private int[][]          cellColSpan;

    private int[][]          cellRowSpan;

    /**
     * Null where the td has no bgcolor attribute.
     */
    private Color[][]        cellBgColor;

    /**
     * Names here are the keys looked up in cells. The entry is null at grid positions beyond a
     * row's last td, which the lookups treat as an empty cell.
     */
    private String[][]       cellName;

    /**
     * Maps constraint keys, normally cell names, to components. Hashtable rejects null keys.
     */
    private Hashtable        cells          = new Hashtable();

    /**
     * When true, layoutContainer enlarges rows and columns to fit preferred sizes; when false the
     * sizes read from the XML are used as they are.
     */
    private boolean          flexible       = true;

    // ---------------------------------------------------------------------------------

    public XSwingFormLayout(XmlElement table)
    {
        // All grid arrays are sized here, so the table's shape stays fixed for this layout's life.
        buildTable(table);
    }

    // ---------------------------------------------------------------------------------

    public void addLayoutComponent(Component comp, Object constraints)
    {
        // Hashtable.put throws on a null key. Components added without constraints are therefore
        // not tracked and never placed.
        if (constraints != null)
        {
            cells.put(constraints, comp);
        }
    }

    public void addLayoutComponent(String name, Component comp)
    {
        // A null name reaches Hashtable.put and throws.
        cells.put(name, comp);
    }

    /**
     * Makes two passes over the rows: the first finds the widest row to size the arrays, the
     * second reads sizes, spans, alignment, colour and names. A size is kept only if it exceeds
     * what is already recorded, so the largest height in a row wins. Non-numeric size or span text
     * throws NumberFormatException.
     */
    private void buildTable(XmlElement table)
    {
        String name = table.getAttributeValueByName("name");
        if (name != null)
        {
            setName(name);
        }
        
        // Get number of rows and column
        Vector xRows = table.getElementsByName("tr");
        int rows = xRows.size();
        // Starts at 1 so a table with no td still has one column.
        int cols = 1;
        for (int loopR = 0; loopR < rows; loopR++)
        {
            XmlElement xRow = (XmlElement) xRows.elementAt(loopR);
            Vector xCols = xRow.getElementsByName("td");
            if (xCols.size() > cols)
            {
                cols = xCols.size();
            }
        }
        rowSize = new int[rows];
        colSize = new int[cols];
        cellColSpan = new int[rows][cols];
        cellRowSpan = new int[rows][cols];
        cellAlign = new int[rows][cols];
        cellVAlign = new int[rows][cols];
        cellName = new String[rows][cols];
        cellBgColor = new Color[rows][cols];

        // Get size information if supplied
        for (int loopR = 0; loopR < xRows.size(); loopR++)
        {
            XmlElement xRow = (XmlElement) xRows.elementAt(loopR);
            String rowHeight = xRow.getAttributeValueByName("height");
            if (rowHeight != null && rowHeight.length() > 0)
            {
                if (Integer.parseInt(rowHeight) > rowSize[loopR])
                {
                    rowSize[loopR] = Integer.parseInt(rowHeight);
                }
            }

            Vector xCols = xRow.getElementsByName("td");
            for (int loopC = 0; loopC < xCols.size(); loopC++)
            {
                XmlElement xCol = (XmlElement) xCols.elementAt(loopC);
                String align = xCol.getAttributeValueByName("align");
                String valign = xCol.getAttributeValueByName("valign");
                String colspan = xCol.getAttributeValueByName("colspan");
                String rowspan = xCol.getAttributeValueByName("rowspan");
                
                // Get background color if defined
                String bgColor = xCol.getAttributeValueByName("bgcolor");
                if (bgColor != null)
                {
                    cellBgColor[loopR][loopC] = ColorHelper.htmlToColor(bgColor);
                }
                String cellHeight = xCol.getAttributeValueByName("height");
                String cellWidth = xCol.getAttributeValueByName("width");

                // Heights of rowspan cells and widths of colspan cells are skipped because they
                // cover several tracks. A row with height 20 and a plain cell of height 35 ends at
                // 35; the same cell with rowspan 2 leaves it at 20.
                if (rowspan == null && cellHeight != null && cellHeight.length() > 0)
                {
                    if (Integer.parseInt(cellHeight) > rowSize[loopR])
                    {
                        rowSize[loopR] = Integer.parseInt(cellHeight);
                    }
                }
                if (colspan == null && cellWidth != null && cellWidth.length() > 0)
                {
                    if (Integer.parseInt(cellWidth) > colSize[loopC])
                    {
                        colSize[loopC] = Integer.parseInt(cellWidth);
                    }
                }

                // Set align info
                name = xCol.getAttributeValueByName("name");
                if (name == null || name.length() == 0)
                {
                    // Same default as buildTableLayout and buildRow, so components they add under
                    // names such as r0c1 match these entries.
                    name = "r" + loopR + "c" + loopC;
                }
                if (colspan != null && colspan.length() > 0)
                {
                    cellColSpan[loopR][loopC] = Integer.parseInt(colspan);
                }
                else
                {
                    cellColSpan[loopR][loopC] = 1;
                }
                if (rowspan != null && rowspan.length() > 0)
                {
                    cellRowSpan[loopR][loopC] = Integer.parseInt(rowspan);
                }
                else
                {
                    cellRowSpan[loopR][loopC] = 1;
                }
                // valign uses the same mapping. A vertical word in align, or a horizontal word in
                // valign, stores a code the offset methods treat as 0.
                cellAlign[loopR][loopC] = getAlign(align);
                cellVAlign[loopR][loopC] = getAlign(valign);
                cellName[loopR][loopC] = name;
            }
        }
    }

    /**
     * True when the grid position has no td name, or when no component is registered under that
     * name.
     */
    public boolean cellEmpty(int row, int col)
    {
        if (cellName[row][col] == null || cells.get(cellName[row][col]) == null)
        {
            return true;
        }
        return false;
    }

    /**
     * Matching ignores case; null or an unrecognised word gives 0.
     */
    private int getAlign(String key)
    {
        if (key == null)
        {
            return 0;
        }
        key = key.toLowerCase();
        if (key.equals("left"))
        {
            return ALIGN_LEFT;
        }
        if (key.equals("center"))
        {
            return ALIGN_CENTER;
        }
        if (key.equals("right"))
        {
            return ALIGN_RIGHT;
        }
        if (key.equals("top"))
        {
            return ALIGN_TOP;
        }
        if (key.equals("middle"))
        {
            return ALIGN_MIDDLE;
        }
        if (key.equals("bottom"))
        {
            return ALIGN_BOTTOM;
        }
        return 0;
    }


    public Color getCellBgColor(int row, int col)
    {
        return cellBgColor[row][col];
    }


    public int getCellHeight(int row, int col)
    {
        int height = 0;
        
        // Sums the heights of the spanned rows. Rowspan 2 over rows of 20 and 30 gives 50. Rows
        // past the grid are ignored, as in getCellWidth.
        for (int loop = 0; loop < cellRowSpan[row][col] && row + loop < rowSize.length; loop++)
        {
            height += rowSize[row + loop];
        }
        
        return height;
    }

    /**
     * Mirrors getCellHeight over colSize: colspan 3 starting at the last column counts only that
     * column.
     */
    public int getCellWidth(int row, int col)
    {
        int width = 0;
        
        for (int loop = 0; loop < cellColSpan[row][col] && col + loop < colSize.length; loop++)
        {
            width += colSize[col + loop];
        }
        
        return width;
    }

    public int getColumnCount()
    {
        return colSize.length;
    }

    public int getColumnSize(int col)
    {
        return colSize[col];
    }

    public Component getComponent(String name)
    {
        return (Component) cells.get(name);
    }

    public float getLayoutAlignmentX(Container target)
    {
        return 0;
    }

    public float getLayoutAlignmentY(Container target)
    {
        return 0;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Offset of the component inside its cell, computed from its preferred width. Example: cell
     * 100 wide, preferred 40, center gives 30 and right gives 60. A component as wide as the cell
     * or wider gets 0, so it starts at the cell edge.
     */
    private int getOffsetX(int row, int col, Component comp)
    {
        int align = cellAlign[row][col];
        if (align == ALIGN_LEFT)
        {
            return 0;
        }
        int width = (int) comp.getPreferredSize().getWidth();
        int maxWidth = getCellWidth(row, col);
        if (align == ALIGN_CENTER)
        {
            if (width >= maxWidth)
            {
                return 0;
            }
            return (maxWidth - width) / 2;
        }
        else if (align == ALIGN_RIGHT)
        {
            if (width >= maxWidth)
            {
                return 0;
            }
            return maxWidth - width;
        }
        return 0;
    }

    /**
     * Vertical counterpart using cellVAlign and the spanned height; middle over a 50-high cell
     * with a 20-high component gives 15.
     */
    private int getOffsetY(int row, int col, Component comp)
    {
        int valign = cellVAlign[row][col];
        if (valign == ALIGN_TOP)
        {
            return 0;
        }
        int height = (int) comp.getPreferredSize().getHeight();
        int maxHeight = getCellHeight(row, col);
        if (valign == ALIGN_MIDDLE)
        {
            if (height >= maxHeight)
            {
                return 0;
            }
            return (maxHeight - height) / 2;
        }
        else if (valign == ALIGN_BOTTOM)
        {
            if (height >= maxHeight)
            {
                return 0;
            }
            return maxHeight - height;
        }
        return 0;
    }

    public int getRowCount()
    {
        return rowSize.length;
    }

    public int getRowSize(int row)
    {
        return rowSize[row];
    }

    /**
     * Linear scan comparing by identity; null when the component is not registered. If the same
     * component sits under several keys, the one returned depends on Hashtable order.
     */
    public String getCellName(Component component)
    {
        Enumeration enumeration = cells.keys();
        String name = null;
        String key;
        
        while (enumeration.hasMoreElements())
        {
            key = (String) enumeration.nextElement();
            if (cells.get(key) == component)
            {
                name = key;
                break;
            }
        }
        return name;
    }

    /**
     * Walks the cells in row-major order with running origins, testing each against its spanned
     * size. Bounds are inclusive, so a point on the border between two cells matches the one
     * scanned first. A spanning cell claims its whole area before later cells are tested. Returns
     * null past the grid, and may return null inside it where a row has fewer td than the widest.
     */
    public String getCellNameAt(int x, int y)
    {
        int startX = 0;
        int startY = 0;
        Dimension cSize = null;
        
        for (int loopR = 0; loopR < rowSize.length; loopR++)
        {
            for (int loopC = 0; loopC < colSize.length; loopC++)
            {
                cSize = getCellSize(loopR, loopC);
                if (x >= startX && x <= startX + cSize.width)
                {
                    if (y >= startY && y <= startY + cSize.height)
                    {
                        return cellName[loopR][loopC];
                    }
                }
                startX += colSize[loopC];
            }
            startX = 0;
            startY += rowSize[loopR];
        }
        
        return null;
    }

    /**
     * Spanned width and height together, clipped at the grid edge like getCellWidth and
     * getCellHeight.
     */
    public Dimension getCellSize(int row, int col)
    {
        Dimension size = new Dimension();
        int cSpan = cellColSpan[row][col];
        int rSpan = cellRowSpan[row][col];
        
        for (int loopR = 0; loopR < rSpan && row + loopR < rowSize.length; loopR++)
        {
            size.height += rowSize[row + loopR];
        }
        for (int loopC = 0; loopC < cSpan && col + loopC < colSize.length; loopC++)
        {
            size.width += colSize[col + loopC];
        }
        
        return size;
    }

    public Component getCell(int row, int col)
    {
        if (cellName[row][col] == null)
        {
            return null;
        }
        return (Component) cells.get(cellName[row][col]);
    }

    /**
     * Nothing is reset here; growth already written into rowSize and colSize stays.
     */
    public void invalidateLayout(Container target)
    {
    }

    public boolean isFlexible()
    {
        return flexible;
    }

    /**
     * Makes two passes: all growth happens before any placement, so every component is positioned
     * against the final row and column sizes. Growth persists in rowSize and colSize, so a
     * component that later shrinks does not shrink its track.
     */
    public void layoutContainer(Container parent)
    {
        // Adjust row and column size to take into account components
        // This will make the row/column size to maximum component size

        int loopR, loopC;
        Component comp;
        Dimension size;
        int width;
        int height;
        
        if (flexible)
        {
            for (loopR = 0; loopR < rowSize.length; loopR++)
            {
                for (loopC = 0; loopC < colSize.length; loopC++)
                {
                    if (cellName[loopR][loopC] != null)
                    {
                    comp = (Component) cells.get(cellName[loopR][loopC]);
                    if (comp != null)
                    {

                        size = comp.getPreferredSize();

                        // Only this cell's first column is compared. A spanning cell whose first
                        // column is already wide enough triggers no growth, even if the span total
                        // is smaller.
                        if (colSize[loopC] < size.getWidth())
                        {
                            // Adjust to take in max width
                            if (cellColSpan[loopR][loopC] < 2)
                            {
                                colSize[loopC] = (int) size.getWidth();
                            }
                            else
                            {
                                width = getCellWidth(loopR, loopC);
                                if (width < size.getWidth())
                                {
                                    int inc = (int) size.getWidth() - width;
                                    // The shortfall goes to one column, at index loopC + span - 2,
                                    // clamped to the last column. Example: colspan 3 at column 0
                                    // over widths 50, 50, 50 with preferred width 200 adds 50 to
                                    // column 1.
                                    int loop = cellColSpan[loopR][loopC] - 2 + loopC;
                                    if (loop >= colSize.length)
                                    {
                                        loop = colSize.length - 1;
                                    }
                                    colSize[loop] += inc;
                                }
                            }
                        }
                        if (rowSize[loopR] < size.getHeight())
                        {
                            if (cellRowSpan[loopR][loopC] < 2)
                            {
                                rowSize[loopR] = (int) size.getHeight();
                            }
                            else
                            {
                                // Adjust row height
                                height = getCellHeight(loopR, loopC);
                                if (height < size.getHeight())
                                {
                                    // The shortfall is spread over the first span - 1 rows, plus 1
                                    // each to absorb the integer division. Example: rowspan 3 over
                                    // rows of 20 with preferred height 100 gives a shortfall of 40
                                    // and inc 21. The rows become 41, 41, 20, a total of 102.
                                    int inc = (((int) size.getHeight() - height) / (cellRowSpan[loopR][loopC] - 1)) + 1;
                                    for (int loop = 0; loop < cellRowSpan[loopR][loopC] - 1 && loopR + loop < rowSize.length; loop++)
                                    {
                                        rowSize[loopR + loop] += inc;
                                    }
                                }
                            }
                        }
                    }
                    }
                }
            }
        }
        
        int x;
        // x and y are the running top-left of the current cell, advanced by each track's size
        // whether or not the cell holds a component.
        int y = 0;
        int offsetX;
        int offsetY;
        Dimension dim;
        Rectangle rect;
        
        for (loopR = 0; loopR < rowSize.length; loopR++)
        {
            x = 0;
            for (loopC = 0; loopC < colSize.length; loopC++)
            {
                if (cellName[loopR][loopC] != null)
                {
                    comp = (Component) cells.get(cellName[loopR][loopC]);
                    if (comp != null)
                    {
                        offsetX = getOffsetX(loopR, loopC, comp);
                        offsetY = getOffsetY(loopR, loopC, comp);
                        width = getCellWidth(loopR, loopC);
                        height = getCellHeight(loopR, loopC);
                        dim = comp.getPreferredSize();
                        
                        // The component gets its preferred size capped at the cell size. Because
                        // the offsets come from the same preferred size, offset plus size stays
                        // inside the cell.
                        if (dim.width < width)
                        {
                            width = dim.width;
                        }
                        if (dim.height < height)
                        {
                            height = dim.height;
                        }
                        
                        // Internal frames are only resized when smaller than the target size
                        if (comp instanceof JInternalFrame)
                        {

                            // The location is always updated, so the frame follows its cell.
                            comp.setLocation(x + offsetX, y + offsetY);

                            rect = comp.getBounds();
                            if (rect.width < width || rect.height < height)
                            {
                                comp.setBounds(x + offsetX, y + offsetY, width, height);
                            }
                        }
                        else
                        {
                            comp.setBounds(x + offsetX, y + offsetY, width, height);
                        }
                    }
                }
                x += colSize[loopC];
            }
            y += rowSize[loopR];
        }
    }

    /**
     * Maximum, preferred and minimum are identical: each is the sum of the current tracks after a
     * layout pass.
     */
    public Dimension maximumLayoutSize(Container target)
    {
        return minimumLayoutSize(target);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        // Lays out first so rows and columns have grown to fit before summing, which means every
        // size query also moves the components. Example: columns 80 and 120 with rows 25, 25 and
        // 30 give 200 by 80.
        layoutContainer(parent);
        
        int width = 0;
        for (int loop = 0; loop < colSize.length; loop++)
        {
            width += colSize[loop];
        }
        
        int height = 0;
        for (int loop = 0; loop < rowSize.length; loop++)
        {
            height += rowSize[loop];
        }
        
        return new Dimension(width, height);
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        return minimumLayoutSize(parent);
    }

    public void removeLayoutComponent(Component comp)
    {
        // Lookup uses the component's own name, and any other key still mapped to the component
        // is removed as well.
        String name = comp.getName();
        if (name != null)
        {
            cells.remove(comp.getName());
        }
        // Keys are collected first and removed after the enumeration, so the table is not changed
        // while it is being walked.
        Vector stale = new Vector();
        Enumeration keys = cells.keys();
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            if (cells.get(key) == comp)
            {
                stale.addElement(key);
            }
        }
        for (int loop = 0; loop < stale.size(); loop++)
        {
            cells.remove(stale.elementAt(loop));
        }
    }

    /**
     * Only the entry keyed by oldComp.getName() is removed before newComp is mapped under key.
     * When the old component has no name, nothing changes.
     */
    public void replaceLayoutComponent(Component oldComp, Component newComp, String key)
    {
        String name = oldComp.getName();
        if (name != null)
        {
            cells.remove(oldComp.getName());
            cells.put(key, newComp);
        }
    }

    /**
     * Takes effect at the next layoutContainer call; growth already applied stays.
     */
    public void setFlexible(boolean newFlexible)
    {
        flexible = newFlexible;
    }

    public void setName(String newName)
    {
        name = newName;
    }

    // ---------------------------------------------------------------------------------

    public static XSwingFormLayout buildTableLayout(XSwingForm container, XmlElement table,
            XappComponentStore componentStore)
    {
        // Builds the layout for an XSwingForm and fills it. It names the container and registers
        // it in the store, applies padding, installs the layout, then creates one component per td
        // that has content.
        String name = table.getAttributeValueByName("name");
        if (name != null)
        {
            container.setName(name);
            componentStore.addContainer(name, container);
        }

        String cellPadding = table.getAttributeValueByName("cellPadding");
        String rowPadding = table.getAttributeValueByName("rowPadding");
        // A missing padding attribute counts as 0; non-numeric text throws NumberFormatException.
        // Padding is applied to the table element before the layout is constructed from it.
        if (cellPadding != null || rowPadding != null)
        {
            int cellPad = 0;
            int rowPad = 0;
            if (cellPadding != null)
            {
                cellPad = Integer.parseInt(cellPadding);
            }
            if (rowPadding != null)
            {
                rowPad = Integer.parseInt(rowPadding);
            }
            XFormTableHelper.padTable(table, cellPad, rowPad);
        }

        XSwingFormLayout layout = new XSwingFormLayout(table);
        container.setLayout(layout);

        Vector xRows = table.getElementsByName("tr");
        for (int loopR = 0; loopR < xRows.size(); loopR++)
        {
            XmlElement xRow = (XmlElement) xRows.elementAt(loopR);

            Vector xCols = xRow.getElementsByName("td");
            for (int loopC = 0; loopC < xCols.size(); loopC++)
            {
                XmlElement xCol = (XmlElement) xCols.elementAt(loopC);
                name = xCol.getAttributeValueByName("name");
                if (name == null || name.length() == 0)
                {
                    // Generated exactly as in buildTable and written back to the td, so the
                    // element carries the name its cell uses.
                    name = "r" + loopR + "c" + loopC;
                    xCol.addAttribute("name", name);
                }

                // A td with one child passes that child to the factory, and one with several
                // passes its whole element list. An empty td gets no component.
                if (xCol.getElementCount() == 1)
                {
                    Object data = xCol.getData(0);
                    if (data != null)
                    {
                            XappComponent comp = XappRootApplication.getComponentFactory().buildXappComponent(container, data, container.getName(), componentStore);
                        if (comp != null)
                        {
                            // The cell name is the key that layoutContainer and getCell look up in
                            // cells.
                            container.add(name, comp);
                        }
                    }
                }
                else if (xCol.getElementCount() > 1)
                {
                    Object data = xCol.getElements();
                    if (data != null)
                    {
                        XappComponent comp = XappRootApplication.getComponentFactory().buildXappComponent(container, data, container.getName(), componentStore);
                        if (comp != null)
                        {
                            container.add(name, comp);
                        }
                    }
                }
            }
        }

        return layout;
    }

    // ---------------------------------------------------------------------------------

    /**
     * Just to allow a row with some cols to be built
     * 
     * @param container
     * @param xRow
     * @param loopR
     * @param componentStore
     */
    public static void buildRow(XSwingForm container, XmlElement xRow, int loopR, XappComponentStore componentStore)
    {
        // Creates the components of a single tr with the same naming and child rules as
        // buildTableLayout, using loopR for generated names. It does not touch the layout's
        // arrays, so these names must already exist in the grid for layoutContainer to place the
        // components.
        String name = null;
        Object data;
        XappComponent comp;
        
        Vector xCols = xRow.getElementsByName("td");
        for (int loopC = 0; loopC < xCols.size(); loopC++)
        {
            XmlElement xCol = (XmlElement) xCols.elementAt(loopC);
            name = xCol.getAttributeValueByName("name");
            if (name == null || name.length() == 0)
            {
                name = "r" + loopR + "c" + loopC;
                xCol.addAttribute("name", name);
            }

            if (xCol.getElementCount() == 1)
            {
                data = xCol.getData(0);
                if (data != null)
                {
                    comp = XappRootApplication.getComponentFactory().buildXappComponent(container, data, container.getName(), componentStore);
                    if (comp != null)
                    {
                        container.add(name, comp);
                    }
                }
            }
            else if (xCol.getElementCount() > 1)
            {
                data = xCol.getElements();
                if (data != null)
                {
                    comp = XappRootApplication.getComponentFactory().buildXappComponent(container, data, container.getName(), componentStore);
                    if (comp != null)
                    {
                        container.add(name, comp);
                    }
                }
            }
        }
    }

}
