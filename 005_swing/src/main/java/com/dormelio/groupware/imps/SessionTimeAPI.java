package com.dormelio.groupware.imps;

/**
 * Where the time of the session is published.
 */
public interface SessionTimeAPI
{
	/**
	 * Returns the milliseconds since this client joined the session, 0 while not joined.
	 */
	long getSessionTime();
}
