package com.dormelio.groupware.player;

/**
 * The player's part of the conference: the session property that marks the playback of a
 * recording, and the channel on which the playback tells each client how it goes.
 */
public final class PlayerProtocol
{
	/** The session property that is true in the playback of a recording */
	public static final String PLAYBACK = "playback";
	/** The player channel */
	public static final String CHANNEL = "player";
	/** The player channel's priority */
	public static final byte PRIORITY = 2;
	/** Command: the seconds left to play (a long) */
	public static final byte SEEK_TIME = 1;
	/** Command: whether the playback waits for data (a boolean) */
	public static final byte WAITING = 2;
	/** Command: whether the playback is resuming after a wait (a boolean) */
	public static final byte RESUMING = 3;

	private PlayerProtocol()
	{
	}
}
