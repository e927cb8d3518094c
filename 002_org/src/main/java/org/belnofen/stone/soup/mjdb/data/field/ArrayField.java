package org.belnofen.stone.soup.mjdb.data.field;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Objects that contain vectors of fields.
 */
public abstract class ArrayField extends Field
{
	/** The default ID for this object. */
	public static String DEFAULT_ID = "_Array";
	
	// Is this object a Hashed Array?
	private boolean hashed = false;
	/**
	 * vector and owners are parallel: owners holds the source that placed the element at the same
	 * index. Every change must update both at the same index.
	 */
	private Vector vector = new Vector();
	/**
	 * Keyed by element ID and only filled while hashed. Access it through isHashed(), which
	 * creates the table on first use.
	 */
	private Hashtable vectorHash = null;
	private Vector owners = new Vector();
	
	public void _add( Field object, Object source ) throws LockException
	{
		// Any lock blocks changes here, even for the lock owner, because the owner is not checked.
		if( locked )
		{
			throw new LockException( this + "is locked" );
		}
		vector.addElement( object );
		if( isHashed() )
		{
			// With duplicate IDs the later element replaces the earlier one in the table. A hashed
			// findId then returns the latest element, while an unhashed search returns the first.
			vectorHash.put( object.getId(), object );
		}
		owners.addElement( source );
		setChanged();
		// Check if there are any listeners that need to hear of this change...
		if( report )
		{
			reportChange( source );
		}
	}

	public Field _get( int index )
	{
		return (Field) vector.elementAt( index );
	}

	public void _insert( Field object, int index, Object source ) throws LockException
	{
		if( locked )
		{
			throw new LockException( this + "is locked" );
		}
		vector.insertElementAt( object, index );
		if( isHashed() )
		{
			vectorHash.put( object.getId(), object );
		}
		owners.insertElementAt( source, index );
		setChanged();
		// Check if there are any listeners that need to hear of this change...
		if( report )
		{
			reportChange( source );
		}
	}

	public void _remove( int index, Object source ) throws LockException
	{
		if( locked )
		{
			throw new LockException( this + "is locked" );
		}
		if( isHashed() )
		{
			// The element is read before removal so that its ID can be dropped from the table.
			vectorHash.remove(((Field)vector.elementAt( index )).getId() );
		}	
		vector.removeElementAt( index );
		owners.removeElementAt( index );
		setChanged();
		// Check if there are any listeners that need to hear of this change...
		if( report )
		{
			reportChange( source );
		}
	}

	/**
	 * Remove an object from the array.
	 * @param object
	 * @param source
	 * @throws LockException
	 */
	public void _remove( Field object, Object source ) throws LockException
	{
		if( locked )
		{
			throw new LockException( this + "is locked" );
		}
		if( isHashed() )
		{
			vectorHash.remove( object.getId() );
		}
		// The index must be taken before removeElement, or the owner entry can no longer be found.
		// An object that is not held gives index -1, and removeElementAt throws.
		owners.removeElementAt( vector.indexOf( object ) );
		vector.removeElement( object );
		setChanged();
		// Check if there are any listeners that need to hear of this change...
		if( report )
		{
			reportChange( source );
		}
	}

	public void _set( Field object, int index, Object source ) throws LockException
	{
		if( locked )
		{
			throw new LockException( this + "is locked" );
		}
		if( isHashed() )
		{
			vectorHash.remove(((Field)vector.elementAt( index )).getId() );
			vectorHash.put( object.getId(), object );
		}
		vector.setElementAt( object, index );
		owners.setElementAt( source, index );
		setChanged();
		// Check if there are any listeners that need to hear of this change...
		if( report )
		{
			reportChange( source );
		}
	}

	public int compare( Field target ) throws CompareException 
	{
		return 0;
	}

	public Field findId( String id ) 
	{
		if( isHashed() )
		{
			Object field = vectorHash.get( id );
			if( field == null )
			{
				return null;
			}
			else
			{
				return (Field) field;
			}
		}
		else
		{
			 // Linear search that returns the first element whose ID matches.
			 for( int loop = 0; loop < size(); loop++ )
			 {
				 if( _get( loop ).getId().equals( id ) )
				 {
					 return _get( loop );
				 }
			 }
			 return null;
		}
	}

	public Object getOwner(int index)
	{
		return this.owners.elementAt( index );
	}
	
	public Object getOwner(Object data)
	{
		// indexOf matches by equals. If the data is not held, the index is -1 and elementAt
		// throws.
		int index = this.vector.indexOf( data );
		return this.owners.elementAt( index );
	}

	public String getValue( String path )
	{
		return null;
	}

	public boolean hasChanged()
	{
		boolean state = super.hasChanged();
		for( int loop = 0; loop < size(); loop++ )
		{
			if( _get( loop ).hasChanged() )
			{
				state = true;
			}
		}
		// Keep the combined change state of the elements on this field.
		if( state )
		{
			// Once any element has changed, this array stays marked changed until resetChanged is
			// called, even if the elements are reset on their own.
			setChanged();
		}
		return state;
	}

	public boolean isHashed()
	{
		if( hashed  && vectorHash == null )
		{
			vectorHash = new Hashtable();
		}
		return hashed;
	}

	public void register( DataLinker linker)
	{
		for( int loop = 0; loop < size(); loop++ )
		{
			// Skips the linker itself when it is one of the elements. A lock failure is ignored
			// and the element is still registered recursively.
			if( linker != _get( loop ) )
			{
				try
				{
					linker.add( _get( loop ), this );
				}
				catch( LockException le )
				{
					// Nothing we can do...
				}
				_get( loop ).register( linker );
			}
		}
	}
	
	public void replace( Field oldObj, Field newObj )
	{
		for( int loop = 0; loop < size(); loop++ )
		{
			if( _get( loop ) == oldObj )
			{
				try
				{
					// After this call the slot holds newObj, so the recursive replace below goes
					// into the new element. If this array is locked, the old element stays and is
					// searched instead.
					_set( newObj, loop, this );
				}
				catch( LockException e )
				{
					// We can do nothing about this error...
				}
			}
			_get( loop ).replace( oldObj, newObj );
		}
	}

	/**
	 * Reset the state of the field back to changed = false.
	 */
	public void resetChanged()
	{
		super.resetChanged();
		for( int loop = 0; loop < size(); loop++ )
		{
			_get( loop ).resetChanged();
		}
	}

	public void setEmpty() throws LockException
	{
		if( locked )
		{
			throw new LockException( this + "is locked" );
		}
		// Clears without marking the array changed and without notifying listeners.
		this.vector = new Vector();
		if( isHashed() )
		{
			this.vectorHash = new Hashtable();
		}
		this.owners = new Vector();
	}

	public void setHashed( boolean newHashed )
	{
		this.hashed = newHashed;
		// Existing elements are not added to the new table. Set hashing before adding elements, or
		// findId will miss them.
		this.vectorHash = new Hashtable();
	}

	public void setValue( String path, String value, Object source ) throws LockException
	{
		if( locked )
		{
			throw new LockException( this + "is locked" );
		}
	}

	/**
	 * Get the size of the vector array of objects.
	 * @return
	 */
	public int size()
	{
		return vector.size();
	}
}
