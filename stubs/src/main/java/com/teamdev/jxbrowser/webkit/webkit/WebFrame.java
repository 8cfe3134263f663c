// Stand-in for com.teamdev.jxbrowser.webkit.webkit.WebFrame of the commercial JxBrowser library
// (not served): a Cocoa web frame held by its id. Loading a request does nothing: the Cocoa view
// exists only on macOS.
package com.teamdev.jxbrowser.webkit.webkit;

import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsobject.NSObject;
import com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest.NSURLRequest;

/**
 * A frame of a Cocoa web view.
 */
public class WebFrame extends NSObject
{
	/**
	 * Wraps the frame of an id.
	 *
	 * @param id the id
	 */
	public WebFrame(Id id)
	{
		super(id);
	}

	/**
	 * Loads a request into the frame.
	 *
	 * @param request the request
	 */
	public void loadRequest(NSURLRequest request)
	{
	}
}
