package com.dormelio.groupware.player.module;

/**
 * Told by the playback when it waits for data and when it resumes.
 */
public interface WaitingStatusListener
{
	/**
	 * Called when the playback starts or stops resuming.
	 */
	void resumingChanged(boolean resuming);

	/**
	 * Called when the playback starts or stops waiting for data.
	 */
	void waitingChanged(boolean waiting);
}
