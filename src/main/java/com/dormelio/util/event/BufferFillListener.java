package com.dormelio.util.event;

/**
 * Told as a download fills a local buffer.
 */
public interface BufferFillListener
{
	/**
	 * A chunk of data arrived.
	 *
	 * @param ev the event
	 */
	void onBufferWrite(BufferFillEvent ev);

	/**
	 * The buffer starts over, or the fill failed.
	 *
	 * @param ev the event
	 */
	void onBufferReset(BufferFillEvent ev);

	/**
	 * The fill is done.
	 *
	 * @param ev the event
	 */
	void onBufferDone(BufferFillEvent ev);
}
