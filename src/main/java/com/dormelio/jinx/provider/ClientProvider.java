package com.dormelio.jinx.provider;

import com.dormelio.jinx.Client;

/**
 * Hands out the program's jinx {@link Client}.
 */
public interface ClientProvider
{
	/**
	 * Returns the client.
	 */
	Client get();
}
