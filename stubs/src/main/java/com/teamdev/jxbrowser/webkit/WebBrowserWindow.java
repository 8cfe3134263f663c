// Stand-in for com.teamdev.jxbrowser.webkit.WebBrowserWindow of the commercial JxBrowser library
// (not served): only a type here, since no caller uses its members.
package com.teamdev.jxbrowser.webkit;

/**
 * The window holding an engine.
 */
public interface WebBrowserWindow
{
}
