package com.dormelio.browser;

/**
 * Told by a web pane what its address bar, title and back/forward buttons are to show. Calls come
 * on the pane's own threads, not on the Swing event thread.
 */
public interface BrowserPaneListener
{
	/**
	 * The page now shown has this address.
	 *
	 * @param url the address
	 */
	void setCurrentURL(String url);

	/**
	 * The page now shown has this title.
	 *
	 * @param title the title
	 */
	void setPageTitle(String title);

	/**
	 * Going back is possible or not.
	 *
	 * @param enabled true if possible
	 */
	void setBackEnabled(boolean enabled);

	/**
	 * Going forward is possible or not.
	 *
	 * @param enabled true if possible
	 */
	void setFwdEnabled(boolean enabled);

	/**
	 * The pane has finished going to a new page.
	 *
	 * @param url the address of the page
	 */
	void onNavigate(String url);
}
