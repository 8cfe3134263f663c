package com.dormelio.jinx;

/**
 * Boxed bytes, one shared object per value.
 */
public final class Bytes
{
	private static final Byte[] CACHE = new Byte[256];

	static
	{
		for (int i = 0; i < CACHE.length; i++)
		{
			CACHE[i] = Byte.valueOf((byte) (i - 128));
		}
	}

	private Bytes()
	{
	}

	/**
	 * Returns the shared boxed value of a byte.
	 */
	public static Byte get(byte b)
	{
		return CACHE[b + 128];
	}
}
