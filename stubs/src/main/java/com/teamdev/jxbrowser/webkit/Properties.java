// Stand-in for com.teamdev.jxbrowser.webkit.Properties of the commercial JxBrowser library (not
// served): only a type here, since no caller uses its members.
package com.teamdev.jxbrowser.webkit;

/**
 * The settings of an engine.
 */
public interface Properties
{
}
