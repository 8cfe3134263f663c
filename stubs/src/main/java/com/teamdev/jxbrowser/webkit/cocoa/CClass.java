// Stand-in for com.teamdev.jxbrowser.webkit.cocoa.CClass of the commercial JxBrowser library (not
// served): an Objective-C class named; NSString and NSNumber are told from the Java value of an
// object.
package com.teamdev.jxbrowser.webkit.cocoa;

/**
 * An Objective-C class.
 */
public class CClass
{
	/** The class name. */
	private final String name;

	/**
	 * Creates the class of a name.
	 *
	 * @param name the name
	 */
	public CClass(String name)
	{
		this.name = name;
	}

	/**
	 * Tells whether an object is of this class.
	 *
	 * @param object the Java value of the object
	 * @return true if so
	 */
	public boolean isInstance(Object object)
	{
		if (name.equals("NSString"))
			return object instanceof String;
		if (name.equals("NSNumber"))
			return object instanceof Number || object instanceof Boolean;
		return false;
	}
}
