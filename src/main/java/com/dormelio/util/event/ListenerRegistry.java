package com.dormelio.util.event;

import com.dormelio.util.log.LogSupport;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of listeners that can be fired while listeners are added or removed. What a listener
 * throws goes to the {@link ThrowableListener} (or the log) and the other listeners are still
 * fired.
 *
 * @param <T> the listener type
 */
public class ListenerRegistry<T>
{
	/** The listeners, in the order added */
	private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

	/** Told of throws, or null to log them */
	private final ThrowableListener throwableListener;

	/**
	 * Creates a registry that logs what listeners throw (the form an injector builds).
	 */
	public ListenerRegistry()
	{
		this(null);
	}

	/**
	 * Creates a registry.
	 *
	 * @param throwableListener told of what listeners throw
	 */
	public ListenerRegistry(ThrowableListener throwableListener)
	{
		this.throwableListener = throwableListener;
	}

	/**
	 * Adds a listener; null or one already added is ignored.
	 *
	 * @param listener the listener
	 */
	public void add(T listener)
	{
		if (listener != null)
			listeners.addIfAbsent(listener);
	}

	/**
	 * Removes a listener.
	 *
	 * @param listener the listener
	 */
	public void remove(T listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Fires every listener through the functor.
	 *
	 * @param functor delivers the event
	 */
	public void fire(FiringFunctor<T> functor)
	{
		for (T listener : listeners)
		{
			try
			{
				functor.fire(listener);
			}
			catch (Exception e)
			{
				if (throwableListener != null)
					throwableListener.exceptionThrown(e);
				else
					LogSupport.exception(listener, "fire", e, true);
			}
			catch (Error e)
			{
				if (throwableListener != null)
					throwableListener.errorThrown(e);
				else
					LogSupport.exception(listener, "fire", e, true);
			}
		}
	}
}
