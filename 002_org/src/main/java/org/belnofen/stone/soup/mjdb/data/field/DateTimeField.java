package org.belnofen.stone.soup.mjdb.data.field;

/**
 * Represents a date and a time field used to store date/time information of an event.
 */
public class DateTimeField extends Field
{
	/** The default ID for this object. */
	public static String DEFAULT_ID = "_DateTime";

	private DateField date;
	private TimeField time;

	/**
	 * The default constructor creates a date/time starting in todays date. 	
	 */
	public DateTimeField()
	{		
		// Both parts take the current date and time when constructed.
		date = new DateField();
		time = new TimeField();
	}
	
	/**
	 * Add the given number of days to the date and return a newly created date.
	 */
	public DateField addDays( int days )
	{		
		return date.addDays( days );
	}
	
	public boolean after( DateField dte )
	{
		return date.after( dte );
	}
	
	public boolean after( DateField dte, boolean inclusive )
	{
		return date.after( dte, inclusive );
	}
	
	/**
	 * Only the date part counts, so compare, before, after and isSame ignore the time.
	 */
	long asLong()
	{
		return date.asLong();
	}
	
	public boolean before( DateField dte )
	{
		return date.before( dte );
	}
	
	public boolean before( DateField dte, boolean inclusive )
	{
		return date.before( dte, inclusive );
	}
	
	public int compare( Field target ) throws CompareException
	{
		if ( target instanceof DateTimeField )
			return date.compare( ( (DateTimeField) target ).date );
		return date.compare( target );
	}
	
	public String getConsiseDate()
	{
		return date.getConsiseDate();
	}

	public String getDay() {
		return date.getDay();
	}

	public String getMonth()
	{
		return this.date.getMonth();
	}

	public String getShortDate()
	{
		return date.getShortDate();
	}
	
	public DateField getStartOfWeek()
	{
		return this.date.getStartOfWeek();
	}

	public String getValue(String path)
	{
		// Returns only the date, and setValue below parses only the date. The time part is changed
		// only through setTime.
		return date.getValue( path );
	}

	public String getYear()
	{
		return date.getYear();
	}

	public boolean isSame( DateField dte )
	{
		return date.isSame( dte );
	}

	public void setValue(String path, String value, Object source) throws LockException, ConstructException
	{
		date.setValue( path, value, source );
	}

	public String toString()
	{
		// Joins the date and the time with a single space, for example "05/03/2004" followed by
		// the time's own text.
		return date.getConsiseDate() + " " + time.toString();
	}
	
	public String getHours()
	{
		return time.getHours();
	}
	
	public String getMinutes()
	{
		return time.getMinutes();
	}
	
	public String getSeconds()
	{
		return time.getSeconds();
	}

	public void setDate( DateField d )
	{
		// The given objects are held directly, so later changes to them show through this field.
		this.date = d;
	}

	public void setTime( TimeField t )
	{
		this.time = t;
	}
}
