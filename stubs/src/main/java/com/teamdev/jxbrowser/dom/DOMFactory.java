// Stand-in for com.teamdev.jxbrowser.dom.DOMFactory of the commercial JxBrowser library (not
// served): only a type here, since no caller uses its members.
package com.teamdev.jxbrowser.dom;

/**
 * Wraps the DOM nodes of an engine.
 */
public interface DOMFactory
{
}
