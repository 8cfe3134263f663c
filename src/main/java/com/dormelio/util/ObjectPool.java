package com.dormelio.util;

import java.util.HashMap;

/**
 * A pool of reusable objects of one {@link PooledObject} class, made with the class's no-argument
 * constructor when none is free.
 */
public class ObjectPool
{
	/** The pool of each class */
	private static final HashMap<Class<?>, ObjectPool> pools = new HashMap<Class<?>, ObjectPool>();

	/** The class pooled */
	private final Class<?> type;

	/** The first free object, chained through {@link PooledObject#poNext} */
	private PooledObject free = null;

	private ObjectPool(Class<?> type)
	{
		this.type = type;
	}

	/**
	 * Returns the pool of a class, made on first use.
	 *
	 * @param type a {@link PooledObject} class
	 * @return its pool
	 */
	public static ObjectPool getInstance(Class<?> type)
	{
		synchronized (pools)
		{
			ObjectPool pool = pools.get(type);
			if (pool == null)
			{
				pool = new ObjectPool(type);
				pools.put(type, pool);
			}
			return pool;
		}
	}

	/**
	 * Hands out a free object, or a new one.
	 *
	 * @return the object
	 */
	public PooledObject alloc()
	{
		synchronized (this)
		{
			if (free != null)
			{
				PooledObject po = free;
				free = po.poNext;
				po.poNext = null;
				return po;
			}
		}
		try
		{
			return (PooledObject) type.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException ex)
		{
			throw new IllegalStateException("Cannot create " + type.getName(), ex);
		}
	}

	/**
	 * Takes an object back.
	 */
	synchronized void release(PooledObject po)
	{
		po.poNext = free;
		free = po;
	}
}
