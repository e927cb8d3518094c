package org.belnofen.stone.soup.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.belnofen.stone.soup.util.TimeWatch;

/**
 * A stream connection is a connection class that a data out and an in stream.
 * The timetout paramter timesout the connection if no data has benn sent in xxx milli seconds
 * use -1 for none.
 * 
 *
 */
public class StreamConnection implements Connection, Runnable, ActionListener
{

	private InputStream inputStream;

	private OutputStream	outputStream;

	private long lastWrite = 0;

	private long timeoutTime = -1;

	private long dataSize = 0;

	private ConnectionListener listener;

	private String alias;

	private TimeWatch timeoutTimer;
	
	volatile boolean running = false;

	/**
	 * Constructor for StreamConnection.
	 */
	public StreamConnection(final InputStream inputStream, final OutputStream outputStream, final String alias, final long timeoutTime)
	{
		this.timeoutTime = timeoutTime;
		this.inputStream = inputStream;
		this.outputStream = outputStream;
	}

	/**
	 * Starts copying data on its own thread and starts the timeout timer if one is set.
	 */
	public void connect(final ConnectionListener listener, final String alias)
	{
		final Thread runner;
		this.listener = listener;
		this.alias = alias;
		runner = new Thread(this, alias);
		// Only a positive timeout starts a timer, so -1 or 0 disables it.
		if (timeoutTime > 0)
		{
			// When it fires, actionPerformed disconnects; run resets it after every write.
			timeoutTimer = new TimeWatch(timeoutTime);
			timeoutTimer.addActionListener(this);
			timeoutTimer.start();
		}
		runner.start();
	}

	/**
	 * Stops the connection and the timeout timer, ignoring errors on closing the streams.
	 */
	public void disconnect()
	{
		// Clearing running ends the copy loop at its next check, and closing the input may also
		// end a blocked read.
		running = false;
		if ( timeoutTimer!=null )
		{
			timeoutTimer.stop();
			timeoutTimer = null;
		}
		try
		{
			inputStream.close();
		}
		catch ( Exception e ) {}
		try
		{
			outputStream.close();
		}
		catch ( Exception e ) {}
	}

	/**
	 * @see org.belnofen.stone.soup.io.Connection#getDataSentSize()
	 */
	public long getDataSentSize()
	{
		return dataSize;
	}

	/**
	 * @see org.belnofen.stone.soup.io.Connection#getAlias()
	 */
	public String getAlias()
	{
		return alias;
	}

	/**
	 * @see org.belnofen.stone.soup.io.Connection#close()
	 */
	public void close() throws IOException
	{
		// Unlike disconnect, this stops no timer and lets close errors propagate; if closing the
		// input throws, the output stays open.
		inputStream.close();
		outputStream.close();
		running = false;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		byte b[];
		int available;
		int res;

		try
		{
			running = true;
			lastWrite = System.currentTimeMillis();
			b = new byte[1000];
			// This first read blocks. Later reads take just what available() reports, and block
			// only when nothing is available, so end of stream is still seen.
			res = inputStream.read(b);
			while (running && res != -1)
			{
				if (res > 0)
				{
					outputStream.write(b, 0, res);
					// The listener gets the shared buffer, which the next read overwrites.
					listener.sent(b, res, this);
					outputStream.flush();
					dataSize += res;
					lastWrite = System.currentTimeMillis();
					if (timeoutTime > 0)
					{
						timeoutTimer.reset();
					}
				}
				// wait up to about a second for more data
				for (int wait = 0; wait < 10 && inputStream.available() == 0; wait++)
				{
					try
					{
						Thread.sleep(100L);
					}
					catch (Exception e)
					{
					}
				}
				available = inputStream.available();
				res = available;
				if (available <= 0)
				{
					// With nothing available, a blocking read waits for data or end of stream.
					res = inputStream.read(b);
					continue;
				}
				if (available > b.length)
				{
					// Caps the read at the 1000-byte buffer; the rest is read on the next pass.
					available = b.length;
				}
				res = inputStream.read(b, 0, available);
			}
			running = false;
		}
		catch (Exception e){
		}
		finally
		{
			try
			{
				// Runs however the loop ends, including after exceptions; listener errors are
				// ignored.
				listener.connectionClosed(this);
			}
			catch ( Exception e ) {}
		}
	}

	public long getLastWriteTime()
	{
		return lastWrite;
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	/**
	 * Called when the timeout timer fires.
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(final ActionEvent arg0)
	{
		disconnect();
	}

}
