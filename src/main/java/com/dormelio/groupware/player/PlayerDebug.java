package com.dormelio.groupware.player;

import com.dormelio.util.DebugFlag;

/**
 * Holder for the player's debug flags.
 */
public final class PlayerDebug
{
	/** Logs the playback's waiting and resuming */
	public static final DebugFlag WAIT = DebugFlag.get("player.wait");

	private PlayerDebug()
	{
	}
}
