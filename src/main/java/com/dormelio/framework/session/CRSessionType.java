package com.dormelio.framework.session;

/**
 * The kind of a session: live over the conference, or the playback of a recording.
 */
public enum CRSessionType
{
	/** A live session */
	LIVE,
	/** The playback of a recorded session */
	PLAYBACK
}
