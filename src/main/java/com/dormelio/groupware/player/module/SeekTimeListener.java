package com.dormelio.groupware.player.module;

/**
 * Told by the playback of the time left to play.
 */
public interface SeekTimeListener
{
	/**
	 * Called when the time left has changed.
	 *
	 * @param newTime the seconds left
	 */
	void seekTimeChanged(long newTime);
}
