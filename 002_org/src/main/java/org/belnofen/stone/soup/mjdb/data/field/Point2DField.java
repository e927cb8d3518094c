/*
 * Represents a point as two IntField components that carry the values, bounds and per-axis changed
 * flags, while this object owns the listeners. setValueX and setValueY write a component with the
 * point itself as source and mark both the component and the point changed. They then notify the
 * point's listeners with the caller's source. The string keys x, y, xMin, xMax, yMin and yMax map
 * onto the component getters and setters.
 */
package org.belnofen.stone.soup.mjdb.data.field;

/**
 * A Field holding a two dimensional integer point.
 */
public class Point2DField extends Field
{
    public static String DEFAULT_ID = "_Point2D";

    /**
     * Both components start at 0 with the full int range and have no listeners of their own.
     */
    private IntField x = new IntField(0);
    private IntField y = new IntField(0);

    public Point2DField()
    {
    }

    public Point2DField(int xValue, int yValue)
    {
        try
        {
            // The default full-range components leave these values uncapped, and fresh components
            // are unlocked, so the caught exception cannot arise.
            x.setValue(xValue,this);
            y.setValue(yValue,this);
        }
        catch (LockException e)
        {
        }
    }

    public Point2DField(int xValue,int xMin,int xMax,int yValue,int yMin,int yMax)
    {
        // Replaces the default components; the initial values are stored without capping to the
        // given bounds.
        x = new IntField(xValue,xMin,xMax);
        y = new IntField(yValue,yMin,yMax);
    }

    public int compare(Field field) throws CompareException
    {
        throw new CompareException("Can't compare " + field  + " not implemented");
    }

    public String getValue(String key)
    {
        if ( key.equals("x") == true)
        {
            return "" + getValueX();
        }
        if ( key.equals("xMin") == true)
        {
            return "" + getValueXMin();
        }
         if ( key.equals("xMax") == true)
        {
            return "" + getValueXMax();
        }
        if ( key.equals("y") == true)
        {
            return "" + getValueY();
        }
        if ( key.equals("yMin") == true)
        {
            return "" + getValueYMin();
        }
        if ( key.equals("yMax") == true)
        {
            return "" + getValueYMax();
        }
        // Unknown keys give "?".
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

    public boolean hasChanged()
    {
        // Reads only the components' flags, so it is true when either coordinate changed; the
        // point's own flag is not consulted.
        return (x.hasChanged() | y.hasChanged());
    }

    public void resetChanged()
    {
        x.resetChanged();
        y.resetChanged();
        // Clears both components and the point, so a later hasChanged starts from false.
        super.resetChanged();
    }

    /**
     * Argument order is xMin, yMin, xMax, yMax, unlike the constructor, which groups each axis as
     * value, min, max.
     */
    public void setRange(int xMin, int yMin, int xMax, int yMax)
    {
        x.setValueMin(xMin);
        x.setValueMax(xMax);
        y.setValueMin(yMin);
        y.setValueMax(yMax);
    }

    /**
     * Coordinates are set with the caller's source. Unknown keys do nothing.
     */
    public void setValue(String key, String value, Object source) throws LockException
    {
        if (key.equals("x"))
        {
            setValueX(Integer.parseInt(value), source);
        }
        else if (key.equals("y"))
        {
            setValueY(Integer.parseInt(value), source);
        }
        else if (key.equals("xMin"))
        {
            this.setValueXMin(Integer.parseInt(value));
        }
        else if (key.equals("xMax"))
        {
            this.setValueXMax(Integer.parseInt(value));
        }
        else if (key.equals("yMin"))
        {
            this.setValueYMin(Integer.parseInt(value));
        }
        else if (key.equals("yMax"))
        {
            this.setValueYMax(Integer.parseInt(value));
        }
    }
    
    public void setValueX(int value,Object source) throws LockException
    {
        // Returns early when the raw value equals the current x, leaving flags and listeners
        // untouched.
        if (x.getValue() == value)
        {
            return;
        }
        // Passing this as source makes the point the writer seen by x's lock-owner check, and x's
        // bounds cap the value; the listener report below uses the caller's source instead.
        x.setValue(value, this);
        x.setChanged();
        setChanged();
        if (report)
        {
            reportChange(source);
        }
    }

    public void setValueXMax(int max)
    {
        x.setValueMax(max);
    }

    public void setValueXMin(int min)
    {
        x.setValueMin(min);
    }

    public void setValueY(int value,Object source) throws LockException
    {
        // Same sequence as setValueX, applied to the y component.
        if (y.getValue() == value)
        {
            return;
        }
        y.setValue(value, this);
        y.setChanged();
        setChanged();
        if (report)
        {
            reportChange(source);
        }
    }

    public void setValueYMax(int max)
    {
        y.setValueMax(max);
    }

    public void setValueYMin(int min)
    {
        y.setValueMin(min);
    }

    public String toString()
    {
        // Formats as "x,y", e.g. "3,4".
        return "" + x.toString() + "," + y.toString();
    }
}
