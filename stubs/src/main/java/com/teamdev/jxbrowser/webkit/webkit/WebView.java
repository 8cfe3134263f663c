// Stand-in for com.teamdev.jxbrowser.webkit.webkit.WebView of the commercial JxBrowser library (not
// served): a Cocoa web view held by its id; its main frame has the same id.
package com.teamdev.jxbrowser.webkit.webkit;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsobject.NSObject;

/**
 * A Cocoa web view.
 */
public class WebView extends NSObject
{
	/**
	 * Wraps the view at a pointer.
	 *
	 * @param pointer the pointer
	 */
	public WebView(Pointer.Void pointer)
	{
		super(pointer);
	}

	/**
	 * Returns the main frame.
	 *
	 * @return its id
	 */
	public Id mainFrame()
	{
		return new Id(getValue());
	}
}
