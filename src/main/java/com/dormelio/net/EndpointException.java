package com.dormelio.net;

import java.io.IOException;

/**
 * Thrown when an endpoint or listener cannot be set up.
 */
public class EndpointException extends IOException
{
	/**
	 * @param message the reason
	 */
	public EndpointException(String message)
	{
		super(message);
	}
}
