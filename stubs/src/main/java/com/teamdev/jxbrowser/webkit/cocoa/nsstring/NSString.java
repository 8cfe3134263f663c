// Stand-in for com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString of the commercial JxBrowser
// library (not served): an Objective-C string whose Java value is a String.
package com.teamdev.jxbrowser.webkit.cocoa.nsstring;

import com.jniwrapper.Pointer;
import com.jniwrapper.Str;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsobject.NSObject;

/**
 * An Objective-C string.
 */
public class NSString extends NSObject
{
	/**
	 * Wraps the string at a pointer.
	 *
	 * @param pointer the pointer
	 */
	public NSString(Pointer.Void pointer)
	{
		super(pointer);
	}

	/**
	 * Wraps the string of an id.
	 *
	 * @param id the id
	 */
	public NSString(Id id)
	{
		super(id);
	}

	/**
	 * Creates a string.
	 *
	 * @param text the text
	 */
	public NSString(String text)
	{
		super(Id.of(text));
	}

	/**
	 * Returns the text.
	 *
	 * @return the text
	 */
	public Str UTF8String()
	{
		return new Str((String) getObject());
	}
}
