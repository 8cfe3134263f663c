// Stand-in for com.teamdev.jxbrowser.webkit.SafariBrowserFunction of the commercial JxBrowser
// library (not served).
package com.teamdev.jxbrowser.webkit;

/**
 * A Java function that page scripts can call.
 */
public interface SafariBrowserFunction
{
	/**
	 * Runs the function.
	 *
	 * @param args the arguments from the script
	 * @return the result for the script
	 */
	Object invoke(Object[] args);
}
