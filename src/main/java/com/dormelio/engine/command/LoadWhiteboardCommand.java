package com.dormelio.engine.command;

/**
 * Loads a whiteboard file into the session.
 */
public interface LoadWhiteboardCommand
	extends Command
{
	/** @param fileURL URL of the file */
	void setFile(String fileURL);

	/** @param action where to put the screens, one of getAvailableActions */
	void setAction(String action);

	/** @param screenKey the screen the action refers to */
	void setScreen(String screenKey);

	/** @param rootSearch true to search from the main group */
	void setSearchFromScreenGroup(boolean rootSearch);

	/** @param searchChildren true to search sub-topics */
	void setSearchSubTopics(boolean searchChildren);

	/** @return the action names */
	String[] getAvailableActions();
}
