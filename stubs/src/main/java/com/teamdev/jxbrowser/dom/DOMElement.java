// Stand-in for com.teamdev.jxbrowser.dom.DOMElement of the commercial JxBrowser library (not
// served): only a type here, since no caller uses its members.
package com.teamdev.jxbrowser.dom;

/**
 * A wrapped HTML element of a page.
 */
public interface DOMElement
{
}
