package org.belnofen.stone.soup.mjdb.data.field;

import java.util.Calendar;
import java.util.Date;

/**
 * Time of day class.
 * Stores hours, minutes and seconds.
 */
public class TimeField extends Field
{
	/**
	 * Default field identifier.
	 */
	public static String DEFAULT_ID = "_Time";
	
	/** 
	 * Hours.
	 */
	private int hours = 0;
	
	/**
	 * Minutes.
	 */
	private int minutes = 0;
	
	/** 
	 * Seconds.
	 */
	private int seconds = 0;
	
	/** 
	 * Creates a new object set to the current time.
	 */
	public TimeField()
	{
		super();

		// Uses the current time in the default time zone.
		Calendar cal = Calendar.getInstance();

		hours = cal.get(Calendar.HOUR_OF_DAY);
		minutes = cal.get(Calendar.MINUTE);
		seconds = cal.get(Calendar.SECOND);
	}
	
	/** 
	 * Creates a new object.
	 * @param hours Hours.
	 * @param minutes Minutes.
	 * @param seconds Seconds.
	 */
	public TimeField(int hours,int minutes,int seconds)
	{
		super();
		// Values are stored as given, with no range check.
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	/** 
	 * Creates a new object set to 00:00:00.
	 * @param data Not used.
	 */
	public TimeField(String data)
	{
		// The argument is ignored and all parts stay 0.
		super();
	}
	
	/** 
	 * Creates a new object.
	 * @param time Field's current time.
	 */
	public TimeField(long time)
	{
		super();
		// time is in milliseconds since the epoch and is read in the default time zone.
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		hours = cal.get(Calendar.HOUR_OF_DAY);
		minutes = cal.get(Calendar.MINUTE);
		seconds = cal.get(Calendar.SECOND);
	}

	/* (non-Javadoc)
	 * @see org.belnofen.stone.soup.mjdb.data.field.Field#compare(org.belnofen.stone.soup.mjdb.data.field.Field)
	 */
	public int compare(Field target) throws CompareException
	{
		// Comparison is not implemented; all times compare as equal.
		return 0;
	}
	
	public String getHours()
	{
		// Pads to two digits, so 7 becomes "07".
		if (hours < 10) return("0"+hours); else
			return(hours+"");
	}

	public String getMinutes()
	{
		if (minutes < 10) return("0"+minutes); else
			return(minutes+"");
	}
	
	public String getSeconds()
	{
		if (seconds < 10) return("0"+seconds); else
			return(seconds+"");
	}
	
	public String getValue(String name)
	{
		// Named values are not supported.
		return(null);
	}

	/**
	 * Not supported; does nothing.
	 */
	public void setValue(String name,String value,Object source) throws LockException
	{
	}
	
	/** 
	 * String representation.
	 * @return <code>String</code> current value.
	 */
	public String toString()
	{
		// For example, 9, 5 and 30 give "09:05:30".
		return(new StringBuffer()
				.append(getHours())
				.append(":")
				.append(getMinutes())
				.append(":")
				.append(getSeconds())
				.toString());
	}
}
