package com.dormelio.engine.command;

/**
 * Goes to the next whiteboard screen.
 */
public interface GoToNextWhiteboardScreenCommand
	extends Command
{
	/** @param withinCurrentTopic true to stay within the current topic */
	void setWithinCurrentTopic(boolean withinCurrentTopic);
}
