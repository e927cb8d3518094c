/*
 * Holds a three-dimensional integer point as three IntField components, each with its own value
 * and min/max bounds. Callers can address a component either through the per-axis accessors or by
 * name ("x", "xMin", "zMax" and so on) through getValue(name) and setValue(name,value,source). The
 * value setters write the component with this field as its source, then report the change under
 * the caller's source when reporting is on. Range setters do not report, and comparison is not
 * supported.
 */
package org.belnofen.stone.soup.mjdb.data.field;

/**
 * Point/Coordinate field.
 */
public class Point3DField extends Field
{
	/**
	 * Default field identifier.
	 */
	public static String DEFAULT_ID = "_Point3D";

	/**
	 * x coordinate.
	 */
	private IntField x = new IntField(0);

	/**
	 * y coordinate.
	 */
	private IntField y = new IntField(0);
	
	/** 
	 * z coordinate.
	 */
	private IntField z = new IntField(0);

	public Point3DField()
	{
		super();
	}

	public Point3DField(int x,int y,int z)
	{
		super();
		try
		{
			// Each component is set with this field as source. If one set throws LockException the
			// remaining components are skipped, and the exception is caught so construction never
			// throws it.
			this.x.setValue(x,this);
			this.y.setValue(y,this);
			this.z.setValue(z,this);
		} catch (LockException ex)
		{
		}
		
	}

	/**
	 * Every call throws, so points cannot be ordered or matched in searches.
	 */
	public int compare(Field target) throws CompareException
	{
		throw new CompareException("Can't compare "+target+" not implemented");
	}

	public String getValue(String name)
	{
		// Names are matched case-sensitively and a null name throws NullPointerException. Results
		// are turned into text by concatenation, so x = 5 gives "5".
		if (name.equals("x")) return(getValueX()+"");
		else
		if (name.equals("xMin")) return(getValueXMin()+"");
		else
		if (name.equals("xMax")) return(getValueXMax()+"");
		else
		if (name.equals("y")) return(getValueY()+"");
		else
		if (name.equals("yMin")) return(getValueYMin()+"");
		else
		if (name.equals("yMax")) return(getValueYMax()+"");
		else
		if (name.equals("z")) return(getValueZ()+"");
		else
		if (name.equals("zMin")) return(getValueZMin()+"");
		else
		if (name.equals("zMax")) return(getValueZMax()+"");
		// Any unrecognised name, such as "X" or "w", yields "?".
		return("?");
	}

	public int getValueX()
	{
		return(x.getValue());
	}
	
	public int getValueXMax()
	{
		return(x.getValueMax());
	}
	
	public int getValueXMin()
	{
		return(x.getValueMin());
	}
	
	public int getValueY()
	{
		return(y.getValue());
	}
	
	public int getValueYMax()
	{
		return(y.getValueMax());
	}
	
	public int getValueYMin()
	{
		return(y.getValueMin());
	}

	public int getValueZ()
	{
		return(z.getValue());
	}
	
	public int getValueZMax()
	{
		return(z.getValueMax());
	}
	
	public int getValueZMin()
	{
		return(z.getValueMin());
	}

	public boolean hasChanged()
	{
		// True if any component reports a change; the non-short-circuit | calls hasChanged on all
		// three.
		return(x.hasChanged() | y.hasChanged() | z.hasChanged());
	}
	
	/**
	 * Set min and max values of all coordinates.
	 */
	public void setRange(int newXValueMin,int newYValueMin,int newZValueMin,int newXValueMax,int newYValueMax,int newZValueMax)
	{
		// Arguments come as three minima then three maxima, so setRange(0,0,0,10,20,30) bounds x
		// to 0..10, y to 0..20 and z to 0..30.
		x.setValueMin(newXValueMin);
		x.setValueMax(newXValueMax);
		y.setValueMin(newYValueMin);
		y.setValueMax(newYValueMax);
		z.setValueMin(newZValueMin);
		z.setValueMax(newZValueMax);
	}

	/**
	 * @param value The data to set.
	 */
	public void setValue(String name,String value,Object source) throws LockException
	{
		// There is no lock check at this level. Coordinates are set with the caller's source, and
		// unknown names are ignored.
		if (name.equals("x"))
			setValueX(Integer.parseInt(value),source);
		else
		if (name.equals("y"))
			setValueY(Integer.parseInt(value),source);
		else
		if (name.equals("z"))
			setValueZ(Integer.parseInt(value),source);
		else
			if (name.equals("xMin"))
				setValueXMin(Integer.parseInt(value));
			else
				if (name.equals("xMax"))
					setValueXMax(Integer.parseInt(value));
				else
					if (name.equals("yMin"))
						setValueYMin(Integer.parseInt(value));
					else
						if (name.equals("yMax"))
							setValueYMax(Integer.parseInt(value));
						else
							if (name.equals("zMin"))
								setValueZMin(Integer.parseInt(value));
							else
								if (name.equals("zMax"))
									setValueZMax(Integer.parseInt(value));
	}

	/** Set x value.
	 * @param newData Sets x.
	 */
	public void setValueX(int newData,Object source) throws LockException
	{
		// The component sees this field as its source, while listeners are told the caller's
		// source; reporting depends on the inherited report flag.
		x.setValue(newData,this);
		if (report) reportChange(source);
	}
	
	public void setValueXMax(int newXValueMax)
	{
		// Bound changes go straight to the component and are never reported.
		x.setValueMax(newXValueMax);
	}
	
	public void setValueXMin(int newXValueMin)
	{
		x.setValueMin(newXValueMin);
	}
	
	/** Set y value.
	 * @param newData Sets y.
	 */
	public void setValueY(int newData,Object source) throws LockException
	{
		// Same pattern as setValueX: write with this field as source, then report under the
		// caller's source.
		y.setValue(newData,this);
		if (report) reportChange(source);
	}
	
	public void setValueYMax(int newYValueMax)
	{
		y.setValueMax(newYValueMax);
	}
	
	public void setValueYMin(int newYValueMin)
	{
		y.setValueMin(newYValueMin);
	}

	/** Set z value.
	 * @param newData Sets z.
	 */
	public void setValueZ(int newData,Object source) throws LockException
	{
		// Same pattern as setValueX for the z component.
		z.setValue(newData,this);
		if (report) reportChange(source);
	}
	
	public void setValueZMax(int newZValueMax)
	{
		z.setValueMax(newZValueMax);
	}
	
	public void setValueZMin(int newZValueMin)
	{
		z.setValueMin(newZValueMin);
	}

	/** 
	 * String representation.
	 * @return <code>StringBuffer.toString()</code>
	 */
	public String toString()
	{
		// Return concatenated X, Y and Z values in the format x,y,z
		return(new StringBuffer(x.toString())
				.append(",")
				.append(y.toString())
				.append(",")
				.append(z.toString())
				.toString());
	}
}
