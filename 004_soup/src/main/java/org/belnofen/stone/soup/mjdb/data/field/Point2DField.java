/*
 * Two-coordinate point built from two nested IntField objects that hold the values and their
 * ranges. Coordinate setters skip equal values and write through the nested field with this point
 * as source. They then mark both the nested field and the point changed and, when the point has
 * listeners, report with the caller's source. Changed state is read from the nested fields and
 * reset on all three, and compare always throws.
 */
package org.belnofen.stone.soup.mjdb.data.field;

public class Point2DField extends Field 
{
  public static String DEFAULT_ID = "_Point2D";

  private IntField x=new IntField(0);
  private IntField y=new IntField(0);

  public Point2DField()
  {
  }

  /**
   * The nested fields here have the full int range and are unlocked, so values are stored as given
   * and LockException is not raised.
   */
  public Point2DField(int x,int y)
  {
    try
    {
      this.x.setValue(x, this);
      this.y.setValue(y, this);
    }
    catch (LockException le)
    {
    }
  }
  
  /**
   * Replaces the default nested fields with bounded ones; later writes are capped to these ranges.
   */
  public Point2DField(int x, int xMin, int xMax,int y, int yMin, int yMax)
  {
    this.x = new IntField(x, xMin, xMax);
    this.y = new IntField(y, yMin, yMax);
  }
  
  public int compare(Field target) throws CompareException
  {
    throw new CompareException("Can't compare " + target + " not implemented");
  }

  public String getValue(String name)
  {
    if (name.equals("x")) return "" + getValueX();
    if (name.equals("xMin")) return "" + getValueXMin();
    if (name.equals("xMax")) return "" + getValueXMax();
    if (name.equals("y")) return "" + getValueY();
    if (name.equals("yMin")) return "" + getValueYMin();
    if (name.equals("yMax")) return "" + getValueYMax();
    return "?";
  }

  public int getValueX()
  {
    return x.getValue();
  }
  
  public int getValueXMax()
  {
    return x.getValueMax();
  }
  
  public int getValueXMin()
  {
    return x.getValueMin();
  }
  
  public int getValueY()
  {
    return y.getValue();
  }
  
  public int getValueYMax()
  {
    return y.getValueMax();
  }
  
  public int getValueYMin()
  {
    return y.getValueMin();
  }
  
  /**
   * Reads only the nested flags; the point's own flag, set by setValueX or setValueY, is not
   * consulted.
   */
  public boolean hasChanged()
  {
    return x.hasChanged() | y.hasChanged();
  }

  public void resetChanged()
  {
    x.resetChanged();
    y.resetChanged();
    super.resetChanged();
  }
  
  /**
   * Argument order is both minimums then both maximums, unlike the x-then-y order of the
   * six-argument constructor.
   */
  public void setRange(int newXValueMin,int newYValueMin,int newXValueMax,int newYValueMax)
  {
    x.setValueMin(newXValueMin);
    x.setValueMax(newXValueMax);
    y.setValueMin(newYValueMin);
    y.setValueMax(newYValueMax);
  }

  public void setValue(String name, String value, Object source) throws LockException
  {
    // source is passed on to the nested setters. Unknown names are ignored.
    if (name.equals("x")) setValueX(Integer.parseInt(value), source);
    else if (name.equals("y")) setValueY(Integer.parseInt(value), source);
    else if (name.equals("xMin")) setValueXMin(Integer.parseInt(value));
    else if (name.equals("xMax")) setValueXMax(Integer.parseInt(value));
    else if (name.equals("yMin")) setValueYMin(Integer.parseInt(value));
    else if (name.equals("yMax")) setValueYMax(Integer.parseInt(value));
  }

  public void setValueX(int newData, Object source) throws LockException
  {
    // Compared before capping, so a value outside the range still proceeds and is then capped by
    // the nested setValue.
    if (x.getValue() == newData) 
    {
      return;
    }
    x.setValue(newData, this);
    x.setChanged();
    setChanged();
    if (report) 
    {
      reportChange(source);
    }
  }

  public void setValueXMax(int newXValueMax)
  {
    x.setValueMax(newXValueMax);
  }
  
  public void setValueXMin(int newXValueMin)
  {
    x.setValueMin(newXValueMin);
  }
  
  public void setValueY(int newData, Object source) throws LockException
  {
    if(y.getValue() == newData) 
    { 
      return;
    }
    y.setValue(newData,this);
    y.setChanged();
    setChanged();
    if (report) 
    {
      reportChange(source);
    }
  }
  
  public void setValueYMax(int newYValueMax)
  {
    y.setValueMax(newYValueMax);
  }
  
  public void setValueYMin(int newYValueMin)
  {
    y.setValueMin(newYValueMin);
  }

  public String toString()
  {
    return ""+x.toString()+","+y.toString();
  }
}
