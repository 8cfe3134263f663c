package com.dormelio.groupware.whiteboard;

import com.dormelio.util.DebugFlag;

/**
 * Debug switches of the whiteboard.
 */
public final class WhiteboardDebug
{
	/** Traces the StarOffice presentation import. */
	public static final DebugFlag STAROFFICE = DebugFlag.get("whiteboard.staroffice");

	/** Traces the PowerPoint presentation import. */
	public static final DebugFlag POWERPOINT = DebugFlag.get("whiteboard.powerpoint");

	/** Traces the data flavours of drops and pastes. */
	public static final DebugFlag DATAFLAVORS = DebugFlag.get("whiteboard.dataflavors");

	private WhiteboardDebug()
	{
	}
}
