/*
 * Holds a floating-point value in a double and compares it with FloatField and IntField values,
 * ints being widened to double. Writes go through setValue(float, ...), which applies the
 * lock-owner check from Field and notifies listeners when reporting is on; the string form parses
 * the text and feeds it into that method.
 */
package org.belnofen.stone.soup.mjdb.data.field;

/**
 * A Field supporting float values.
 */

public class FloatField extends Field
{
    public static String DEFAULT_ID = "_Float";

    /**
     * Stored as a double, but setValue narrows its argument to float, so only the double
     * constructor keeps full double precision.
     */
    private double data;
    private boolean nonZero  = false;
    private double valueMax  = Float.MAX_VALUE;
    private double valueMin  = -Float.MAX_VALUE;

    public FloatField()
    {
    }

    public FloatField(double value)
    {
        data = value;
    }

    public int compare(Field field) throws CompareException
    {
        if (field instanceof FloatField)
        {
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
        else if (field instanceof IntField)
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
        else
        {
            throw new CompareException("Can't compare " + field + " with float");
        }
    }

    public double getValue()
    {
        return data;
    }

    public double getValue(int round)
    {
        double shift;

        shift = Math.pow(10.0, round);
        
        double hrange = 0.5;

        // Rounds half up to round decimal places: data 1.236 with round 2 gives floor(123.6 + 0.5)
        // / 100 = 1.24; halves go toward positive infinity, so -1.5 with round 0 gives -1.
        return Math.floor((data * shift) + hrange) / shift;
    }

    public String getValue(String key)
    {
        // The key is ignored; every key yields the full double text.
        return "" + data;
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
    
    public void setRange(double min, double max, boolean nonZero)
    {
        valueMin = min;
        valueMax = max;
        this.nonZero  = nonZero;
    }

    public void setValue(float value, Object source) throws LockException
    {
        if (locked) if (isLockOwner(source) == false)
        {
            throw new LockException(this + "is locked");
        }
        this.data = value;
        if (report)
        {
            reportChange(source);
        }
    }

    public void setValue(String key, String value, Object source) throws LockException
    {
        // Parsed as a Double, then narrowed to float before storing; non-numeric text throws
        // NumberFormatException.
        setValue((new Double(value)).floatValue(), source);
        
    }
    
    public String toString()
    {
        // Printed at float precision, so this can differ from getValue(String), which prints the
        // full double.
        return Float.toString((float) data);
    }
}
