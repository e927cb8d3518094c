/*
 * Int field with a min/max range; values written by setValue pass through capValue, which clamps
 * them or, when circularRange is set, wraps them. Writes check the lock, skip unchanged values,
 * mark the field changed and notify listeners through reportChange. Named get and set calls map
 * "value", "minValue" and "maxValue" onto the same state.
 */
package org.belnofen.stone.soup.mjdb.data.field;

public class IntField extends Field 
{
  public static String DEFAULT_ID = "_Int";
    
  private int valueMax = Integer.MAX_VALUE;
  private int valueMin = Integer.MIN_VALUE;
  private int data =  0;
  private boolean circularRange = false;
  
  public IntField()
  {
  }
  
  public IntField(int data)
  {
    this.data = data;
  }

  public IntField(int data,int min, int max)
  {
    this.data = data;
    this.valueMin = min;
    this.valueMax = max;
  }
  
  public IntField(int data,int min, int max,boolean circular)
  {
    this.data = data;
    circularRange = circular;
    this.valueMin = min;
    this.valueMax = max;
  }
  
  /**
   * With the default bounds, MAX_VALUE - MIN_VALUE overflows to -1, so range > 0 fails and the
   * value is only clamped. Example, circular 0..360: 370 becomes 10 and -10 becomes 350, while 360
   * stays 360 since only values above max wrap.
   */
  private int capValue(int v)
  {
    // make sure its in range
    int range = valueMax - valueMin;
    if (isCircularRange() && range > 0) 
    {
      // do wrap round
      while (v < valueMin) 
      {
        v += range;
      }
      while (v > valueMax) 
      {
        v -= range;
      }
    }
    else 
    {
      // Just cap
      if (v < valueMin) 
      {
        v = valueMin;
      }
      if (v > valueMax) 
      {
        v = valueMax;
      }
    }
    return v;
  }

  /**
   * Both branches return the relation of this value to the target; a FloatField target is compared
   * with data widened to double.
   */
  public int compare(Field target) throws CompareException
  {
    if (target instanceof IntField)
    {
      if(((IntField)target).getValue()==data)
      {
        return EQ;
      }
      if(((IntField)target).getValue()>data)
      {
         return LT;
      }
      return GT;
    }
    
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
    throw new CompareException("Can't compare "+target+" with int");
  }
  
  /**
   * data steps by one without capValue, and int arithmetic wraps at the limits; any lock blocks
   * this, the owner's included.
   */
  public void dec(Object source) throws LockException
  {
    if( locked )
      throw new LockException(this+"is locked");
    data--;
    setChanged();
    if(report) reportChange(source);
  }
  
  public int getValue()
  {
    return data;
  }

  public String getValue(String name)
  {
    if (name.equals("value")) return ""+data;
    if (name.equals("minValue")) return ""+valueMin;
    if (name.equals("maxValue")) return ""+valueMax;
    // Unknown names give "?" rather than null.
    return "?";
  }

  public int getValueMax()
  {
    return valueMax;
  }
  
  public int getValueMin()
  {
    return valueMin;
  }

  public void inc(Object source) throws LockException
  {
    if( locked )
      throw new LockException(this+"is locked");
    data++;
    setChanged();
    if(report) reportChange(source);
  }

  private boolean isCircularRange()
  {
    return circularRange;
  }

  public void setCircularRange(boolean newCircularRange)
  {
    circularRange = newCircularRange;
  }

  /**
   * Current data is not re-capped; the new bounds take effect on the next setValue.
   */
  public void setRange(int newValueMin, int newValueMax)
  {
    valueMin = newValueMin;
    valueMax = newValueMax;
  }
  
  /**
   * Set value.
   * @param newData the value to set.
   */
  public void setValue(int newData,Object source) throws LockException
  {
    if( locked )
    {
      if (!isLockOwner(source))
      {
        throw new LockException(this+"is locked");
      }
    }
    
    newData = capValue(newData);

    // Equal values return before setChanged and reportChange, so rewriting the same value never
    // notifies.
    if(newData==data)
    {// no change
      return;
    }
    
    data = newData;
    setChanged();
    if(report) reportChange(source);
  }
  
  public void setValue(String name, String value, Object source) 
    throws LockException
  {
    if( locked )
    {
      if (!isLockOwner(source))
      {
        throw new LockException(this+"is locked");
      }
    }

    // Only "value" goes through capping and change reporting; min and max are set directly.
    // Unknown names are ignored and bad numbers throw NumberFormatException.
    if (name.equals("value")) setValue(Integer.parseInt(value),source);
    else if (name.equals("minValue")) setValueMin(Integer.parseInt(value));
    else if (name.equals("maxValue")) setValueMax(Integer.parseInt(value));
  }    
  
  public void setValueMax(int newValueMax)
  {
    valueMax = newValueMax;
  }

  public void setValueMin(int newValueMin)
  {
    valueMin = newValueMin;
  }
  
  public String toString()
  {
    return Integer.toString(data);
  }

}
