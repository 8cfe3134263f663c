// Stand-in for com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest.NSURLRequest of the commercial
// JxBrowser library (not served): a Cocoa URL request, held by its id.
package com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.nsobject.NSObject;

/**
 * A Cocoa URL request.
 */
public class NSURLRequest extends NSObject
{
	/**
	 * Wraps the request at a pointer.
	 *
	 * @param pointer the pointer
	 */
	public NSURLRequest(Pointer.Void pointer)
	{
		super(pointer);
	}
}
