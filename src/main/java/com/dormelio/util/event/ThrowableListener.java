package com.dormelio.util.event;

/**
 * Told of what a listener throws while a {@link ListenerRegistry} fires.
 */
public interface ThrowableListener
{
	/**
	 * An exception was thrown.
	 *
	 * @param e the exception
	 */
	void exceptionThrown(Exception e);

	/**
	 * An error was thrown.
	 *
	 * @param e the error
	 */
	void errorThrown(Error e);
}
