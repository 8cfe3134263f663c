package com.dormelio.util.event;

/**
 * Told when filling data from a URL fails.
 */
public interface URLFillErrorListener
{
	/**
	 * A fill error happened.
	 *
	 * @param ev the error
	 */
	void fillError(URLFillErrorEvent ev);
}
