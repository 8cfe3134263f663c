package com.dormelio.browser.macosx;

import java.util.ArrayList;
import java.util.List;

/**
 * The back/forward history of the web pane: the addresses visited and the position of the one
 * shown. It is used from the Swing event thread and the pane's serializer thread.
 */
class BrowserHistory
{
	/** The addresses, oldest first. */
	private final List<String> urls = new ArrayList<String>();

	/** The index of the address shown, -1 when empty. */
	private int pos = -1;

	/**
	 * Records a page reached. A page that is the one at the position (reached through
	 * {@link #go}) changes nothing; else the entries after the position are dropped and the
	 * page is added after it.
	 *
	 * @param url the address
	 */
	synchronized void add(String url)
	{
		if (pos >= 0 && urls.get(pos).equals(url))
			return;
		urls.subList(pos + 1, urls.size()).clear();
		urls.add(url);
		pos++;
	}

	/**
	 * Moves the position.
	 *
	 * @param count the steps, negative for back
	 * @return the address at the new position
	 */
	synchronized String go(int count)
	{
		pos += count;
		return urls.get(pos);
	}

	/**
	 * Tells whether there is an entry before the position.
	 *
	 * @return true if so
	 */
	synchronized boolean canGoBack()
	{
		return pos > 0;
	}

	/**
	 * Tells whether there is an entry after the position.
	 *
	 * @return true if so
	 */
	synchronized boolean canGoForward()
	{
		return pos < urls.size() - 1;
	}

	/** Forgets all entries. */
	synchronized void clear()
	{
		urls.clear();
		pos = -1;
	}

	/**
	 * Returns the entries and the position, for the log.
	 */
	@Override
	public synchronized String toString()
	{
		return urls + " at " + pos;
	}
}
