// Stand-in for com.teamdev.jxbrowser.dom.DOMDocument of the commercial JxBrowser library (not
// served): only a type here, since no caller uses its members.
package com.teamdev.jxbrowser.dom;

/**
 * A wrapped HTML document of a page.
 */
public interface DOMDocument
{
}
