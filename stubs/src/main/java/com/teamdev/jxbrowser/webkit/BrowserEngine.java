// Stand-in for com.teamdev.jxbrowser.webkit.BrowserEngine of the commercial JxBrowser library (not
// served): only a type here, since no caller uses its members.
package com.teamdev.jxbrowser.webkit;

/**
 * The engine behind a browser.
 */
public interface BrowserEngine
{
}
