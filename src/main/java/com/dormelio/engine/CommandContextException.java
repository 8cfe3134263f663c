package com.dormelio.engine;

/**
 * A command cannot run in the program's present state.
 */
public class CommandContextException
	extends CommandExecutionException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message message for the log
	 * @param localizedMessage message for the user
	 */
	public CommandContextException(String message, String localizedMessage)
	{
		super(message, localizedMessage);
	}
}
