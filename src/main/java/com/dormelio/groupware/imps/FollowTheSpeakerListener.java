package com.dormelio.groupware.imps;

/**
 * Is told when another participant becomes the speaker.
 */
public interface FollowTheSpeakerListener
{
	/**
	 * Called when the speaker changes.
	 *
	 * @param newSpeaker the speaker's address, or -32767 when nobody is speaking
	 */
	void speakerChanged(short newSpeaker);
}
