// Stand-in for com.teamdev.jxbrowser.BrowserView of the commercial JxBrowser library (not served):
// a panel holding the component of a browser.
package com.teamdev.jxbrowser;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A Swing component that shows a browser.
 */
public class BrowserView extends JPanel
{
	/**
	 * Creates the view.
	 *
	 * @param browser the browser shown
	 */
	public BrowserView(Browser browser)
	{
		super(new BorderLayout());
		add(browser.getComponent(), BorderLayout.CENTER);
	}
}
