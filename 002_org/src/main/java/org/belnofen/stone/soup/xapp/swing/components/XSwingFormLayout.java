/*
 * Lays out a container's components in an HTML-like table grid read from an XML element's tr and
 * td children. buildTable turns the element into row heights, column widths and per-cell span,
 * alignment, colour and name arrays. Components are registered in a hashtable under a cell name,
 * and the grid reaches them only through cellName. layoutContainer optionally grows rows and
 * columns to fit preferred sizes and then positions each component. The static builders create the
 * form's components from the same element, using the same default cell names so that they match
 * the grid.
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

public class XSwingFormLayout implements LayoutManager2
{
   private String name;

   /**
    * Alignment codes kept per cell; 0 is what getAlign returns for a missing or unknown value, and
    * both offset methods treat it like left or top.
    */
   private static final int ALIGN_LEFT = 1;
   private static final int ALIGN_CENTER = 2;
   private static final int ALIGN_RIGHT = 3;
   private static final int ALIGN_TOP = 4;
   private static final int ALIGN_MIDDLE = 5;
   private static final int ALIGN_BOTTOM = 6;

   /**
    * Pixel size of each row and column, first seeded from the height and width attributes.
    * layoutContainer only ever increases these values, so the grid never shrinks after a large
    * component has been laid out.
    */
   private int rowSize[];
   private int colSize[];
   /**
    * Per-cell arrays indexed by [tr position][td position]; a colspan does not shift later tds, so
    * a spanning cell covers the columns of the td entries after it. Positions past the end of a
    * short row keep 0 or null, and a null cellName marks them as holding no cell.
    */
   private int cellAlign[][];
   private int cellVAlign[][];
   private int cellColSpan[][];
   private int cellRowSpan[][];
   private Color cellBgColor[][];
   private String cellName[][];

   /**
    * Maps a cell name (the add constraint) to its component; removal and replacement edit only
    * this table, never the grid arrays.
    */
   private Hashtable cells = new Hashtable();
   /**
    * When false, the sizes from the element are used exactly and components are only clipped to
    * them.
    */
   private boolean flexible = true;
   
   public XSwingFormLayout(XmlElement tableElement)
   {   
      buildTable(tableElement);
   }

   /**
    * Null constraints are dropped, so a component added without a name is never placed.
    */
   public void addLayoutComponent(Component comp, Object constraints)
   {
      if (constraints!=null)
         cells.put(constraints, comp);
   }

   public void addLayoutComponent(String name, Component comp)
   {
      cells.put(name, comp);
   }

   /**
    * The first pass only finds the widest tr, so that every row's arrays have the same length (at
    * least one column, even for a table with no tds); the second pass fills them.
    */
   private void buildTable(XmlElement tableElement)
   {
      String name = tableElement.getAttributeValueByName("name");
      if (name!=null)
      {
         setName(name);
      }
      Vector trs = tableElement.getElementsByName("tr");
      int nrows = trs.size();
      int ncols = 1;
      for (int row=0; row<nrows; row++)
      {
         XmlElement tr = (XmlElement)trs.elementAt(row);
         Vector tds = tr.getElementsByName("td");
         if (tds.size()>ncols)
            ncols = tds.size();
      }
      rowSize = new int[nrows];
      colSize = new int[ncols];
      cellColSpan = new int[nrows][ncols];
      cellRowSpan = new int[nrows][ncols];
      cellAlign = new int[nrows][ncols];
      cellVAlign = new int[nrows][ncols];
      cellName = new String[nrows][ncols];
      cellBgColor = new Color[nrows][ncols];
      for (int row=0; row<trs.size(); row++)
      {
         XmlElement tr = (XmlElement)trs.elementAt(row);
         String height = tr.getAttributeValueByName("height");
         if (height!=null && height.length()>0)
         {
            // A row's height is the largest of the tr height and the heights of its non-spanning
            // tds; non-numeric text throws NumberFormatException.
            if (Integer.parseInt(height)>rowSize[row])
               rowSize[row] = Integer.parseInt(height);
         }
         Vector tds = tr.getElementsByName("td");
         for (int col=0; col<tds.size(); col++)
         {
            XmlElement td = (XmlElement)tds.elementAt(col);
            String align = td.getAttributeValueByName("align");
            String valign = td.getAttributeValueByName("valign");
            String colspan = td.getAttributeValueByName("colspan");
            String rowspan = td.getAttributeValueByName("rowspan");
            String bgcolor = td.getAttributeValueByName("bgcolor");
            if (bgcolor!=null)
               cellBgColor[row][col] = ColorHelper.htmlToColor(bgcolor);
            height = td.getAttributeValueByName("height");
            String width = td.getAttributeValueByName("width");
            // Height and width on a spanning cell describe several rows or columns together, so
            // they are not applied to a single one.
            if (rowspan==null)
            {
               if (height!=null && height.length()>0)
               {
                  if (Integer.parseInt(height)>rowSize[row])
                     rowSize[row] = Integer.parseInt(height);
               }
            }
            if (colspan==null)
            {
               if (width!=null && width.length()>0)
               {
                  if (Integer.parseInt(width)>colSize[col])
                     colSize[col] = Integer.parseInt(width);
               }
            }
            // The default name matches what buildTableLayout and buildRow write back, e.g. the
            // third td of the second tr becomes "r1c2", so components added under it are found
            // here.
            name = td.getAttributeValueByName("name");
            if (name==null || name.length()==0)
               name = new StringBuffer().append("r").append(row).append("c").append(col).toString();
            if (colspan!=null && colspan.length()>0)
               cellColSpan[row][col] = Integer.parseInt(colspan);
            else
               cellColSpan[row][col] = 1;
            if (rowspan!=null && rowspan.length()>0)
            {
               cellRowSpan[row][col] = Integer.parseInt(rowspan);
            }
            else
               cellRowSpan[row][col] = 1;
            cellAlign[row][col] = getAlign(align);
            cellVAlign[row][col] = getAlign(valign);
            cellName[row][col] = name;
         }
      }
   }
   
   /**
    * True for a position with no td, or whose named cell has no component registered yet.
    */
   public boolean cellEmpty(int row, int col)
   {
      if (cellName[row][col]==null || cells.get(cellName[row][col])==null)
         return(true);
      return(false);
   }
   
   /**
    * Horizontal and vertical words share one mapping, so a valign of "left" gives ALIGN_LEFT,
    * which getOffsetY treats like top.
    */
   private int getAlign(String alignString)
   {
      if (alignString==null)
         return(0);
      alignString = alignString.toLowerCase();
      if (alignString.equals("left"))
         return(ALIGN_LEFT);
      if (alignString.equals("center"))
         return(ALIGN_CENTER);
      if (alignString.equals("right"))
         return(ALIGN_RIGHT);
      if (alignString.equals("top"))
         return(ALIGN_TOP);
      if (alignString.equals("middle"))
         return(ALIGN_MIDDLE);
      if (alignString.equals("bottom"))
         return(ALIGN_BOTTOM);
      return(0);
   }
   
   public Color getCellBgColor(int row, int col)
   {
      return(cellBgColor[row][col]);
   }
   
   /**
    * Rows past the grid are ignored, as in getCellWidth.
    */
   public int getCellHeight(int row, int col)
   {
      int height = 0;
      // Adds the spanned row heights, e.g. rowspan 2 at row 1 with rows of 30 and 20 gives 50; a
      // position with no td has span 0 and height 0.
      for (int rowCount=0; rowCount<cellRowSpan[row][col]; rowCount++)
      {
         if (row+rowCount < rowSize.length)
            height += rowSize[row+rowCount];
      }
      return(height);
      
   }
   
   public int getCellWidth(int row, int col)
   {
      int width = 0;
      // Same summation across spanned columns, stopping at the grid edge.
      for (int colCount=0; colCount<cellColSpan[row][col]; colCount++)
      {
         if (col+colCount < colSize.length)
            width += colSize[col+colCount];
      }
      return(width);
   }
   
   public int getColumnCount()
   {
      return(colSize.length);
   }
      
   public int getColumnSize(int col)
   {
      return(colSize[col]);
   }

   public Component getComponent(String name)
   {
      return((Component)cells.get(name));
   }
   
   public float getLayoutAlignmentX(Container target)
   {
      return 0f;
   }

   public float getLayoutAlignmentY(Container target)
   {
      return 0f;
   }
   
   public String getName()
   {
      return(name);
   }

   /**
    * A component at least as wide as its cell gets offset 0, so it is never pushed left of the
    * cell. For a 100-pixel cell and a 60-pixel preferred width, center gives 20 and right gives
    * 40.
    */
   private int getOffsetX(int varRow, int varCol, Component comp)
   {
      int align = cellAlign[varRow][varCol];
      if (align == ALIGN_LEFT)
      {
         return (0);
      }
      int componentSize = (int) comp.getPreferredSize().getWidth();
      int cellSize = getCellWidth(varRow, varCol);
      if (align == ALIGN_CENTER)
      {
         if (componentSize >= cellSize)
         {
            return (0);
         }
         else
         {
            return ((cellSize - componentSize) / 2);
         }
      }
      else if (align == ALIGN_RIGHT)
      {
         if (componentSize >= cellSize)
         {
            return (0);
         }
         else
         {
            return (cellSize - componentSize);
         }
      }
      return (0);
   }

   /**
    * Vertical counterpart of getOffsetX, using cellVAlign and the spanned cell height.
    */
   private int getOffsetY(int varRow, int varCol, Component comp)
   {
      int align = cellVAlign[varRow][varCol];
      if (align == ALIGN_TOP)
      {
         return (0);
      }
      int componentSize = (int) comp.getPreferredSize().getHeight();
      int cellSize = getCellHeight(varRow, varCol);
      if (align == ALIGN_MIDDLE)
      {
         if (componentSize >= cellSize)
         {
            return (0);
         }
         else
         {
            return ((cellSize - componentSize) / 2);
         }
      }
      else if (align == ALIGN_BOTTOM)
      {
         if (componentSize >= cellSize)
         {
            return (0);
         }
         else
         {
            return (cellSize - componentSize);
         }
      }
      return (0);
   }

   public int getRowCount()
   {
      return(rowSize.length);
   }
      
   public int getRowSize(int row)
   {
      return(rowSize[row]);
   }

   /**
    * Reverse lookup by identity over the table's keys, which are cast to String; returns null when
    * the component is not registered.
    */
   public String getCellName(Component comp)
   {
      Enumeration keys = cells.keys();
      String name = null;
      while (keys.hasMoreElements())
      {
         String key = (String)keys.nextElement();
         Object c = cells.get(key);
         if (c == comp)
         {
            name = key;
            break;
         }
      }
      return(name);
   }

   /**
    * Cells are tested in row-major order with inclusive edges, so a point on a shared border, or
    * inside a span, goes to the earlier cell.
    */
   public String getCellNameAt(int x, int y)
   {
      int xCoord = 0;
      int yCoord = 0;
      Object comp = null;
      for (int row=0; row<rowSize.length; row++)
      {
         for (int col=0; col<colSize.length; col++)
         {
            Dimension d = getCellSize(row, col);
            if (x >= xCoord && x <= xCoord + d.width &&
                y >= yCoord && y <= yCoord + d.height)
            {
               return(cellName[row][col]);
            }
            xCoord += colSize[col];
         }
         xCoord = 0;
         yCoord += rowSize[row];
      }
      return(null);
   }
   
   /**
    * Combines the getCellWidth and getCellHeight sums into one Dimension.
    */
   public Dimension getCellSize(int row, int col)
   {
      Dimension d = new Dimension();
      int colspan = cellColSpan[row][col];
      int rowspan = cellRowSpan[row][col];
      for (int rowCount=0; rowCount<rowspan; rowCount++)
      {
         if (row+rowCount < rowSize.length)
            d.height += rowSize[row+rowCount];
      }
      for (int colCount=0; colCount<colspan; colCount++)
      {
         if (col+colCount < colSize.length)
            d.width += colSize[col+colCount];
      }
      return(d);
   }
   
   public Component getCell(int row, int col)
   {
      if (cellName[row][col]==null)
         return(null);
      return((Component)cells.get(cellName[row][col]));
   }

   public void invalidateLayout(Container target)
   {
   }

   public boolean isFlexible()
   {
      return(flexible);
   }
   
   /**
    * The first phase (flexible only) grows the grid to fit preferred sizes; the second places
    * components using the resulting cumulative offsets.
    */
   public void layoutContainer(Container target)
   {
      if (flexible)
      {
         for (int row = 0; row < rowSize.length; row++)
         {
            for (int col = 0; col < colSize.length; col++)
            {
               if (cellName[row][col] != null)
               {
                  Component comp = (Component)cells.get(cellName[row][col]);
                  if (comp==null)
                     continue;
                  Dimension d = comp.getPreferredSize();
                  // Growth is considered only when the cell's first column is narrower than the
                  // component. A single column is then set to the preferred width; for a span, the
                  // shortfall across the whole span is added to one column.
                  if (colSize[col]<d.getWidth())
                  {
                     if (cellColSpan[row][col]<2)
                     {
                        colSize[col] = (int)d.getWidth();
                     }
                     else
                     {
                        int dWidth = getCellWidth(row, col);
                        if (dWidth<d.getWidth())
                        {
                           int extra = (int)d.getWidth()-dWidth;
                           // The shortfall goes to column col+span-2, e.g. col 1 with span 3 gives
                           // column 2, clamped to the last column when the span runs past the
                           // grid.
                           int c = col + cellColSpan[row][col] - 2;
                           if (c>=colSize.length)
                              c = colSize.length-1;
                           colSize[c] += extra;
                        }
                     }
                  }
                  if (rowSize[row]<d.getHeight())
                  {
                     if (cellRowSpan[row][col]<2)
                     {
                        rowSize[row] = (int)d.getHeight();
                     }
                     else
                     {
                        int cellHeight = getCellHeight(row, col);
                        if (cellHeight<d.getHeight())
                        {
                           // The shortfall is split over the first span-1 rows, and the +1 covers
                           // the truncating division. Example: span 3, current height 40,
                           // preferred 51 gives 11/2+1 = 6 added to two rows, making 52.
                           int extra = ((int)d.getHeight()-cellHeight)/(cellRowSpan[row][col]-1)+1;
                           for (int r=0; r<cellRowSpan[row][col]-1 && row+r<rowSize.length; r++)
                           {
                              rowSize[row+r] += extra;
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      // Positions come from running sums of the already grown sizes, so every cell in a column
      // shares the same x.
      int y = 0;
      for (int row = 0; row < rowSize.length; row++)
      {
         int x = 0;
         for (int col = 0; col < colSize.length; col++)
         {
            if (cellName[row][col] != null)
            {
               Component comp = (Component)cells.get(cellName[row][col]);
               if (comp!=null)
               {
                  int xOffset = getOffsetX(row, col, comp);
                  int yOffset = getOffsetY(row, col, comp);
                  int width = getCellWidth(row, col);
                  int height = getCellHeight(row, col);
                  Dimension d = comp.getPreferredSize();
                  // Components are sized to the smaller of cell and preferred size, so alignment
                  // offsets have room to act.
                  if (d.width < width)
                     width = d.width;
                  if (d.height < height)
                     height = d.height;
                  // Internal frames are only moved, and resized only when smaller than the
                  // computed size, so a frame the user has enlarged keeps its bounds.
                  if (comp instanceof JInternalFrame)
                  {
                     comp.setLocation(x+xOffset, y+yOffset);
                     Rectangle r = comp.getBounds();
                     if (r.width<width || r.height<height)
                        comp.setBounds(x+xOffset, y+yOffset, width, height);
                  }
                  else
                     comp.setBounds(x+xOffset, y+yOffset, width, height);
               }
            }
            x += colSize[col];
         }
         y += rowSize[row];
      }
   }

   /**
    * Maximum, preferred and minimum sizes are all the same sum of rows and columns.
    */
   public Dimension maximumLayoutSize(Container target)
   {
      return minimumLayoutSize(target);
   }

   public Dimension minimumLayoutSize(Container target)
   {
      // The layout runs first, so flexible growth is included in the totals; as a result, querying
      // the size also repositions the components.
      layoutContainer(target);
      Dimension d = new Dimension();
      for (int col=0; col<colSize.length; col++)
         d.width += colSize[col];
      for (int row=0; row<rowSize.length; row++)
         d.height += rowSize[row];
      return(d);
   }

   public Dimension preferredLayoutSize(Container target)
   {
      return minimumLayoutSize(target);
   }
   
   public void removeLayoutComponent(Component comp)
   {
      // Removal is keyed by comp.getName(), and any other key still mapped to the component is
      // removed as well.
      if (comp.getName()!=null)
         cells.remove(comp.getName());
      // Keys are collected first and removed afterwards, so the table is not changed while its
      // keys are being enumerated.
      Vector stale = new Vector();
      Enumeration keys = cells.keys();
      while (keys.hasMoreElements())
      {
         Object key = keys.nextElement();
         if (cells.get(key) == comp)
            stale.addElement(key);
      }
      for (int i=0; i<stale.size(); i++)
         cells.remove(stale.elementAt(i));
   }
   
   /**
    * Acts only when the old component has a name; any other keys still mapped to it remain.
    */
   public void replaceLayoutComponent(Component oldComp, Component newComp, String name)
   {
      if (oldComp.getName()!=null)
      {
         cells.remove(oldComp.getName());
         cells.put(name, newComp);
      }
   }

   public void setFlexible(boolean flexible)
   {
      this.flexible = flexible;
   }
   
   public void setName(String name)
   {
      this.name = name;
   }
   
   /**
    * Registers the panel as a container under the table name, builds the layout from the element,
    * then creates one component for each td that has content.
    */
   public static XSwingFormLayout buildTableLayout(XSwingForm panel, XmlElement tableElement, XappComponentStore fd)
   {
      String name = tableElement.getAttributeValueByName("name");
      if (name!=null)
      {
         panel.setName(name);
         fd.addContainer(name, panel);
      }
      
      String cellpadding = tableElement.getAttributeValueByName("cellPadding");
      String rowpadding = tableElement.getAttributeValueByName("rowPadding");
      // Padding is applied to the element before the layout is constructed, so buildTable reads
      // the element as padTable leaves it.
      if (cellpadding!=null || rowpadding!=null)
      {
         int cp = 0;
         int rp = 0;
         if (cellpadding!=null)
            cp = Integer.parseInt(cellpadding);
         if (rowpadding!=null)
            rp = Integer.parseInt(rowpadding);
         XFormTableHelper.padTable(tableElement, cp, rp);
      }
      XSwingFormLayout fl = new XSwingFormLayout(tableElement);
      panel.setLayout(fl);
      Vector trs = tableElement.getElementsByName("tr");
      for (int row=0; row<trs.size(); row++)
      {
         XmlElement tr = (XmlElement)trs.elementAt(row);
         Vector tds = tr.getElementsByName("td");
         for (int col=0; col<tds.size(); col++)
         {
            XmlElement td = (XmlElement)tds.elementAt(col);
            // Unnamed tds get the same "r<row>c<col>" name buildTable generated and keep it in the
            // element, so the add key matches cellName.
            name = td.getAttributeValueByName("name");
            if (name == null || name.length()==0)
            {
               name = new StringBuffer().append("r").append(row).append("c").append(col).toString();
               td.addAttribute("name", name);
            }
            // A single child is passed as data, several as an element list; a td with no children
            // produces no component.
            if (td.getElementCount()==1)
            {
               Object content = td.getData(0);
               if (content==null)
                  continue;
               XappComponent x = XappRootApplication.getComponentFactory().buildXappComponent(panel, content, panel.getName(), fd);
               if (x!=null)
                  panel.add(name, x);
            }
            else if (td.getElementCount()>1)
            {
               Vector e = td.getElements();
               if (e==null)
                  continue;
               XappComponent x = XappRootApplication.getComponentFactory().buildXappComponent(panel, e, panel.getName(), fd);
               if (x!=null)
                  panel.add(name, x);
            }
         }
      }
      return(fl);
   }
   
   /**
    * Builds the components of one tr using the same naming and content rules as buildTableLayout.
    * The row index must match the tr's position in the table, or the generated names will not
    * match the grid.
    */
   public static void buildRow(XSwingForm panel, XmlElement trElement, int row, XappComponentStore fd)
   {
      String name = null;
      Vector tds = trElement.getElementsByName("td");
      for (int col=0; col<tds.size(); col++)
      {
         XmlElement td = (XmlElement)tds.elementAt(col);
         name = td.getAttributeValueByName("name");
         if (name == null || name.length()==0)
         {
            name = new StringBuffer().append("r").append(row).append("c").append(col).toString();
            td.addAttribute("name", name);
         }
         if (td.getElementCount()==1)
         {
            Object content = td.getData(0);
            if (content==null)
               continue;
            XappComponent x = XappRootApplication.getComponentFactory().buildXappComponent(panel, content, panel.getName(), fd);
            if (x!=null)
               panel.add(name, x);
         }
         else if (td.getElementCount()>1)
         {
            Vector e = td.getElements();
            if (e==null)
               continue;
            XappComponent x = XappRootApplication.getComponentFactory().buildXappComponent(panel, e, panel.getName(), fd);
            if (x!=null)
               panel.add(name, x);
         }
      }
   }
}
