package com.dormelio.net;

/**
 * Holder of the link contract of queued requests.
 */
public interface RequestQueue
{
	/**
	 * An element of a singly linked request queue.
	 */
	interface Queueable
	{
		/**
		 * @param next the next element, or null
		 */
		void setNext(Queueable next);

		/** @return the next element, or null */
		Queueable getNext();
	}
}
