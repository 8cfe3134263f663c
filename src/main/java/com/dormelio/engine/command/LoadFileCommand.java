package com.dormelio.engine.command;

/**
 * Loads a file (agenda, http, https or ftp URL) into the transfer module.
 */
public interface LoadFileCommand
	extends Command
{
	/** @param fileURL full URL of the file */
	void setFile(String fileURL);

	/** @param prompt false not to prompt the participants to save it */
	void setPromptParticipants(boolean prompt);
}
