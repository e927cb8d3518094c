/*
 * Holds an int kept within [valueMin, valueMax], clamped or, when the range is circular, wrapped
 * around. setValue applies the lock-owner check from Field and caps the value. Only when the
 * stored value actually changes does it mark the field changed and notify listeners. inc and dec
 * move the value by one without capping. Values compare with IntField and FloatField. The string
 * keys value, minValue and maxValue let getValue and setValue(String, ...) read and write the
 * value and its bounds.
 */
package org.belnofen.stone.soup.mjdb.data.field;

/**
 * A Field supporting integer values.
 * 
 */

public class IntField extends Field
{
    public static String DEFAULT_ID = "_Int";
    /**
     * Defaults span the whole int range, so nothing is clamped until a range is set.
     */
    private int valueMax = Field.INT_MAX_POS;
    private int valueMin = Field.INT_MAX_NEG;
    private int data = 0;
    private boolean circularRange = false;

    public IntField()
    {

    }

    public IntField(int value)
    {
        data = value;
    }

    /**
     * The initial value is stored as given, without capping to min and max.
     */
    public IntField(int value, int min, int max)
    {
        data = value;
        valueMin = min;
        valueMax = max;
    }

    /**
     * @param value
     *            an <code>int</code> value
     * @param min
     *            an <code>int</code> value
     * @param max
     *            an <code>int</code> value
     * @param hasCircularRange
     *            a <code>boolean</code> value
     */
    public IntField(int value, int min, int max, boolean hasCircularRange)
    {
        data = value;
        circularRange = hasCircularRange;
        valueMin = min;
        valueMax = max;
    }

    /**
     * Brings the value into the range, wrapping it when the range is circular.
     * 
     * @param value
     *            an <code>int</code> value
     * @return the capped value
     */
    private int capValue(int value)
    {
        // Wrapping steps by the span valueMax - valueMin. With 0..360, 400 becomes 40 and -30
        // becomes 330.
        int range = valueMax - valueMin;
        // With the default bounds, Integer.MAX_VALUE - Integer.MIN_VALUE overflows to -1, so an
        // unbounded field never wraps and falls through to clamping. Both ends stay reachable in a
        // circular range: with 0..360, 360 is kept as 360 rather than turned into 0.
        if (isCircularRange() && range > 0)
        {
            while (value < valueMin)
            {
                value += range;
            }
            while (value > valueMax)
            {
                value -= range;
            }
        }
        else
        {
            // Clamping: with range 0..100, 150 becomes 100 and -5 becomes 0. If min exceeds max,
            // every value ends up at max.
            if (value < valueMin)
            {
                value = valueMin;
            }
            if (value > valueMax)
            {
                value = valueMax;
            }
        }
        return value;
    }

    public int compare(Field field) throws CompareException
    {
        if (field instanceof IntField)
        {
            if (((IntField) field).getValue() == data)
            {
                return Field.EQ;
            }
            else
            {
                if (((IntField) field).getValue() > data)
                {
                    return Field.LT;
                }
                return Field.GT;
            }
        }
        else if (field instanceof FloatField)
        {
            // The int is widened to double for this comparison, so 3 equals 3.0.
            if (((FloatField) field).getValue() == data)
            {
                return Field.EQ;
            }
            else
            {
                if (((FloatField) field).getValue() > data)
                {
                    return Field.LT;
                }
                return Field.GT;
            }
        }
        else
        {
            throw new CompareException("Can't compare " + field + " with int");
        }
    }

    public void dec(Object source) throws LockException
    {
        // Any lock blocks this, even one held by source, and the result is not passed through
        // capValue, so it can leave the range.
        if (locked == true)
        {
            throw new LockException(this + "is locked");
        }
        data--;
        setChanged();
        if (report)
        {
            reportChange(source);
        }
    }

    public int getValue()
    {
        return data;
    }

    public String getValue(String key)
    {
        if (key.equals("value"))
        {
            return "" + data;
        }
        if (key.equals("minValue"))
        {
            return "" + valueMin;
        }
        if (key.equals("maxValue"))
        {
            return "" + valueMax;
        }
        // Unknown keys give "?" rather than null.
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
        if (locked == true)
        {
            throw new LockException(this + "is locked");
        }
        data++;
        setChanged();
        if (report)
        {
            reportChange(source);
        }
    }

    private boolean isCircularRange()
    {
        return circularRange;
    }

    public void setCircularRange(boolean circularRange)
    {
        this.circularRange = circularRange;
    }

    /**
     * Changing bounds does not re-cap the current value; the new range applies from the next
     * setValue.
     */
    public void setRange(int min, int max)
    {
        this.valueMin = min;
        this.valueMax = max;
    }

    public void setValue(int value, Object source) throws LockException
    {
        int capped;

        if (locked)
            if (isLockOwner(source) == false)
            {
                throw new LockException(this + "is locked");
            }
        capped = capValue(value);
        // A value that caps to the current one returns here, leaving the changed flag and
        // listeners untouched; e.g. with max 100 and data 100, setValue(150) notifies nobody.
        if (capped == data)
        {
            return;
        }
        this.data = capped;
        setChanged();
        if (report)
        {
            reportChange(source);
        }
    }

    /**
     * Unknown keys are ignored. Non-numeric input throws NumberFormatException. A change made
     * through "value" is reported with the given source.
     */
    public void setValue(String key, String value, Object source) throws LockException
    {
        if (locked)
            if (isLockOwner(source) == false)
            {
                throw new LockException(this + "is locked");
            }
        // The lock check above is what guards the minValue and maxValue keys, since setValueMin
        // and setValueMax do not check the lock.
        if (key.equals("value"))
        {
            setValue(Integer.parseInt(value), source);
        }
        else if (key.equals("minValue"))
        {
            this.setValueMin(Integer.parseInt(value));
        }
        else if (key.equals("maxValue"))
        {
            this.setValueMax(Integer.parseInt(value));
        }
    }

    public void setValueMax(int max)
    {
        valueMax = max;
    }

    public void setValueMin(int min)
    {
        valueMin = min;
    }

    public String toString()
    {
        return Integer.toString(data);
    }
}
