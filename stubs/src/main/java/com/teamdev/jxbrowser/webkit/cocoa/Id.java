// Stand-in for com.teamdev.jxbrowser.webkit.cocoa.Id of the commercial JxBrowser library (not
// served): an Objective-C object id. The stand-in keeps the Java value of each object (String for
// NSString, Number or Boolean for NSNumber, a List for a script array, any object for a view) in a
// table under a handle; 0 is nil.
package com.teamdev.jxbrowser.webkit.cocoa;

import java.util.HashMap;
import java.util.Map;

/**
 * The handle of an Objective-C object.
 */
public class Id
{
	/** The objects, by handle. */
	private static final Map<Long, Object> OBJECTS = new HashMap<Long, Object>();

	/** The last handle given. */
	private static long last = 0;

	/** The handle. */
	private final long value;

	/**
	 * Creates the id of a handle.
	 *
	 * @param value the handle
	 */
	public Id(long value)
	{
		this.value = value;
	}

	/**
	 * Puts an object into the table.
	 *
	 * @param object the object, or null for nil
	 * @return its id
	 */
	public static Id of(Object object)
	{
		if (object == null)
			return new Id(0);
		synchronized (OBJECTS)
		{
			OBJECTS.put(++last, object);
			return new Id(last);
		}
	}

	/**
	 * Returns the handle.
	 *
	 * @return the handle
	 */
	public long getValue()
	{
		return value;
	}

	/**
	 * Returns the object of the handle.
	 *
	 * @return the object, or null for nil
	 */
	public Object getObject()
	{
		synchronized (OBJECTS)
		{
			return OBJECTS.get(value);
		}
	}
}
