package com.dormelio.engine.command;

/**
 * Goes to a whiteboard screen given by name, number or path.
 */
public interface ChangeWhiteboardScreenCommand
	extends Command
{
	/** @param screen the screen key */
	void setScreen(String screen);

	/** @param rootSearch true to search from the main group */
	void setSearchFromScreenGroup(boolean rootSearch);

	/** @param searchChildren true to search sub-topics */
	void setSearchSubTopics(boolean searchChildren);
}
