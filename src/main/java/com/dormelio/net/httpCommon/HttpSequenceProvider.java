package com.dormelio.net.httpCommon;

/**
 * Hands out the sequence numbers of the requests of one tunnel.
 */
public interface HttpSequenceProvider
{
	/** @return the next unused sequence number */
	int nextSequenceNo();
}
