/*
 * Keeps url-to-resource entries as rows of a three-column table and drops any entry that has not
 * been read or stored for a minute. store appends a row stamped with the current time, and
 * retrieve looks the url up and refreshes that stamp. A background thread sweeps the table once a
 * second. All three take the instance lock, so a sweep never runs in the middle of a lookup or an
 * insert.
 */
package org.belnofen.stone.soup.browser.cache;

import org.belnofen.stone.soup.browser.ResourceStore;
import org.belnofen.stone.soup.mjdb.data.field.LongField;
import org.belnofen.stone.soup.mjdb.data.group.Row;
import org.belnofen.stone.soup.mjdb.data.group.Table;

public class SimpleResourceStore extends Table implements ResourceStore, Runnable
{
	/**
	 * Idle lifetime in milliseconds: an entry last stamped at time t is removed by the first sweep
	 * at or after t+60000.
	 */
	private static final int TTL=60000;

	private static int URL_COL=0;
	private static int RESOURCE_COL=1;
	private static int ACCESS_TIME_COL=2;
	private static int COLUMNS=3;

	public SimpleResourceStore()
	{
		super(COLUMNS);
		try
		{
			setColumnTitle(URL_COL,"url",this);
			setColumnTitle(RESOURCE_COL,"resource",this);
			setColumnTitle(ACCESS_TIME_COL,"accessTime",this);
		}
		catch(Exception e) { }
		// Each instance starts its own daemon monitor thread, which never ends.
		Thread monitor=new Thread(this,"ResourceStore Monitor");
		monitor.setDaemon(true);
		monitor.start();
	}

	public synchronized Object retrieve(String url)
	{
		Object ret=null;
		try
		{
			// Returns null both when the url is absent and when any table call throws.
			int row=this.findInCol(URL_COL,url);
			if (row!=-1)
			{
				ret=this.getField(RESOURCE_COL,row);
				this.setField(ACCESS_TIME_COL,row,new LongField(System.currentTimeMillis()),this);
			}
		} catch(Exception e)	{	}
		return ret;
	}

	public void run()
	{
		while(true)
		{
			try
			{
				while(true)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch(Exception e) { }
					synchronized(this)
					{
						for (int row=0;row<this.getNoOfRows();row++)
						{
							long accessed=((LongField)this.getField(ACCESS_TIME_COL,row)).getValue();
							if (System.currentTimeMillis()-accessed>=TTL)
							{
								this.getField(URL_COL,row).toString();
								this.removeRow(row,this);
								// Removing a row shifts the later rows up by one, so the index
								// steps back to test the row that moved into this slot.
								row--;
							}
						}
					}
				}
			}
			catch(Exception e) { }
		}
	}

	public synchronized void store(String url,Object resource)
	{
		try
		{
			Row row=new Row(COLUMNS);
			row.setField(URL_COL,url,this);
			row.setField(RESOURCE_COL,resource,this);
			row.setField(ACCESS_TIME_COL,new LongField(System.currentTimeMillis()),this);
			// Appends a new row even when the url is already present, and any failure is ignored.
			this.addRow(row,resource);
		} catch(Exception e)	{	}
	}
}
