package com.dormelio.jinx;

/**
 * Receives the data that arrives on a channel.
 */
public interface ChannelDataListener
{
	/**
	 * Called with each data event of the channel; the event is disposed after this returns.
	 */
	void onChannelData(ChannelDataEvent e);
}
