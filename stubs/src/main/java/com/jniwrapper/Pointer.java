// Stand-in for com.jniwrapper.Pointer of the commercial JNIWrapper library (not served): only its
// nested Pointer.Void, an address held as a number.
package com.jniwrapper;

/**
 * A native pointer.
 */
public class Pointer
{
	/**
	 * A pointer to untyped native memory.
	 */
	public static class Void
	{
		/** The address. */
		private final long value;

		/**
		 * Creates the pointer.
		 *
		 * @param value the address
		 */
		public Void(long value)
		{
			this.value = value;
		}

		/**
		 * Returns the address.
		 *
		 * @return the address
		 */
		public long getValue()
		{
			return value;
		}
	}
}
