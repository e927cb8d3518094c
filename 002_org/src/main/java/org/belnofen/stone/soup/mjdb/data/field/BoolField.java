package org.belnofen.stone.soup.mjdb.data.field;

/**
 * This is a simple boolean value object.
 */
public class BoolField extends Field
{
	/** The default ID for this object. */
	public static String DEFAULT_ID = "_Bool";
	/** Holds the value of this object. */
	private boolean data = false;	
	
	/**
	 * Create an empty boolean object.
	 */
	public BoolField()
	{		
	}
	
	/**
	 * Create an boolean object with the supplied value.
	 * @param data The data to set.
	 */
	public BoolField( boolean data )
	{
		this.data = data;
	}

	public int compare( Field target ) throws CompareException
	{
		if( target instanceof BoolField )
		{
			// The result is EQ only when both values are the same. Any non-boolean target throws
			// rather than comparing.
			if( ((BoolField)target).getValue() == data )
			{
				return Field.EQ;
			}
			else if( ((BoolField)target).getValue() && data == false )
			{
				return Field.GT;
			}
			else
			{
				return Field.LT;
			}
		}
		else
		{
			throw new CompareException( "Can't compare " + data + " with boolean" );
		}
	}

	/**
	 * @return Returns the data.
	 */
	public boolean getValue()
	{
		return data;
	}
	
	public String getValue( String path )
	{
		return data + "";
	}
	
	/**
	 * Range checks are not supported for booleans, this always throws.
	 * @param min
	 * @param inclusiveMin
	 * @param max
	 * @param inclusiveMax
	 * @return
	 * @throws CompareException
	 */
	public boolean inRange( Object min, boolean inclusiveMin, Object max, boolean inclusiveMax ) throws CompareException
	{
		throw new CompareException( "Can't check range of boolean" );
	}
	
	public void setValue( String path, String value, Object source ) throws LockException
	{
		// Only the exact lower-case "true" sets true. Anything else, including "TRUE", sets false.
		// A null value throws.
		if( value.equals( "true" ) )
		{
			setValue( true, source );
		}
		else
		{
			setValue( false, source );
		}
	}
	
	/**
	 * @param data The data to set.
	 */
	public void setValue( boolean data, Object source ) throws LockException
	{
		// Here the lock owner may still change the value; only other sources are refused.
		if( locked && ! isLockOwner( source ))
		{
			throw new LockException( this + "is locked" );
		}		
		// An unchanged value returns early, so listeners are not notified and the changed flag is
		// left as it was.
		if( data == this.data )
		{		
			return;
		}
		this.data = data;
		setChanged();
		// Check if there are any listeners that need to hear of this change...
		if( report )
		{
			reportChange( source );
		}
	}	

	/**
	 * Get the value of this object as a string.
	 */
	public String toString()
	{
		return data + "";
	}
}
