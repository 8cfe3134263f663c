package com.dormelio.net;

/**
 * Receives the completion of asynchronous endpoint requests.
 */
public interface AsyncIOListener
{
	/** @param req the finished connect request */
	void connectComplete(AsyncIORequest req);

	/** @param req the finished close request */
	void closeComplete(AsyncIORequest req);

	/** @param req the finished read request */
	void readComplete(AsyncIORequest req);

	/** @param req the finished write request */
	void writeComplete(AsyncIORequest req);
}
