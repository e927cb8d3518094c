package org.belnofen.stone.soup.mjdb.data.field;

import java.util.Calendar;
import java.util.Date;

/**
 * This object represents a date that can be manipulated and retrieved in any format you like.. <br>
 */
public class DateField extends Field
{
	/** The default ID for this object. */
	public static String DEFAULT_ID = "_Date";
	
	private int day;
	private int dayNo;
	private int month;
	public static final String[] SHORT_MONTH_NAME = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	private int monthNo;
	private int year;
	private char delimiter = '/';

	/**
	 * Construct a date using the todays date.
	 */
	public DateField()
	{
        Calendar cal = Calendar.getInstance();
        // Get the components of the date
        day = cal.get(Calendar.DAY_OF_MONTH);   // 1...
        month = cal.get(Calendar.MONTH) + 1; 	// 0... January=0, Dec=11
        year = cal.get(Calendar.YEAR);          // 4 digit year
        dayNo = cal.get(Calendar.DAY_OF_WEEK);  // 1=Sun, 7=Sat
	}

	/**
	 * Construct a date from the given day, month (1-12) and year.
	 * @param day
	 * @param month
	 * @param year
	 */
	public DateField( int day, int month, int year )
	{
        // Values are stored as given and not checked. Calendar is lenient by default, so 31/2
        // gives the weekday of the date it rolls over to in March.
        this.day = day;
        this.month = month;
        this.year = year;
        
        Calendar cal = Calendar.getInstance();
        cal.set( Calendar.YEAR, year );
        cal.set( Calendar.MONTH, month - 1 );
        cal.set( Calendar.DAY_OF_MONTH, day );
        dayNo = cal.get(Calendar.DAY_OF_WEEK);  // 1=Sun, 7=Sat
	}
	
	/**
	 * Construct a date from a string formatted as dd/mm/yy or dd/mm/yyyy. <br>
	 * The ConstructException is thrown if the string is formatted incorrectly. <br>
	 * @param date
	 * @throws ConstructException
	 */
	public DateField( String date ) throws ConstructException
	{
		try
		{
			setValue( null, date, this );
		}
		catch ( LockException e ) 
		{
			// Since we are creating this, we don't care about locks!
		}
	}
		
