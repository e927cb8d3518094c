package org.belnofen.stone.soup.mjdb.data.field;

/**
 * The registry of the fields of a data model. Each field registers itself with its owner
 * through add, normally from the owner's register(DataLinker). A field marked isReference
 * names, by its id, the field it stands for; link swaps each reference for that field through
 * the owner's replace(reference, field).
 */
public class DataLinker extends ArrayField
{
	/** The default ID for this object. */
	public static String DEFAULT_ID = "_Linker";

	public DataLinker()
	{
		try
		{
			setId( DEFAULT_ID, this );
		}
		catch( LockException e )
		{
			// A new linker is never locked.
		}
	}

	/**
	 * Register a field with the object that holds it.
	 * @param field
	 * @param owner
	 * @throws LockException if the linker is locked
	 */
	public void add( Field field, Object owner ) throws LockException
	{
		_add( field, owner );
	}

	/**
	 * Get the registered field, not a reference, with the given id.
	 * @param id
	 * @return the field or null
	 */
	public Field getField( String id )
	{
		for( int loop = 0; loop < size(); loop++ )
		{
			Field field = _get( loop );
			if( !field.isReference && id.equals( field.getId() ) )
			{
				return field;
			}
		}
		return null;
	}

	/**
	 * Swap every reference for the field it names, through its owner's replace, and drop the
	 * reference from the linker. A reference naming no registered field stays as it is.
	 */
	public void link()
	{
		for( int loop = size() - 1; loop >= 0; loop-- )
		{
			Field reference = _get( loop );
			if( !reference.isReference || reference.getId() == null )
			{
				continue;
			}
			Field field = getField( reference.getId() );
			if( field == null )
			{
				continue;
			}
			Object owner = getOwner( loop );
			if( owner instanceof Field )
			{
				( (Field) owner ).replace( reference, field );
			}
			try
			{
				_remove( loop, this );
			}
			catch( LockException e )
			{
				// A locked linker keeps its entries.
			}
		}
	}
}
