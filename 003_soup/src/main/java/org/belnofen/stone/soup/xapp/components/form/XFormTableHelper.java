package org.belnofen.stone.soup.xapp.components.form;

import java.util.Vector;

import org.belnofen.stone.soup.xml.XmlElement;

/** this class contains some usefull facilities when dealing with formatting tables */
public class XFormTableHelper
{
	private XFormTableHelper()
    {}

    
    
    /** Different rows may take up different amounts of horizontal space when colspans are used.
        Here we calculate the widest row, then widen the last cell of each narrower row (via its
        colspan) to fill the missing space. So if a two row table had 6 columns in the first row and one
        of those columns took up two columns the table will have 7 columns. In the second row the
        last cell's colspan is adjusted so that it takes up the extra column */
    public static XmlElement createRegularTable(XmlElement xTable)
	{
    	//find widest table
        Vector vRows = xTable.getElementsByName("tr");
        
        int iWidestTable = 0;
        
        //find the largest table
        int[] iTableSizes = new int[vRows.size()];
        for (int i = 0; i < vRows.size(); i++)
        {
        	int iColumns = 0;
        	XmlElement xRow = (XmlElement) vRows.elementAt(i);
            Vector vCells = xRow.getElementsByName("td");
            
            for (int ii = 0; ii < vCells.size(); ii++)
            {
            	XmlElement xCell = (XmlElement) vCells.elementAt(ii);
                String sColspan = xCell.getAttributeValueByName("colspan");
                // A cell without colspan counts as one column; a non-numeric colspan throws
                // NumberFormatException.
                if (sColspan == null)
                    iColumns++;
                else
	                iColumns += Integer.parseInt(sColspan);
            }
            
            if (iColumns > iWidestTable)
               	iWidestTable = iColumns;
            iTableSizes[i] = iColumns;
        }
        //now expand all the smaller tables to match the widest, we can also make sure that there is at least one colspan in each too.
        for (int i = 0; i < iTableSizes.length; i++)
        {
        	// Rows already as wide as the widest row are left untouched.
        	if (iTableSizes[i] >= iWidestTable)
            	continue;
            
            XmlElement xRow = (XmlElement) vRows.elementAt(i);
            Vector vCells = xRow.getElementsByName("td");
            
            // An empty row gets one cell so there is a last cell to widen.
            if (vCells.size() == 0)
            {
                vCells.addElement(xRow.addChild("td"));
                iTableSizes[i] = 1;
            }
            
            XmlElement xCell = (XmlElement) vCells.elementAt(vCells.size() - 1);
            String sColspan = xCell.getAttributeValueByName("colspan");
            if (null == sColspan)
            {
                // A cell without colspan spans 1, so the shortfall is added to 1; e.g. widest 7,
                // row 5 gives colspan 3.
                xCell.addAttribute("colspan", ""+(iWidestTable-iTableSizes[i] + 1));
            }
            else
            {
                int iColspan = Integer.parseInt(xCell.getAttributeValueByName("colspan"));
                // E.g. colspan 2 in a row of 5 when the widest is 7 becomes 4.
                iColspan = iColspan + (iWidestTable - iTableSizes[i]);
                xCell.setAttributeValue("colspan", ""+iColspan);
            }
        }  
        return xTable;        
	}
    
    
    
    /** add padding to the table by placing spare cells either side of the row cells and spare rows under the existing rows */
    public static void padTable(XmlElement xTable, int padCell, int padRow)
    {
    	Vector vRows = xTable.getElementsByName("tr");
        
        for (int i = 0; i < vRows.size(); i++)
        {
        	XmlElement xRow = (XmlElement) vRows.elementAt(i);
            
            //we only duplicate the attributes of the row, any other children are copied over individually
            XmlElement xNewRow = new XmlElement("tr");
            
            //duplicate attributes
            for (int ii = 0; ii < xRow.getAttributeCount(); ii++)
            {
            	String sName = xRow.getAttributeNameByIndex(ii);
                String sValue = xRow.getAttributeValueByIndex(ii);                    
                xNewRow.addAttribute(sName, sValue);
            }
            
            XmlElement xCell = null;
            // Leading padding cell. Each original cell is followed by another, so a row of n cells
            // becomes 2n + 1 cells.
            XmlElement xNewCell = xNewRow.addChild("td");
            xNewCell.addAttribute("width", ""+padCell);
            
            Vector vCells = xRow.getElementsByName("td");
            for (int ii = 0; ii < vCells.size(); ii++)
            {
            	xCell = (XmlElement) vCells.elementAt(ii);
                if (xCell == null)
	                continue;
                
                //copy the cell's attributes to the padding cell before it
                for (int iii = 0; iii < xCell.getAttributeCount(); iii++)
                {
                	String sName = xCell.getAttributeNameByIndex(iii);
                    
                    if ((sName.equals("width")) || (sName.equals("colspan")))
                        continue;
                    
                    String sValue = xCell.getAttributeValueByIndex(iii);                    
                    xNewCell.addAttribute(sName, sValue);
                }
                
                String sColspan = xCell.getAttributeValueByName("colspan");
                if (null != sColspan)
                {
                	int iColspan = Integer.parseInt(sColspan);
                    // E.g. colspan 3 becomes 5.
                    xCell.setAttributeValue("colspan", ""+(iColspan * 2 - 1));
                }
                
                xNewRow.addChild(xCell);
                xNewCell = xNewRow.addChild("td");
                xNewCell.addAttribute("width", ""+padCell);
            }
            
            // The original row is removed and its rebuilt version is appended at the end, so
            // rebuilt rows come out in loop order.
            xTable.removeChild(xRow);
            // A row with no td cells is removed and not replaced.
            if (xCell != null)
            {
                // The trailing padding cell copies the last cell's attributes, as each earlier pad
                // copied the cell after it.
                for (int iii = 0; iii < xCell.getAttributeCount(); iii++)
                {
                	String sName = xCell.getAttributeNameByIndex(iii);
                    
                    if ((sName.equals("width")) || (sName.equals("colspan")))
                        continue;
                    
                    String sValue = xCell.getAttributeValueByIndex(iii);                    
                    xNewCell.addAttribute(sName, sValue);
                }
                
                // Only the first row also gets a pad row before it, giving pad, row, pad, row,
                // pad.
                if (i == 0)
                {
                	XmlElement xRowPad = xTable.addChild("tr").addChild("td");
                    xRowPad.addAttribute("height", ""+padRow);
                    // Spans twice the row's cell count plus one; e.g. 3 cells give colspan 7.
                    xRowPad.addAttribute("colspan", ""+(vCells.size() * 2 + 1));
                }
                
                xTable.addChild(xNewRow);
                
                XmlElement xRowPad = xTable.addChild("tr").addChild("td");
                xRowPad.addAttribute("height", ""+padRow);
                xRowPad.addAttribute("colspan", ""+(vCells.size() * 2 + 1));
            }
        }
    }
}
