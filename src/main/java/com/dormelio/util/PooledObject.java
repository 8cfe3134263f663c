package com.dormelio.util;

/**
 * An object that an {@link ObjectPool} hands out and takes back for reuse.
 */
public abstract class PooledObject
{
	/** Link to the next object; the pool chains its free objects through it */
	protected PooledObject poNext = null;

	/**
	 * Clears this object and gives it back to the pool of its class.
	 */
	public void dispose()
	{
		poCleanup();
		ObjectPool.getInstance(getClass()).release(this);
	}

	/**
	 * Drops what this object holds before it goes back to the pool.
	 */
	public abstract void poCleanup();
}
