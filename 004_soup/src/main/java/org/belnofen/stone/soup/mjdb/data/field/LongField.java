/*
 * Long counterpart of IntField: a range-limited value that setValue passes through capValue,
 * clamping it or wrapping it when circularRange is set, with lock checks, skipping of unchanged
 * writes, the changed flag and listener reports. Named access maps "value", "minValue" and
 * "maxValue" onto the same state, and compare accepts IntField, LongField and FloatField targets.
 */
package org.belnofen.stone.soup.mjdb.data.field;

public class LongField extends Field
{
  public static String DEFAULT_ID = "_Int";

  private long valueMax = Long.MAX_VALUE;
  private long valueMin = Long.MIN_VALUE;
  private long data = 0;
  private boolean circularRange = false;

  public LongField()
  {
  }

  /**
   * Int arguments are widened to long, so this range cannot exceed int limits.
   */
  public LongField(int data, int min, int max)
  {
    this.data = data;
    this.valueMin = min;
    this.valueMax = max;
  }
  
  public LongField(long data)
  {
    this.data = data;
  }

  public LongField(long data, long min, long max, boolean circular)
  {
    this.data = data;
    circularRange = circular;
    this.valueMin = min;
    this.valueMax = max;
  }

  /**
   * Default bounds make MAX_VALUE - MIN_VALUE overflow to -1, so circular wrap is skipped and the
   * value is only clamped. Example, circular 0..100: 250 loses 100 twice to reach 50, and -30
   * gains 100 to become 70.
   */
  private long capValue(long v)
  {
    // make sure its in range
    long range = valueMax - valueMin;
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
   * IntField values are widened to long and FloatField comparisons use double; any other type
   * raises CompareException.
   */
  public int compare(Field target) throws CompareException
  {
    if (target instanceof IntField)
    {
      if (((IntField) target).getValue() == data)
      {
        return EQ;
      }
      if (((IntField) target).getValue() > data)
      {
        return GT;
      }
      return LT;
    }
    if (target instanceof LongField)
    {
      if (((LongField) target).getValue() == data)
      {
        return EQ;
      }
      if (((LongField) target).getValue() > data)
      {
        return GT;
      }
      return LT;
    }
    if (target instanceof FloatField)
    {
      if (((FloatField) target).getValue() == data)
      {
        return EQ;
      }
      if (((FloatField) target).getValue() > data)
      {
        return GT;
      }
      return LT;
    }
    throw new CompareException("Can't compare " + target + " with int");
  }

  /**
   * data steps by one without capValue; any lock blocks this, even the owner's.
   */
  public void dec(Object source) throws LockException
  {
    if (locked) throw new LockException(this + "is locked");
    data--;
    setChanged();
    if (report) reportChange(source);
  }

  public long getValue()
  {
    return data;
  }

  public String getValue(String name)
  {
    if (name.equals("value")) return "" + data;
    if (name.equals("minValue")) return "" + valueMin;
    if (name.equals("maxValue")) return "" + valueMax;
    return "?";
  }

  public long getValueMax()
  {
    return valueMax;
  }

  public long getValueMin()
  {
    return valueMin;
  }

  public void inc(Object source) throws LockException
  {
    if (locked) throw new LockException(this + "is locked");
    data++;
    setChanged();
    if (report) reportChange(source);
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
   * Takes ints, widened to long; data is not re-capped until the next setValue.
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
  public void setValue(long newData, Object source) throws LockException
  {
    if (locked)
    {
      if (!isLockOwner(source)) { throw new LockException(this + "is locked"); }
    }

    newData = capValue(newData);

    // A write that caps to the current value returns without marking the field changed or
    // reporting.
    if (newData == data)
    { // no change
      return;
    }

    data = newData;
    setChanged();
    if (report) reportChange(source);
  }

  public void setValue(String name, String value, Object source) throws LockException
  {
    if (locked)
    {
      if (!isLockOwner(source)) { throw new LockException(this + "is locked"); }
    }

    // Only "value" is capped and reported; min and max are stored directly. Unknown names are
    // ignored and bad text throws NumberFormatException.
    if (name.equals("value")) setValue(Long.parseLong(value), source);
    else if (name.equals("minValue")) setValueMin(Long.parseLong(value));
    else if (name.equals("maxValue")) setValueMax(Long.parseLong(value));
  }

  public void setValueMax(long newValueMax)
  {
    valueMax = newValueMax;
  }

  public void setValueMin(long newValueMin)
  {
    valueMin = newValueMin;
  }

  public String toString()
  {
    return Long.toString(data);
  }
}
