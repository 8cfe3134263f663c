package com.dormelio.framework.imps;

/**
 * Is told when an implementation of an interface is registered with or removed from the
 * {@link Imps} registry.
 *
 * @param <T> the interface
 */
public interface ImpsAvailableListener<T>
{
	/**
	 * Called after an implementation was registered.
	 */
	void available(T instance);

	/**
	 * Called after an implementation was removed.
	 */
	void removed(T instance);
}
