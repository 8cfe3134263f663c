// Stand-in for com.teamdev.jxbrowser.VisualWindowContainer of the commercial JxBrowser library (not
// served).
package com.teamdev.jxbrowser;

import java.awt.Dimension;
import java.awt.Point;

/**
 * A container that shows the browser of a new window on the screen.
 */
public abstract class VisualWindowContainer implements NewWindowContainer
{
	/**
	 * Puts the browser of the new window into the container.
	 *
	 * @param browser the browser
	 */
	public abstract void insertBrowser(Browser browser);

	/**
	 * Shows or hides the window.
	 *
	 * @param visible true to show
	 */
	public abstract void setVisible(boolean visible);

	/**
	 * Moves the window.
	 *
	 * @param point the location
	 */
	public abstract void setLocation(Point point);

	/**
	 * Sizes the page area of the window.
	 *
	 * @param dimension the size
	 */
	public abstract void setSize(Dimension dimension);
}
