package com.dormelio.jinx;

/**
 * Is told when a channel goes up or down.
 */
public interface ChannelListener
{
	/**
	 * Called when the state of the channel changes.
	 */
	void channelStateChanged(ChannelEvent e);
}
