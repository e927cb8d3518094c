package org.belnofen.stone.soup.browser.cache;

import org.belnofen.stone.soup.browser.ResourceStore;
import org.belnofen.stone.soup.mjdb.data.field.LongField;
import org.belnofen.stone.soup.mjdb.data.group.Row;
import org.belnofen.stone.soup.mjdb.data.group.Table;

/**
 * A simple resource store that gets rid of resources that haven't been asked for a certain while.
 * 
 *
 */
public class SimpleResourceStore extends Table 
							implements ResourceStore, Runnable
{
	// time to live for a resource
	private static final int TTL=60000;
	
	// table definition
	private static int URL_COL=0;
	private static int RESOURCE_COL=1;
	private static int ACCESS_TIME_COL=2;
	private static int COLUMNS=3;
	
	/**
	 * Create the store and start the monitor
	 */
	public SimpleResourceStore()
	{	
		// Three columns: url, resource and last access time, in the order of the index constants
		// above.
		super(COLUMNS);	
		
		try
		{
			setColumnTitle(URL_COL, "url", this);
			setColumnTitle(RESOURCE_COL, "resource", this);
			setColumnTitle(ACCESS_TIME_COL, "accessTime", this);
		}
		catch (Exception e)
		{
			// should not happen			
		}
		
		// start the monitor thread
		Thread monitor = new Thread(this, "ResourceStore Monitor");
		monitor.setDaemon(true);
		monitor.start();
			
	}
	
	/**
	 * Get the resource associated with the given url.
	 * 
	 * Also sets the access time to now.
	 * 
	 * @param url
	 * @return Object
	 */
	public Object retrieve(String url)
	{
		Object resource=null;
		
		try
		{
			// A url that is not stored, or any failure during the lookup, leaves the result null.
			synchronized (this)
			{
			int index = findInCol(URL_COL, url);
			
			if (index != -1)
			{
				resource = getField(RESOURCE_COL, index);
				
				// Reading a resource restarts its TTL, so it is kept for 60000 ms after its last
				// retrieve rather than after it was stored.
				setField(ACCESS_TIME_COL, index, new LongField(System.currentTimeMillis()), this);
			}
			}
		}
		catch (Exception e)
		{
			
		}
						
		return resource;
	}
	
	/**
	 * Implementation of run.
	 * 
	 * Handles monitoring of the store
	 */
	public void run()
	{		
		while (true)
		{
			try
			{
				// wait for a second
				try
				{
					// The store is checked once a second, so a resource may outlive the TTL by
					// about a second before it goes.
					Thread.sleep(1000);
				}
				catch (Exception e)
				{
					
				}
				
				// check for stale resources				
				synchronized (this)
				{
				for (int loop=0;loop < getNoOfRows();loop++)
				{
					// get the last access time
					long accessTime = ((LongField)getField(ACCESS_TIME_COL, loop)).getValue();
					
					// if too stale, remove
					if (System.currentTimeMillis() - accessTime >= TTL) 
					{
						String url = getField(URL_COL, loop).toString();
						
						removeRow(loop, this);
						loop--;
					}
				}		
				}
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	/**
	 * store the resource associated with the given url
	 */
	public void store(String url, Object resource)
	{
		try
		{
			Row row = new Row(COLUMNS);
	
			row.setField(URL_COL, url, this);	
			row.setField(RESOURCE_COL, resource, this);	
			row.setField(ACCESS_TIME_COL, new LongField(System.currentTimeMillis()), this);	
			
			// The TTL of a new row starts when it is stored.
			addRow(row, resource);
		}
		catch (Exception e)
		{
			
		}
	}
}
