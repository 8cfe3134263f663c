package com.dormelio.engine.command;

/**
 * Prompts the participants to save a file of the transfer module.
 */
public interface PromptToSaveFileCommand
	extends Command
{
	/** @param fileName name of the file */
	void setFileName(String fileName);
}
