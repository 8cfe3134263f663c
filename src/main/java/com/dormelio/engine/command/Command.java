package com.dormelio.engine.command;

import com.dormelio.engine.CommandExecutionException;

/**
 * A command of the engine: given its parameters through its interface's setters, then executed.
 */
public interface Command
{
	/**
	 * @throws CommandExecutionException if the command fails
	 */
	void execute()
		throws CommandExecutionException;
}
