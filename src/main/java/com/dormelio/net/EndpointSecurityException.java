package com.dormelio.net;

import java.io.IOException;

/**
 * Thrown when an endpoint cannot be secured or its peer cannot be verified.
 */
public class EndpointSecurityException extends IOException
{
	/**
	 * @param message the reason
	 */
	public EndpointSecurityException(String message)
	{
		super(message);
	}
}
