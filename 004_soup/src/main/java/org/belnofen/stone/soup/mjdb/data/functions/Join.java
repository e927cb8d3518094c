package org.belnofen.stone.soup.mjdb.data.functions;

import org.belnofen.stone.soup.mjdb.data.field.CompareException;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.SetException;
import org.belnofen.stone.soup.mjdb.data.group.DatabaseException;
import org.belnofen.stone.soup.mjdb.data.group.Row;
import org.belnofen.stone.soup.mjdb.data.group.Table;

/**
 * Joins two tables on a column of each.
 */
public class Join
{
  private Join()
  {
  }

  /**
   * Build a new table with the columns of A followed by those of B, holding one row for every
   * pair of rows whose cells at columnA and columnB compare equal. The cells are shared with the
   * joined tables.
   */
  public static Table join(Table tableA, int columnA, Table tableB, int columnB) throws JoinException, DatabaseException, LockException, SetException
  {
    if(columnA<0 || columnA>=tableA.getNoOfColumns())
      throw new JoinException("Column "+columnA+" not in "+tableA);
    if(columnB<0 || columnB>=tableB.getNoOfColumns())
      throw new JoinException("Column "+columnB+" not in "+tableB);

    int colsA=tableA.getNoOfColumns();
    int colsB=tableB.getNoOfColumns();
    Table result=new Table(colsA+colsB);
    result.setName(tableA.getName()+"+"+tableB.getName());
    for(int col=0; col<colsA; col++)
      result.setColumnTitle(col, tableA.getColumnTitle(col), result);
    for(int col=0; col<colsB; col++)
      result.setColumnTitle(colsA+col, tableB.getColumnTitle(col), result);

    for(int loopA=0; loopA<tableA.getNoOfRows(); loopA++)
    {
      Object cellA=Wrapper.wrap(tableA.getField(columnA, loopA));
      if(cellA==null)
        continue;
      for(int loopB=0; loopB<tableB.getNoOfRows(); loopB++)
      {
        Object cellB=tableB.getField(columnB, loopB);
        try
        {
          if(cellB==null || ((Field)cellA).compare(cellB)!=Field.EQ)
            continue;
        }
        catch(CompareException e)
        {
          continue;
        }
        Row row=result.addRow(result);
        for(int col=0; col<colsA; col++)
          row.setField(col, tableA.getField(col, loopA), result);
        for(int col=0; col<colsB; col++)
          row.setField(colsA+col, tableB.getField(col, loopB), result);
      }
    }
    return result;
  }
}
