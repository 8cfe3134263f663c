// Stand-in for com.teamdev.jxbrowser.webkit.WebPolicyDelegate of the commercial JxBrowser library
// (not served): only a type here, since no caller uses its members.
package com.teamdev.jxbrowser.webkit;

/**
 * Decides which navigations an engine performs.
 */
public interface WebPolicyDelegate
{
}
