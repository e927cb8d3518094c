package org.belnofen.stone.soup.cursor;

/**
 * Marks a cell in a table by its field (column) and row. Both fields are public and callers move
 * them directly; (-1,-1) marks no cell.
 */
public class TableCursor
{
	/**
	* The index of the row, from 0.
	*/	public int row;

	/**
	* The index of the field (column), from 0.
	*/	public int field;

	public TableCursor(int field,int row)
	{
		this.field=field;
		this.row=row;
	}

	/**
	* True if the cursor points at a cell, that is neither index is negative.
	*/	public boolean isValid()
	{
		return field>=0 && row>=0;
	}
}
