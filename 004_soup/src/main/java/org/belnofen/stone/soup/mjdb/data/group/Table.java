package org.belnofen.stone.soup.mjdb.data.group;

import java.util.Vector;

import org.belnofen.stone.soup.mjdb.data.field.CompareException;
import org.belnofen.stone.soup.mjdb.data.field.ConstructException;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.FieldListener;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.SetException;

/**
 * A grid of Row objects with separate title and type rows; noOfRows and noOfColumns are kept
 * beside the Vector sizes and must match them.
 */
public class Table extends Field implements DataGroupInterface, FieldListener
{

  private String name="Table";

  private int noOfColumns=0;

  private int noOfRows=0;

  private Row columnTitles;

  private Row columnTypes;

  @SuppressWarnings("unused")
  private Row columnConstraints;

  private Vector rows=new Vector();

  /**
   * Titles and types stay null until setNoOfColumns or addColumn runs, so title and type lookups
   * fail before then.
   */
  public Table()
  {
  }

  public  Table(int noColumns)
  {
    try
    {
      // Any lock or set failure is dropped, which can leave titles and types null.
      setNoOfColumns(noColumns, this);
    }
    catch(LockException e){} 
    catch(SetException e){}
  }

  /* (non-Javadoc)
   * @see org.belnofen.stone.soup.mjdb.fields.Field#compare(org.belnofen.stone.soup.mjdb.fields.Field)
   */
  public int compare(Field target) throws CompareException
  {
    return 0;
  }

  /**
   *    
   *    Prints the column titles and all row data to standard out.
   *
   */
  public void dump()
  {
    System.out.println("Titles:");
    for(int loop=0; loop< getNoOfColumns(); loop ++)
      System.out.println(loop+": "+getColumnTitle(loop));
      
    System.out.println("\nData:");  
    for(int loopR=0; loopR< getNoOfRows(); loopR ++)
    {
      for(int loopC=0; loopC< getNoOfColumns(); loopC ++)
      {
        try{
          System.out.print(getField(loopC,loopR)+"\t");
        }
        catch(DatabaseException de){de.printStackTrace();}
      }
      System.out.println("");
    
    }
      
  }

  /**
   * Cells are matched by toString, and null cells are skipped. The result is the first matching
   * row, or -1 if there is none or the column is out of range.
   */
  public int findInCol(int col, String data) throws DatabaseException
  {
    if(col>= noOfColumns)
      return -1;
    for(int loop=0; loop< noOfRows; loop ++)
    {
      Object target=getField(col, loop);
      if(target!=null && target.toString().equals(data))
        return loop;
    }
    return -1; 
  }

  public Object getColumnTitle(int colNo)
  {
    return columnTitles.getField(colNo);
  }

  /**
   * The first matching title wins; titleName must be non-null and null titles are skipped.
   */
  public int getColumnTitleIndex(String titleName)
  {
    int index=-1;
    for(int loop=0; loop<this.getNoOfColumns(); loop ++)
    {
      if(columnTitles.getField(loop)!=null && titleName.equals(columnTitles.getField(loop).toString()))
      {
        index=loop;
        break;
      }
    }
    return index;
  }

  public Row getColumnTitles()
  {
    return columnTitles;
  }

  public Object getColumnType(int colNo)
  {
    return columnTypes.getField(colNo);
  }

  public Object getColumnTypes(int colNo)
  {
    return columnTypes.getField(colNo);
  }

  public Object getField(int col, int row) throws DatabaseException
  {
    // Only upper bounds are checked; negative indexes reach the Vector and throw.
    if(col < noOfColumns && row < noOfRows)
    {
      Row temp=((Row)rows.elementAt(row));    
      return temp.getField(col);
    }
    else
    {
      throw new DatabaseException("getField column:"+col+" row:"+row+" out of range");
    }
  }
  public Object getField(String columnTitle, int row) throws DatabaseException
  {
    int col=getColumnTitleIndex(columnTitle);
    // col >= 0 turns an unknown title (-1) into a DatabaseException.
    if(col >= 0 && col < noOfColumns && row < noOfRows)
    {
      Row temp=((Row)rows.elementAt(row));    
      return temp.getField(col);
    }
    else
    {
      throw new DatabaseException("getField column:"+columnTitle+" row:"+row+" not found");
    }
  }

  public String getName()
  {
    return name;
  }

