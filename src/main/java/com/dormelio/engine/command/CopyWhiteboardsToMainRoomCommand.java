package com.dormelio.engine.command;

/**
 * Copies the whiteboards of breakout rooms to the main room.
 */
public interface CopyWhiteboardsToMainRoomCommand
	extends Command
{
	/** @return the breakout room names, or null if there are none */
	String[] getAvailableBreakoutRooms();

	/** @param breakoutRoom a room to copy from */
	void addBreakoutRoom(String breakoutRoom);
}
