package com.dormelio.util.event;

import java.net.URL;

/**
 * Something that fills data from a URL and reports its fill errors.
 */
public interface URLFillErrorEventSource
{
	/**
	 * Returns the URL filled from.
	 *
	 * @return the URL
	 */
	URL getSourceURL();

	/**
	 * Reports a fill error to the listeners and acts on the disposition.
	 *
	 * @param ev the error
	 */
	void fireURLFillErrorListener(URLFillErrorEvent ev);
}
