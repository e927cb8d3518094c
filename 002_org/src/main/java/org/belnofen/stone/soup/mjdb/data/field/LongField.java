/*
 * Long counterpart of IntField: holds a long clamped to [valueMin, valueMax] or wrapped when the
 * range is circular. setValue has the same lock-owner check, skips unchanged values and reports to
 * listeners. The value, minValue and maxValue string keys work the same way. It compares with
 * IntField, LongField and FloatField values, widening ints to long and longs to double as Java's
 * numeric comparison does. The three-int constructor and setRange(int, int) take int arguments
 * that are widened to long.
 */
package org.belnofen.stone.soup.mjdb.data.field;

/**
 * A Field supporting long values.
 * 
 */
public class LongField extends Field
{
    public static String DEFAULT_ID = "_Int";
    /**
     * Defaults span the whole long range; Long.MAX_VALUE - Long.MIN_VALUE overflows to -1 in
     * capValue, so an unbounded field clamps rather than wraps.
     */
    private long valueMax = Field.LONG_MAX_POS;
    private long valueMin = Field.LONG_MAX_NEG;
    private long data = 0;
    private boolean circularRange = false;

    public LongField()
    {

    }

    /**
     * Neither constructor caps the initial value to its bounds.
     */
    public LongField(int value, int min, int max)
    {
        data = value;
        valueMin = min;
        valueMax = max;
    }

    public LongField(long value)
    {
        data = value;
    }

    /**
     * @param value a <code>long</code> value
     * @param min a <code>long</code> value
     * @param max a <code>long</code> value
     * @param hasCircularRange a <code>boolean</code> value
     */
    public LongField(long value, long min, long max, boolean hasCircularRange)
    {
        data = value;
        circularRange = hasCircularRange;
        valueMin = min;
        valueMax = max;
    }

    /**
     * Brings the value into the range, wrapping it when the range is circular.
     * 
     * @param value a <code>long</code> value
     * @return the capped value
     */
    private long capValue(long value)
    {
        // Wrapping steps by the span valueMax - valueMin. With 0..360, 400 becomes 40 and -30
        // becomes 330.
        long range = valueMax - valueMin;
        // Wrapping moves one span per loop pass, so a value far outside a small range takes many
        // passes: with range 0..10, value 1000 loops 99 times down to 10.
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
            // Clamping is also used when min exceeds max, and then every value ends up at max.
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
        else if (field instanceof LongField)
        {
            if (((LongField) field).getValue() == data)
            {
                return Field.EQ;
            }
            else
            {
                if (((LongField) field).getValue() > data)
                {
                    return Field.LT;
                }
                return Field.GT;
            }
        }
        else if (field instanceof FloatField)
        {
            // The long is converted to double here; beyond 2^53, distinct longs can compare EQ
            // with the same double.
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
        // Any lock blocks inc and dec, even one held by source, and the result is not capped.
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

    public long getValue()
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
        // Unknown keys give "?".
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
     * Bounds set here take effect on the next setValue; the current value is not re-capped.
     */
    public void setRange(int min, int max)
    {
        this.valueMin = min;
        this.valueMax = max;
    }

    public void setValue(long value, Object source) throws LockException
    {
        long capped;

        if (locked)
            if (isLockOwner(source) == false)
            {
                throw new LockException(this + "is locked");
            }
        capped = capValue(value);
        // Unchanged after capping, so it returns without setting the changed flag or notifying,
        // e.g. data 10 with max 10 and setValue(50).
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

    public void setValue(String key, String value, Object source) throws LockException
    {
        // This check also guards the minValue and maxValue keys, which setValueMin and setValueMax
        // do not do on their own.
        if (locked)
            if (isLockOwner(source) == false)
            {
                throw new LockException(this + "is locked");
            }
        // Unknown keys are ignored; non-numeric text throws NumberFormatException from
        // Long.parseLong.
        if (key.equals("value"))
        {
            setValue(Long.parseLong(value), source);
        }
        else if (key.equals("minValue"))
        {
            this.setValueMin(Long.parseLong(value));
        }
        else if (key.equals("maxValue"))
        {
            this.setValueMax(Long.parseLong(value));
        }
    }

    public void setValueMax(long max)
    {
        valueMax = max;
    }

    public void setValueMin(long min)
    {
        valueMin = min;
    }

    public String toString()
    {
        return Long.toString(data);
    }
}