	/**
	 * Add the given number of days to the current date and return a newly created one.
	 * @return
	 */
	public DateField addDays( int days )
	{
        Calendar cal = Calendar.getInstance();
        cal.set( Calendar.YEAR, year );
        cal.set( Calendar.MONTH, month - 1 );
        cal.set( Calendar.DAY_OF_MONTH, day );
        // Adding to DAY_OF_YEAR carries across month and year ends: 30/12/2004 plus 3 days gives
        // 02/01/2005.
        cal.add( Calendar.DAY_OF_YEAR , days );
        return new DateField( cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR) );      
	}
	

	public boolean after( DateField date )
	{
		return after( date, false );
	}
	
	/**
	 * Check if this date instance is after the argument, also true if equal when inclusive.
	 * @param date
	 * @param inclusive
	 * @return
	 */
	public boolean after( DateField date, boolean inclusive )
	{
		if( inclusive )
		{
			if( asLong() >= date.asLong() )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			if( asLong() > date.asLong() )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Get the date as a long integer, the format is CCYYMMDD.
	 * @return
	 */
	public long asLong()
	{
		// Uses the zero-padded month and day strings, so 5 March 2004 becomes 20040305. The
		// ordering of before, after and isSame depends on this number.
		return Long.parseLong( new String( getYear() + getMonth() + getDay() ) );
	}
	
	public boolean before( DateField date )
	{
		return before( date, false );
	}
	
	/**
	 * Check if this date instance is before the argument, also true if equal when inclusive.
	 * @param date
	 * @param inclusive 
	 * @return
	 */
	public boolean before( DateField date, boolean inclusive )
	{
		if( inclusive )
		{
			if( asLong() <= date.asLong() )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			if( asLong() < date.asLong() )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	public int compare( Field target ) throws CompareException 
	{
		if( target instanceof DateField )
		{
			if( isSame((DateField)target) )
			{
				return Field.EQ; 
			}
			else if( after((DateField)target) )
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
			throw new CompareException( "Can't compare " + target + " with date" );
		}
	}
	
	/**
	 * Get the date formatted as dd/mm/yyyy or dd-mm-yyyy.
	 * @return
	 */
	public String getConsiseDate()
	{
		// The day and month are zero-padded: 5 March 2004 gives "05/03/2004" with the default
		// delimiter.
		return new String( getDay() + delimiter + getMonth() + delimiter + getYear() );		
	}
	
	/**
	 * Get the date in the Java Calendar format which is zero based, i.e. jan = 0.
	 * @return
	 */
	public Calendar getCalendar()
	{
		// Only the date fields are set. The time of day stays at the moment of the call.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.YEAR, year);
		return calendar;
	}
	
	/**
	 * Get the 2 digit character form of the day.
	 * @return Returns the day with a preceeding 0 if it is less than 10..
	 */
	public String getDay()
	{
		if( day < 10 )
		{
			return new String( "0" + day );
		}
		return new String( day + "");
	}
	
	/**
	 * Get the day as a number 
	 * @return Returns the day as a number.
	 */
	public int getDayInt()
	{
		return day;
	}
	
	/**
	 * Get the day of the week as an integer between 1 and 7. Sunday = 1.
	 * @return
	 */
	public int getDayOfWeek()
	{
		return dayNo;
	}
	
	/**
	 * Get the delimiter for the date, by default it is '/'.
	 * @return
	 */
	public char getDelimiter()
	{
		return delimiter;
	}

	/**
	 * @return Returns the month.
	 */
	public String getMonth()
	{
		if( month < 10 )
		{
			return new String( "0" + month );
		}
		return new String( month + "" );
	}
	
	/**
	 * Get the month as a number, January = 1.
	 * @return Returns the month as a number.
	 */
	public int getMonthInt()
	{
		return month;
	}
	
	/**
	 * Get the 3 letter name of the month, e.g. "Jan"
	 * @return
	 */
	public String getMonthName()
	{
		// month must be 1 to 12. Any other value throws ArrayIndexOutOfBoundsException.
		return SHORT_MONTH_NAME[month-1];
	}

	/**
	 * Get the date as a short form e.g. 1/1/2004 is "Thu 1 Jan 2004"
	 * @return
	 */
	public String getShortDate()
	{
		String dayString = "?";
				
		// A dayNo outside 1 to 7 leaves "?". The day is not padded, so the result looks like "Thu
		// 1 Jan 2004".
		switch ( dayNo )
		{
		case 1:
			dayString = "Sun";
			break;
		case 2:
			dayString = "Mon";
			break;
		case 3:
			dayString = "Tue";
			break;
		case 4:
			dayString = "Wed";
			break;
		case 5:
			dayString = "Thu";
			break;
		case 6:
			dayString = "Fri";
			break;
		case 7:
			dayString = "Sat";
			break;
		}
		
		return new String( dayString + " " + day + " " + SHORT_MONTH_NAME[month-1] + " " + year );
	}
	
	/**
	 * Calculate the date of the start of this weeks date. 
	 * @return
	 */
	public DateField getStartOfWeek()
	{
		Calendar cal = Calendar.getInstance();
		cal.set( Calendar.YEAR, year );
		cal.set( Calendar.MONTH, month - 1 );
		cal.set( Calendar.DAY_OF_MONTH, day );
		// The first day of the week follows the default locale.
		while ( cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek() )
		{
			// add steps back one day, carrying across month and year ends.
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		return new DateField( cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR) );
	}
	
	public String getValue( String path ) 
	{
		return getConsiseDate();
	}	
	
	/**
	 * @return Returns the year.
	 */
	public String getYear()
	{
		return new String(year + "");
	}
	
	/**
	 * Get the year as an integer.
	 * @return Returns the year.
	 */
	public int getYearInt()
	{
		return year;
	}
	
	/**
	 * Check if the date are the same.   
	 * 
	 * @param date The date to compare with.
	 */
	public boolean isSame( DateField date )
	{
		if( date.asLong() == asLong() )
		{
			return true;
		}
		return false;
	}

	/**
	 * Set the delimiter (either / or - )
	 * @param newDelimiter
	 */
	public void setDelimiter( char newDelimiter )
	{
		this.delimiter = newDelimiter;
	}	
	

	public void setValue( String path, String value, Object source ) throws LockException, ConstructException
	{
		if( locked && ! isLockOwner( source ))
		{
			throw new LockException( this + "is locked" );
		}
		
		try
		{
			// Only the lengths 10 and 8 are accepted, for example "05/03/2004" or "05/03/04". A
			// null value fails here and is rethrown as ConstructException.
			if( value.length() == 10 )
			{
				int newDay = Integer.parseInt(value.substring(0,2));
				int newMonth = Integer.parseInt(value.substring(3,5));
				this.year = Integer.parseInt(value.substring(6,10));
				this.day = newDay;
				this.month = newMonth;
				// Only the character at index 2 is kept as the delimiter. The separator at index 5
				// is never read.
				this.delimiter = value.charAt( 2 );
			}
			else if( value.length() == 8 )
			{
				this.day = Integer.parseInt(value.substring(0,2));
				this.month = Integer.parseInt(value.substring(3,5));
				this.year = Integer.parseInt(value.substring(6,8));
				// Two-digit years always fall in 2000 to 2099, so "99" gives 2099.
				this.year += 2000;
				this.delimiter = value.charAt( 2 );
			}
			else
			{
				// This is caught just below and wrapped again, so the message carries the value
				// twice.
				throw new ConstructException( "Construct value from " +  value );
			}
		}
		catch( Exception e )
		{
			throw new ConstructException( "Construct value from " +  value + ": " + e );			
		}
		
        // The weekday is recomputed after every successful parse so that getShortDate and
        // getDayOfWeek match the new date.
        Calendar cal = Calendar.getInstance();
        cal.set( Calendar.YEAR, year );
        cal.set( Calendar.MONTH, month - 1 );
        cal.set( Calendar.DAY_OF_MONTH, day );
        dayNo = cal.get(Calendar.DAY_OF_WEEK);  // 1=Sun, 7=Sat		
	}
	
	/**
	 * Just print the date.
	 */
	public String toString()
	{
		return getConsiseDate();
	}

	public DateField( long time )
	{
		// time is milliseconds since the epoch, read in the default time zone.
		Date date = new Date( time );
        Calendar cal = Calendar.getInstance();
        cal.setTime( date );
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH) + 1;
        year = cal.get(Calendar.YEAR);
        dayNo = cal.get(Calendar.DAY_OF_WEEK);  // 1=Sun, 7=Sat
	}
}