  public int getNoOfColumns()
  {
    return noOfColumns;
  }

  public int getNoOfRows()
  {
    return noOfRows;
  }

  public Row getRow(int index)
  {
    return  (Row)rows.elementAt(index);
  }

  public String getValue(String name)
  {
    return null;
  }

  public void setColumnTitle(int colNo, Object name, Object source) throws LockException, SetException
  {
    if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked");  
    columnTitles.setField(colNo, name, source);          
    if(report)
      reportChange(source);
  }

  public void setColumnType(int colNo, Object name, Object source) throws LockException, SetException
  {
    if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked");  
    columnTypes.setField(colNo, name, source);        
    if(report)
      reportChange(source);
  }

  public void setField(int col, int row, Object data, Object source) throws LockException, SetException,DatabaseException
  {
    if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked");  
    if(col < noOfColumns && row < noOfRows)
    {
      Row temp=(Row)rows.elementAt(row);
      temp.setField(col, data, source);
      if(report)
        reportChange(source);
    }
    else
      throw new DatabaseException("setField column:"+col+" row:"+row+" out of range");
  }

  /**
   * Writes into the last row, normally the one just added; the row sees this table as the source.
   */
  public void setField(int col, Object data, Object source) throws LockException, SetException, DatabaseException
  {
    if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked");  
    if(col >= noOfColumns)
      throw new DatabaseException("setField column:"+col+" out of range");
    // With no rows this asks for element -1 and the Vector throws.
    Row temp=(Row)rows.elementAt(getNoOfRows()-1);
    temp.setField(col, data, this);
    if(report)
      reportChange(source);
  }

  public void setField(String columnTitle, int row, Object data, Object source) throws LockException, SetException,DatabaseException
  {
    int col=getColumnTitleIndex(columnTitle);
  
    if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked");  
    if(col >= 0 && col < noOfColumns && row < noOfRows)
    {
      Row temp=(Row)rows.elementAt(row);
      temp.setField(col, data, source);
      if(report)
        reportChange(source);
    }
    else
      throw new DatabaseException("setField column:"+columnTitle+" row:"+row+" not found");
  }

  public void setName(String name)
  {
    this.name=name;
  }

  /**
   * Replaces titles and types with new rows of empty strings, dropping the old ones; data rows
   * keep their old length.
   */
  public void setNoOfColumns(int noColumns, Object source) throws LockException, SetException
  {
    if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked");  
    noOfColumns=noColumns;
    columnTitles=new Row(noOfColumns, false);
    columnTypes=new Row(noOfColumns, false);
    if(report)
      reportChange(source);
  }

  /**
   * The row count is unchanged, so pos must already exist.
   */
  public void setRow(Row temp, int pos, Object source) throws LockException, SetException
  {
    if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked");  
    rows.setElementAt(temp,pos);
    if(report)
      reportChange(source);
  }

  public void setValue(String name, String value, Object source) throws LockException, ConstructException
  {
  }
 
  public String toString()
  {
    return name+" Rows:"+getNoOfRows()+" Cols:"+getNoOfColumns();
  }

  /**
   * Add a column to this Table. This will make the table one column larger. 
   * Null will be set into the new column field.
   * @param columnTitle The column title that is to be added
   * @param source The source of ths change
   */
  public void addColumn(Object columnTitle, Object source) throws SetException, LockException
  {
    // Any lock refuses this call, even from the lock owner.
    if(locked)
      throw new LockException(this+"is locked");  
    noOfColumns++;
    // Title and type rows are created here if no column count was ever set.
    if(columnTitles==null)
      columnTitles=new Row(0);
    if(columnTypes==null)
      columnTypes=new Row(0);
    columnTitles.addField(columnTitle, this);
    // A new column starts with a null type.
    columnTypes.addField(null, this);
    
    // now add a null field to each row

    for(int loopR=0; loopR< getNoOfRows(); loopR ++)
    {
      // Each existing row gets a null cell, keeping every row as wide as the table.
      getRow(loopR).addField(true, this);
    }  

    if(report)
      reportChange(source);
  }
  
