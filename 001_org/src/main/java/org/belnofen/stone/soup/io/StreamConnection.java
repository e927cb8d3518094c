package org.belnofen.stone.soup.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.belnofen.stone.soup.util.TimeWatch;

/**
 * Copies data from an input stream to an output stream on its own thread.
 */
public class StreamConnection implements Connection, Runnable, ActionListener
{
	private ConnectionListener listener;
	private TimeWatch timeoutTimer;
	private InputStream inputStream;
	private OutputStream outputStream;
	private long lastWrite = 0;
	private long timeoutTime = -1;
	private long dataSize = 0;
	private String alias;
	
	/**
	 * The alias given here is not kept; only connect sets it.
	 */
	public StreamConnection(InputStream from, OutputStream to, String alias, long timeoutTimeMilliSeconds)
	{
		timeoutTime = timeoutTimeMilliSeconds;
		inputStream = from;
		outputStream = to;
	}

	public void connect(ConnectionListener listener, String alias)
	{
		this.listener = listener;
		this.alias = alias;
		// A timeout of zero or less means no timer, and run never resets one.
		if (timeoutTime > 0)
		{
			timeoutTimer = new TimeWatch(timeoutTime);
			timeoutTimer.addActionListener(this);
			timeoutTimer.start();
		}
		new Thread(this, alias).start();
	}

	public void disconnect()
	{
		// Closing the streams after clearing running ends a read that is blocked. The exception it
		// throws still reaches connectionClosed.
		running = false;
		if (timeoutTimer != null)
		{
			timeoutTimer.stop();
			timeoutTimer = null;
		}
		try
		{
			inputStream.close();
		}
		catch (Exception e) {}
		try
		{
			outputStream.close();
		}
		catch (Exception e) {}
	}

	public long getDataSentSize()
	{
		return dataSize;
	}

	public String getAlias()
	{
		return alias;
	}


	public void close() throws IOException
	{
		inputStream.close();
		outputStream.close();
		running = false;
	}

	volatile boolean running = false;
	public void run()
	{
		try
		{
			running = true;
			lastWrite = System.currentTimeMillis();
			byte[] data = new byte[1000];
			int count = 0;
			// The first read blocks; later reads ask only for what available() reports, and block
			// only when nothing is available, so end of stream is still seen.
			int size = inputStream.read(data);
			while (running && size != -1)
			{
				if (size > 0)
				{
					outputStream.write(data, 0, size);
					// The listener sees the bytes before flush. An IOException it throws ends the
					// loop and closes the connection.
					listener.sent(data, size, this);
					outputStream.flush();
					dataSize += size;
					size = 0;
					lastWrite = System.currentTimeMillis();
					if (timeoutTime > 0)
					{
						// The timer restarts after each write, so the timeout measures idle time,
						// not total time.
						timeoutTimer.reset();
					}
				}
				// wait up to a second for more data
				for (count = 0; count < 10 && inputStream.available() == 0; count++)
				{
					try
					{
						Thread.sleep(100);
					}
					catch (Exception e) {}
				}
				size = inputStream.available();
				if (size <= 0)
				{
					// Nothing available: a blocking read waits for data or end of stream.
					size = inputStream.read(data);
					continue;
				}
				// Capped at the 1000-byte buffer.
				if (size > data.length)
				{
					size = data.length;
				}
				size = inputStream.read(data, 0, size);
			}
			running = false;
		}
		catch (Exception e) {}
		finally
		{
			try
			{
				// Always reports the close, whether the loop ended on end of stream, on disconnect
				// or on an exception.
				listener.connectionClosed(this);
			}
			catch (Exception e) {}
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

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Timer expiry means no write within timeoutTime, so the connection is dropped.
		disconnect();
	}
}
