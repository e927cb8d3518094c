package org.belnofen.stone.soup.mjdb.data.functions;

import org.belnofen.stone.soup.mjdb.data.field.CompareException;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.SetException;
import org.belnofen.stone.soup.mjdb.data.group.DatabaseException;
import org.belnofen.stone.soup.mjdb.data.group.Row;
import org.belnofen.stone.soup.mjdb.data.group.Table;

/**
 * Sorts the rows of a table in place on the Fields of one column, using Field.compare. Rows with
 * equal cells keep their order, and null cells come first.
 */
public class Sort
{
  private Sort()
  {
  }

  public static void sort(Table table, String columnTitle) throws DatabaseException, CompareException, LockException, SetException
  {
    sort(table, columnTitle, Field.GT);
  }

  public static void sort(Table table, String columnTitle, int order) throws DatabaseException, CompareException, LockException, SetException
  {
    sort(table, table.getColumnTitleIndex(columnTitle), order);
  }

  /**
   * @param order -1 (Field.LT) for descending, any other value for ascending
   */
  public static void sort(Table table, int column, int order) throws DatabaseException, CompareException, LockException, SetException
  {
    if(column<0 || column>=table.getNoOfColumns())
      throw new DatabaseException("Column "+column+" not in "+table);

    // insertion sort, stable
    for(int loop=1; loop<table.getNoOfRows(); loop++)
    {
      Row row=table.getRow(loop);
      // wrapped once for all the comparisons of this row
      Object cell=Wrapper.wrap(row.getField(column));
      int pos=loop;
      while(pos>0 && before(cell, table.getRow(pos-1).getField(column), order))
      {
        table.setRow(table.getRow(pos-1), pos, table);
        pos--;
      }
      if(pos!=loop)
        table.setRow(row, pos, table);
    }
  }

  /**
   * @param cell The cell to place, already wrapped
   */
  private static boolean before(Object cell, Object other, int order) throws CompareException
  {
    if(cell==null || other==null)
      return (order==Field.LT) ? (other==null && cell!=null) : (cell==null && other!=null);
    int state=((Field)cell).compare(other);
    if(order==Field.LT)
      return state==Field.GT;
    return state==Field.LT;
  }
}
