/*
 * Field holding a double value that accepts float writes, compares against IntField and FloatField
 * targets, and reports changes to listeners when set.
 */
package org.belnofen.stone.soup.mjdb.data.field;

public class FloatField extends Field
{
  public static String DEFAULT_ID = "_Float";
  private double data;
  private boolean nonZero = false;
  private double valueMax = Float.MAX_VALUE;
  private double valueMin = -Float.MAX_VALUE;
  
  public FloatField()
  {
  }
  
  public FloatField(double data)
  {
    this.data = data;
  }
  
  /**
   * IntField values are widened to double before comparing; any other field type raises
   * CompareException.
   */
  public int compare(Field target) throws CompareException
  {
    if (target instanceof FloatField)
    {
      if(((FloatField)target).getValue()==data)
      {
        return EQ;
      }
      if(((FloatField)target).getValue()>data)
      {
         return LT;
      }
      return GT;
    }
    if (target instanceof IntField)
    {
      if( ((IntField)target).getValue() == data)
      {
        return EQ;
      }
      if ( ((IntField)target).getValue() > data)
      {
         return LT;
      }
      return GT;
    }
    throw new CompareException("Can't compare "+target+" with float");
  }

  public double getValue()
  {
    return data;
  }
 
  /**
   * Get the value rounded half up to dp decimal places.
   */
  public double getValue(int dp)
  {
    // Example: data 1.25 and dp 1 give div 10 and floor(12.5 + 0.5) = 13, so the result is 1.3;
    // for -1.25, floor(-12.0) gives -1.2, so halves round toward positive.
    double div=Math.pow(10,dp);
    double add=0.5;
    return(Math.floor(data*div+add)/div);
  }

  /**
   * name is ignored; the full double is returned as text.
   */
  public String getValue(String name)
  {
    return ""+data;
  }
  
  public double getValueMax()
  {
    return valueMax;
  }
  
  public double getValueMin()
  {
    return valueMin;
  }

  public void setNonZero(boolean nonZero)
  {
    this.nonZero = nonZero;
  }
  
  public void setRange(double newMin,double newMax,boolean nonZero)
  {
    valueMin=newMin;
    valueMax=newMax;
    this.nonZero=nonZero;
  }
  
  /**
   * Set value.
   * @param newData the value to set.
   */
  public void setValue(float newData,Object source) throws LockException
  {
    // The lock owner, passed as source, may still write; any other source gets LockException.
    if( locked )
    {
      if (!isLockOwner(source))
      {
        throw new LockException(this+"is locked");
      }
    }

    data = newData;
    if(report) reportChange(source);
  }

  public void setValue(String name, String value, Object source)
    throws LockException
  {
    // name is ignored and the text is parsed as a double then narrowed to float, so precision
    // beyond float is lost; bad text throws NumberFormatException.
    setValue(new Double(value).floatValue(), source);
  }
  
  public String toString()
  {
    return Float.toString((float)data);
  }
  
}
