package com.dormelio.browser;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base of a web pane built on a browser engine: the pane operations an engine implements, and
 * the listeners it tells about the page shown.
 */
public abstract class BrowserPaneImplAdapter
{
	/** The listeners, told in the order added. */
	private final List<BrowserPaneListener> listeners = new CopyOnWriteArrayList<BrowserPaneListener>();

	/**
	 * Returns the component that shows the pages, starting the engine if needed.
	 *
	 * @return the component
	 */
	public abstract Component getComponent();

	/**
	 * Opens a page.
	 *
	 * @param url the address
	 */
	public abstract void openURL(String url);

	/**
	 * Opens a page in a frame of the page shown.
	 *
	 * @param frame the frame name
	 * @param url the address
	 */
	public abstract void openURL(String frame, String url);

	/** Goes forward in the history. */
	public abstract void goForward();

	/** Goes back in the history. */
	public abstract void goBack();

	/** Stops loading and clears the page. */
	public abstract void stop();

	/** Frees the engine. */
	public abstract void dispose();

	/** Repaints the page shown. */
	public abstract void repaintContent();

	/**
	 * Returns the state of the engine, starting it if needed.
	 *
	 * @return 1 started, -1 could not be started, 0 not yet started
	 */
	public abstract byte getInitState();

	/**
	 * Tells whether pages can be opened in frames.
	 *
	 * @return true if so
	 */
	public abstract boolean hasFrameSupport();

	/**
	 * Tells whether the engine knows a property.
	 *
	 * @param prop the property name
	 * @return true if so
	 */
	public abstract boolean isPropertySupported(String prop);

	/**
	 * Sets an engine property.
	 *
	 * @param prop the property name
	 * @param val the value
	 */
	public abstract void setProperty(String prop, Object val);

	/**
	 * Returns an engine property.
	 *
	 * @param prop the property name
	 * @return the value, or null
	 */
	public abstract Object getProperty(String prop);

	/**
	 * Adds a listener to the page shown.
	 *
	 * @param l the listener
	 */
	public void addBrowserPaneListener(BrowserPaneListener l)
	{
		listeners.add(l);
	}

	/**
	 * Tells the listeners the address of the page shown.
	 *
	 * @param url the address
	 */
	protected void fireSetCurrentURL(String url)
	{
		for (BrowserPaneListener l : listeners)
			l.setCurrentURL(url);
	}

	/**
	 * Tells the listeners the title of the page shown.
	 *
	 * @param title the title
	 */
	protected void fireSetPageTitle(String title)
	{
		for (BrowserPaneListener l : listeners)
			l.setPageTitle(title);
	}

	/**
	 * Tells the listeners whether going back is possible.
	 *
	 * @param enabled true if possible
	 */
	protected void fireSetBackEnabled(boolean enabled)
	{
		for (BrowserPaneListener l : listeners)
			l.setBackEnabled(enabled);
	}

	/**
	 * Tells the listeners whether going forward is possible.
	 *
	 * @param enabled true if possible
	 */
	protected void fireSetFwdEnabled(boolean enabled)
	{
		for (BrowserPaneListener l : listeners)
			l.setFwdEnabled(enabled);
	}

	/**
	 * Tells the listeners that a new page has been reached.
	 *
	 * @param url the address
	 */
	protected void fireOnNavigate(String url)
	{
		for (BrowserPaneListener l : listeners)
			l.onNavigate(url);
	}
}
