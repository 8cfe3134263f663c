package com.dormelio.engine.command;

/**
 * Copies a whiteboard screen to breakout rooms.
 */
public interface CopyWhiteboardToBreakoutRoomsCommand
	extends Command
{
	/** @param screen the screen key */
	void setScreen(String screen);

	/** @param searchFromScreenGroup true to search from the main group */
	void setSearchFromScreenGroup(boolean searchFromScreenGroup);

	/** @param searchSubTopics true to search sub-topics */
	void setSearchSubTopics(boolean searchSubTopics);

	/** @return the breakout room names, or null if there are none */
	String[] getAvailableBreakoutRooms();

	/** @param breakoutRoom a room to copy to */
	void addBreakoutRoom(String breakoutRoom);
}
