package com.dormelio.framework.imps;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's registry of plug-in interfaces: modules register what they offer under an
 * interface, others find the best implementation or follow them as they come and go.
 */
@Singleton
public class Imps
{
	private final Map<Class<?>, List<Object>> implementations = new HashMap<Class<?>, List<Object>>();
	private final Map<Class<?>, List<ImpsAvailableListener<?>>> listeners =
			new HashMap<Class<?>, List<ImpsAvailableListener<?>>>();

	/**
	 * Registers an implementation of an interface and tells its listeners.
	 */
	public <T> void register(Class<T> api, T instance)
	{
		synchronized (this)
		{
			list(implementations, api).add(instance);
		}
		for (ImpsAvailableListener<T> l : listeners(api))
		{
			l.available(instance);
		}
	}

	/**
	 * Removes an implementation of an interface and tells its listeners.
	 */
	public <T> void unregister(Class<T> api, T instance)
	{
		synchronized (this)
		{
			if (!list(implementations, api).remove(instance))
			{
				return;
			}
		}
		for (ImpsAvailableListener<T> l : listeners(api))
		{
			l.removed(instance);
		}
	}

	/**
	 * Adds a listener of the implementations of an interface.
	 */
	public synchronized <T> void addImpsAvailableListener(ImpsAvailableListener<T> l, Class<T> api)
	{
		list(listeners, api).add(l);
	}

	/**
	 * Returns the best implementation of an interface: of those that are an {@link ImpsAPI},
	 * the first of the highest tier, else the first registered; null if there is none.
	 */
	public synchronized <T> T findBest(Class<T> api)
	{
		Object best = null;
		for (Object o : list(implementations, api))
		{
			if (best == null || o instanceof ImpsAPI && (!(best instanceof ImpsAPI)
					|| ((ImpsAPI) o).getTier() > ((ImpsAPI) best).getTier()))
			{
				best = o;
			}
		}
		return api.cast(best);
	}

	@SuppressWarnings("unchecked")
	private synchronized <T> List<ImpsAvailableListener<T>> listeners(Class<T> api)
	{
		List<ImpsAvailableListener<T>> copy = new ArrayList<ImpsAvailableListener<T>>();
		for (ImpsAvailableListener<?> l : list(listeners, api))
		{
			copy.add((ImpsAvailableListener<T>) l);
		}
		return copy;
	}

	private static <V> List<V> list(Map<Class<?>, List<V>> map, Class<?> api)
	{
		List<V> list = map.get(api);
		if (list == null)
		{
			list = new ArrayList<V>();
			map.put(api, list);
		}
		return list;
	}
}
