package com.dormelio.net;

import java.io.IOException;

/**
 * The securing of an asynchronous endpoint, reported to its
 * {@link AsyncSecurityListener} once done or failed.
 */
public class AsyncSecureRequest
{
	/** The endpoint secured */
	private final AsyncEndpoint aep;
	/** Told of the result */
	private final AsyncSecurityListener asl;
	/** The negotiated cipher */
	private String cipher;
	/** The failure, or null */
	private IOException failure;

	/**
	 * @param aep the endpoint secured
	 * @param asl told of the result
	 */
	public AsyncSecureRequest(AsyncEndpoint aep, AsyncSecurityListener asl)
	{
		this.aep = aep;
		this.asl = asl;
	}

	/**
	 * Reports the endpoint secured.
	 *
	 * @param cipher the negotiated cipher
	 */
	public void dispatch(String cipher)
	{
		this.cipher = cipher;
		asl.secureComplete(this);
	}

	/**
	 * Reports the securing failed.
	 *
	 * @param iox the reason
	 */
	public void fail(IOException iox)
	{
		failure = iox;
		asl.secureComplete(this);
	}

	/** @return the endpoint secured */
	public AsyncEndpoint getEndpoint()
	{
		return aep;
	}

	/**
	 * @return the negotiated cipher
	 * @throws IOException the failure, if securing failed
	 */
	public String finishRequest() throws IOException
	{
		if (failure != null)
		{
			throw failure;
		}
		return cipher;
	}
}
