package org.belnofen.stone.soup.mjdb.data.functions;

import org.belnofen.stone.soup.mjdb.data.field.CompareException;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.SetException;
import org.belnofen.stone.soup.mjdb.data.group.DatabaseException;
import org.belnofen.stone.soup.mjdb.data.group.Row;
import org.belnofen.stone.soup.mjdb.data.group.Table;

/**
 * Searches return a new Table with the titles of the searched table, holding the matching rows
 * themselves (not copies).
 */
public class Search
{
  private Search()
  {
  }

  /**
   * Rows whose cell in the column has the given string form.
   */
  public static Table search(Table table, int column, String data) throws DatabaseException, LockException, SetException
  {
    checkColumn(table, column);
    Table result=newResult(table);
    for(int loop=0; loop<table.getNoOfRows(); loop++)
    {
      Object cell=table.getField(column, loop);
      if(cell!=null && cell.toString().equals(data))
        result.addRow(table.getRow(loop), result);
    }
    return result;
  }

  /**
   * Rows with a cell in any column that has the given string form.
   */
  public static Table search(Table table, String data) throws DatabaseException, LockException, SetException
  {
    Table result=newResult(table);
    for(int loop=0; loop<table.getNoOfRows(); loop++)
    {
      for(int col=0; col<table.getNoOfColumns(); col++)
      {
        Object cell=table.getField(col, loop);
        if(cell!=null && cell.toString().equals(data))
        {
          result.addRow(table.getRow(loop), result);
          break;
        }
      }
    }
    return result;
  }

  /**
   * Rows whose cell in the titled column compares equal to the field. The field is the compared
   * term, so a StringField ending in * matches cells containing it and one ending in ! cells
   * not containing it.
   */
  public static Table search(Table table, String columnTitle, Field data) throws DatabaseException, LockException, SetException
  {
    return search(table, table.getColumnTitleIndex(columnTitle), data);
  }

  /**
   * Rows whose cell in the column compares equal to the field. Cells of another type than the
   * field do not match.
   */
  public static Table search(Table table, int column, Field data) throws DatabaseException, LockException, SetException
  {
    checkColumn(table, column);
    Table result=newResult(table);
    for(int loop=0; loop<table.getNoOfRows(); loop++)
    {
      Object cell=Wrapper.wrap(table.getField(column, loop));
      try
      {
        if(cell!=null && ((Field)cell).compare(data)==Field.EQ)
          result.addRow(table.getRow(loop), result);
      }
      catch(CompareException e)
      {
        // not comparable, so no match
      }
    }
    return result;
  }

  /**
   * Rows whose cell in the titled column lies between min and max, both included. The cell's
   * text and the limits are wrapped in their best suited types, so "9" lies between "10" and
   * "2" numerically; cells not comparable with the limits do not match.
   */
  public static Table search(Table table, String columnTitle, String min, String max) throws DatabaseException, LockException, SetException
  {
    int column=table.getColumnTitleIndex(columnTitle);
    checkColumn(table, column);
    Table result=newResult(table);
    // wrapped once here; inRange wraps them again, which gives back the same Fields
    Object minField=Wrapper.wrap(min);
    Object maxField=Wrapper.wrap(max);
    for(int loop=0; loop<table.getNoOfRows(); loop++)
    {
      Object cell=table.getField(column, loop);
      if(cell==null)
        continue;
      try
      {
        if(((Field)Wrapper.wrap(cell.toString())).inRange(minField, maxField))
          result.addRow(table.getRow(loop), result);
      }
      catch(CompareException e)
      {
        // not comparable, so no match
      }
    }
    return result;
  }

  private static void checkColumn(Table table, int column) throws DatabaseException
  {
    if(column<0 || column>=table.getNoOfColumns())
      throw new DatabaseException("Column "+column+" not in "+table);
  }

  private static Table newResult(Table table) throws LockException, SetException
  {
    Table result=new Table(table.getNoOfColumns());
    result.setName(table.getName());
    for(int col=0; col<table.getNoOfColumns(); col++)
    {
      result.setColumnTitle(col, table.getColumnTitle(col), result);
      result.setColumnType(col, table.getColumnType(col), result);
    }
    return result;
  }
}