  public Row addRow(Object source)  throws LockException
  {
    if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked"); 
    // A new row starts with noOfColumns null cells.
    Row temp=new Row(noOfColumns);  
    rows.addElement(temp);
    noOfRows++; 
    if(report)
      reportChange(source);
      
    return temp;
  }
  /**
   * The row's width is not checked against noOfColumns.
   */
  public void addRow(Row temp, Object source)  throws LockException
  {
    if(locked)
      throw new LockException(this+"is locked"); 
    // The same Row object is stored, so later changes to it show in this table.
    rows.addElement(temp);
    noOfRows++; 
    if(report)
      reportChange(source);
  }  
  
  /**
   * Add the table that is passed. The tables must have the same number of columns. 
   * The table that is passed will be added in as rows to the present table.
   * A new table is not created.
   * @param temp The table whose rows are to be added
   * @param source The source of ths change
   */
  public void addTable(Table temp, Object source) throws DatabaseException, LockException
  {
    if(locked)
      throw new LockException(this+"is locked"); 
      
    // Only the column counts are compared, not titles or types.
    if(temp.getNoOfColumns()!=getNoOfColumns())
      throw new DatabaseException("Table to be added has wrong number of columns.");
    
    for(int loop=0; loop< temp.getNoOfRows(); loop ++)
    {
      // Rows are shared with temp, not copied; with reporting on, adding n rows gives n+1 reports.
      addRow( temp.getRow(loop), source);
    }  
    if(report)
      reportChange(source);
  }

  /**
	 * This will wrap all the fields in all rows in the table as new data sub types
	 * @param source The source of ths change
	 * @exception SetException If the set fails
	 * @exception LockException If the row is locked
	 */
	public void autoWrap( Object source) throws SetException, LockException
	{
	  // The lock owner passes this check, but each Row.autoWrap still refuses if that row is
	  // locked.
	  if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked"); 
    for(int loopR=0; loopR< noOfRows; loopR ++)
    {
      getRow(loopR).autoWrap(source);
    }  
    if(report)
      reportChange(source);
  }

  /**
   * This will wrap all the fields in all rows in the table as strings. 
   * @param source The source of ths change
   * @exception SetException If the set fails
   * @exception LockException If the row is locked
   */
  public void autoWrapAsStrings( Object source) throws SetException, LockException
  {
    if(locked)
      throw new LockException(this+"is locked");  
    for(int loopR=0; loopR< noOfRows; loopR ++)
    {
      getRow(loopR).autoWrapAsStrings(source);
    }  
    if(report)
      reportChange(source);
  }  

  public void insertRow(Row temp, int pos, Object source)  throws LockException
  {
    if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked"); 
    // pos may be 0 to the current row count; rows after it shift down by one.
    rows.insertElementAt(temp,pos); 
    noOfRows++; 
    if(report)
      reportChange(source);
  }

  public void removeColumn(int index, Object source) throws LockException
  {
    if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked");  
    // index must be valid for the title row, the type row and every data row.
    noOfColumns--;
    if( columnTitles != null)
      columnTitles.removeField( index,source);            
    if( columnTypes != null)   
      columnTypes.removeField( index,source); 
    for(int loopR=0; loopR< getNoOfRows(); loopR ++)
    {
      getRow(loopR).removeField(index, source);
    }  
 
    if(report)
      reportChange(source);
  }
  
  /**  Remove a row from the  Table
   * @param pos The position of the field to remove
   * @param source The source of the change
   * @exception LockException If the row is locked
   */
  public void removeRow(int pos, Object source) throws LockException
  {
    if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked");  
    rows.removeElementAt(pos);
    noOfRows--; 
    if(report)
      reportChange(source);
  }

  public void removeRow(Row row, Object source) throws LockException
  {
    if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked");  
    if(rows.removeElement(row))
      noOfRows--; 
    if(report)
      reportChange(source);
  }


  /* (non-Javadoc)
   * @see org.belnofen.stone.soup.mjdb.data.field.Field#addListener(org.belnofen.stone.soup.mjdb.data.field.FieldListener)
   */
  public void addListener(FieldListener listener)
  {
    super.addListener(listener);
    
    // Only rows present now forward changes; rows added later are not subscribed.
    for(int loop=0; loop<getNoOfRows(); loop++)
    {
      getRow(loop).addListener(this);
    }  
  }

  /* (non-Javadoc)
   * @see org.belnofen.stone.soup.mjdb.data.field.FieldListener#receiveChange(java.lang.Object, java.lang.Object)
   */
  public void receiveChange(Object source, Object data) 
  {
    reportChange(source);
  }

  
}
