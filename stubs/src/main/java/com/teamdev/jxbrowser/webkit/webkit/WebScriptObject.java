// Stand-in for com.teamdev.jxbrowser.webkit.webkit.WebScriptObject of the commercial JxBrowser
// library (not served): a script array whose Java value is a List.
package com.teamdev.jxbrowser.webkit.webkit;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsobject.NSObject;

import java.util.List;

/**
 * A script object handed to Java: here the argument array of a script call.
 */
public class WebScriptObject extends NSObject
{
	/**
	 * Wraps the script object at a pointer.
	 *
	 * @param pointer the pointer
	 */
	public WebScriptObject(Pointer.Void pointer)
	{
		super(pointer);
	}

	/**
	 * Returns a property of the array; only "length" is known.
	 *
	 * @param key the property name
	 * @return its value, nil for another name
	 */
	public Id valueForKey(String key)
	{
		return key.equals("length") ? Id.of(((List<?>) getObject()).size()) : new Id(0);
	}

	/**
	 * Returns an element of the array.
	 *
	 * @param index the index
	 * @return the element
	 */
	public Id webScriptValueAtIndex(int index)
	{
		return Id.of(((List<?>) getObject()).get(index));
	}
}
