package com.dormelio.net;

import java.io.IOException;

/**
 * A finished asynchronous request, as handed to an {@link AsyncIOListener}.
 */
public interface AsyncIORequest
{
	/**
	 * @return the number of bytes transferred
	 * @throws IOException the failure of the request, if it failed
	 */
	int finishRequest() throws IOException;

	/** @return the request buffer */
	byte[] getBuffer();

	/** @return the offset the request started at */
	int getOffset();

	/** @return the length requested */
	int getLength();
}
