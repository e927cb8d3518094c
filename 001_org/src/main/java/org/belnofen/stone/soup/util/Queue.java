package org.belnofen.stone.soup.util;

import java.util.Vector;

/**
 * A first-in first-out queue that several threads can share. get does not wait: callers check
 * isEmpty first.
 */
public class Queue
{
	private Vector data = new Vector();

	/**
	 * Adds an object to the end of the queue.
	 */
	public synchronized void post(Object object)
	{
		data.addElement(object);
	}

	/**
	 * Takes the object at the front of the queue, or null if the queue is empty.
	 */
	public synchronized Object get()
	{
		if (data.isEmpty())
		{
			return null;
		}
		Object object = data.elementAt(0);
		data.removeElementAt(0);
		return object;
	}

	public synchronized boolean isEmpty()
	{
		return data.isEmpty();
	}

	public synchronized int size()
	{
		return data.size();
	}

	/**
	 * Looks at a queued object without taking it; 0 is the front.
	 */
	public synchronized Object elementAt(int index)
	{
		return data.elementAt(index);
	}
}
