// Stand-in for com.teamdev.jxbrowser.webkit.webkit.DOMHTMLElement of the commercial JxBrowser
// library (not served): an HTML element of a Cocoa web view that can take the focus.
package com.teamdev.jxbrowser.webkit.webkit;

import org.w3c.dom.html.HTMLElement;

/**
 * An HTML element of a Cocoa web view.
 */
public interface DOMHTMLElement extends HTMLElement
{
	/**
	 * Gives the element the keyboard focus.
	 */
	void focus();
}
