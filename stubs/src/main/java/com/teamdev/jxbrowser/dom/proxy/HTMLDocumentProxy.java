// Stand-in for com.teamdev.jxbrowser.dom.proxy.HTMLDocumentProxy of the commercial JxBrowser
// library (not served): holds the wrapped HTML document (the factory given is not kept).
package com.teamdev.jxbrowser.dom.proxy;

import com.teamdev.jxbrowser.dom.DOMFactory;

import org.w3c.dom.html.HTMLDocument;

/**
 * The base of a wrapper of an HTML document.
 */
public class HTMLDocumentProxy
{
	/** The wrapped document. */
	private final HTMLDocument peer;

	/**
	 * Creates the wrapper.
	 *
	 * @param peer the wrapped document
	 * @param domFactory the factory that made the wrapper
	 */
	public HTMLDocumentProxy(HTMLDocument peer, DOMFactory domFactory)
	{
		this.peer = peer;
	}

	/**
	 * Returns the wrapped document.
	 *
	 * @return the document
	 */
	public HTMLDocument getPeer()
	{
		return peer;
	}
}
