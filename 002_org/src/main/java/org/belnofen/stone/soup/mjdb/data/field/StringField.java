package org.belnofen.stone.soup.mjdb.data.field;

/**
 * String field.
 */
public class StringField extends Field
{
	/**
	 * Default field identifier.
	 */
	public static String DEFAULT_ID = "_String";
	
	/** 
	 * String value.
	 */
	private StringBuffer data = new StringBuffer("");

	/** 
	 * Creates a new object.
	 */
	public StringField()
	{
		super();
	}

	/** 
	 * Creates a new object.
	 * @param data Field's current value.
	 */
	public StringField(String data)
	{
		super();
		// A null argument throws NullPointerException.
		this.data = new StringBuffer(data);
	}

	/**
	 * Append a character to the string.
	 * @param c Character to be appended.
	 */
	public void append(char c)
	{
		// There is no lock check or report here; only the changed flag is set.
		data.append(c);
		setChanged();
	}
	
	/**
	 * Append another string to the end of the string.
	 * @param s String to be appended.
	 */
	public void append(String s)
	{
		data.append(s);
		setChanged();
	}
	
	/**
	 * Compare the string with a target string. The comparison
	 * is case insensitive.
	 * @param targetStr String to compare with.
	 * @return 0 if equal, 1 if this string is greater, -1 if it is less.
	 */
	public int compare(String targetStr)
	{
		// Both strings are upper-cased in the default locale. Unlike the numeric fields, 1 here
		// means this string is the greater.
		String subject = data.toString().toUpperCase();
		String target = targetStr.toUpperCase();
		int subjectSize = subject.length();
		int targetSize = target.length();
		
		// Scan through the strings to find the point of difference.
		for (int loop = 0; loop < subjectSize; loop++)
		{
			// Is the target string shorter? If so it's less than subject.
			if (loop >= targetSize) return(1);
			// If strings differ then find which is greater.
			if (subject.charAt(loop) != target.charAt(loop))
				if (subject.charAt(loop) > target.charAt(loop))
					return(1); else return(-1); 
		} 
		// At this point the strings may be of different lengths.
		if (targetSize > subjectSize) return(-1);
		// Both strings have the same length and the same characters.
		return(0);
	}

	/* (non-Javadoc)
	 * @see org.belnofen.stone.soup.mjdb.data.field.Field#compare(org.belnofen.stone.soup.mjdb.data.field.Field)
	 */
	public int compare(Field target) throws CompareException
	{
		if (target instanceof StringField)
		{
			// An empty term gives -1. With this value "Hello World", the term "WORLD*" gives 0
			// (contained), "WORLD!" gives 1 (contained, so negated), and "Zed" gives -1.
			String term = ((StringField)target).getValue();
			if (term.length() == 0) return(-1);
			// Will tell if string ends with wildcard.
			if (term.charAt(term.length()-1) == '*') return(find(term.substring(0,term.length()-1))); else
			// Will tell if string does not containt target.
			if (term.charAt(term.length()-1) == '!') { int result = find(term.substring(0,term.length()-1)); if (result == 0) result = 1; else result = 0; return(result); } else
				return(compare(term));
		}
		throw new CompareException("Can't compare "+target+" with string");
	}
	
	/**
	 * Find the target string in this string.
	 * @param targetStr String to look for, case insensitive.
	 * @return 0 if found, -1 otherwise.
	 */
	public int find(String targetStr)
	{
		String subject = data.toString().toUpperCase();
		String target = targetStr.toUpperCase();
		
		// An empty target is always found.
		if (subject.indexOf(target) > -1) return(0);
		return(-1);
	}
	
	/** 
	 * Returns the current value.
	 * @return <code>String</code> current value.
	 */
	public String getValue()
	{
		return(data.toString());
	}
	
	public String getValue(String name)
	{
		return(data.toString());
	}
	
	/**
	 * @param newData The data to set.
	 */
	public void setValue(String newData,Object source) throws LockException
	{
		if (locked)
			if (!isLockOwner(source))
				throw new LockException(this+"is locked");
		// Set changed flag to this and tell everyone else.
		if (data.toString().equals(newData)) return;
		// A null newData passes the equality test above and throws NullPointerException here.
		data = new StringBuffer(newData);
		setChanged();
		if (report) reportChange(source);
	}

	/**
	 * @param value The data to set.
	 */
	public void setValue(String name,String value,Object source) throws LockException
	{
		// Same thing here.
		setValue(value,source);
	}
	
	/** 
	 * String representation.
	 * @return <code>StringBuffer.toString()</code>
	 */
	public String toString()
	{
		// Returns a new String, so callers cannot change the buffer.
		return(new StringBuffer().append(data).toString());
	}
}
