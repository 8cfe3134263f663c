package com.dormelio.util.event;

/**
 * Delivers one event to one listener for {@link ListenerRegistry#fire(FiringFunctor)}.
 *
 * @param <T> the listener type
 */
public interface FiringFunctor<T>
{
	/**
	 * Delivers the event to a listener.
	 *
	 * @param listener the listener
	 */
	void fire(T listener);
}
