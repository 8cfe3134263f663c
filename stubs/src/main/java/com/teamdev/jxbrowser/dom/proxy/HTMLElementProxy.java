// Stand-in for com.teamdev.jxbrowser.dom.proxy.HTMLElementProxy of the commercial JxBrowser library
// (not served): holds the wrapped HTML element (the factory given is not kept).
package com.teamdev.jxbrowser.dom.proxy;

import com.teamdev.jxbrowser.dom.DOMFactory;

import org.w3c.dom.html.HTMLElement;

/**
 * The base of a wrapper of an HTML element.
 */
public class HTMLElementProxy
{
	/** The wrapped element. */
	private final HTMLElement peer;

	/**
	 * Creates the wrapper.
	 *
	 * @param peer the wrapped element
	 * @param domFactory the factory that made the wrapper
	 */
	public HTMLElementProxy(HTMLElement peer, DOMFactory domFactory)
	{
		this.peer = peer;
	}

	/**
	 * Returns the wrapped element.
	 *
	 * @return the element
	 */
	public HTMLElement getPeer()
	{
		return peer;
	}
}
