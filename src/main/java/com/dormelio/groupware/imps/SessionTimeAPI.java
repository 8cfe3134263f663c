package com.dormelio.groupware.imps;

/**
 * Where the time of the session is published: the chat module registers itself under this API.
 */
public interface SessionTimeAPI
{
	/**
	 * Returns the session's time now: the server's clock in milliseconds.
	 */
	long getSessionTime();
}
