package com.dormelio.groupware.imps;

/**
 * Offered through the IMPS registry by the part of the program that knows who is speaking; it
 * tells its listeners when the speaker changes.
 */
public interface FollowTheSpeakerAPI
{
	/**
	 * Adds a listener of speaker changes.
	 *
	 * @param l the listener
	 */
	void addFollowTheSpeakerListener(FollowTheSpeakerListener l);

	/**
	 * Removes a listener of speaker changes.
	 *
	 * @param l the listener
	 */
	void removeFollowTheSpeakerListener(FollowTheSpeakerListener l);
}
