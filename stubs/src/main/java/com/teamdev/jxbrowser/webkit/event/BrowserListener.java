// Stand-in for com.teamdev.jxbrowser.webkit.event.BrowserListener of the commercial JxBrowser
// library (not served): only a type here, since no caller uses its members.
package com.teamdev.jxbrowser.webkit.event;

/**
 * Told about events of an engine.
 */
public interface BrowserListener
{
}
