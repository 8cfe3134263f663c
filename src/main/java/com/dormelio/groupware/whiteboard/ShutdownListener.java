package com.dormelio.groupware.whiteboard;

/**
 * Told when the whiteboard shuts down, to release what it holds.
 */
public interface ShutdownListener
{
	/** Releases what the listener holds. */
	void dispose();
}
