// Stand-in for com.teamdev.jxbrowser.webkit.cocoa.nsobject.NSObject of the commercial JxBrowser
// library (not served): an Objective-C object, held by its id (see Id).
package com.teamdev.jxbrowser.webkit.cocoa.nsobject;

import com.jniwrapper.Bool;
import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.CClass;
import com.teamdev.jxbrowser.webkit.cocoa.Id;

/**
 * An Objective-C object.
 */
public class NSObject
{
	/** The id. */
	private final Id id;

	/**
	 * Wraps the object at a pointer.
	 *
	 * @param pointer the pointer
	 */
	public NSObject(Pointer.Void pointer)
	{
		this(new Id(pointer.getValue()));
	}

	/**
	 * Wraps the object of an id.
	 *
	 * @param id the id
	 */
	public NSObject(Id id)
	{
		this.id = id;
	}

	/**
	 * Returns the class of a name.
	 *
	 * @param name the name
	 * @return the class
	 */
	public static CClass getCClass(String name)
	{
		return new CClass(name);
	}

	/**
	 * Tells whether the object is of a class.
	 *
	 * @param cls the class
	 * @return true if so
	 */
	public Bool isKindOfClass(CClass cls)
	{
		return new Bool(cls.isInstance(getObject()));
	}

	/**
	 * Returns the handle of the object.
	 *
	 * @return the handle
	 */
	public long getValue()
	{
		return id.getValue();
	}

	/**
	 * Returns the Java value of the object.
	 *
	 * @return the value, or null for nil
	 */
	protected Object getObject()
	{
		return id.getObject();
	}
}
