// Stand-in for com.teamdev.jxbrowser.webkit.WindowCreator of the commercial JxBrowser library (not
// served): only a type here, since no caller uses its members.
package com.teamdev.jxbrowser.webkit;

/**
 * Creates the windows an engine opens.
 */
public interface WindowCreator
{
}
