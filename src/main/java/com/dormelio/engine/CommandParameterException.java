package com.dormelio.engine;

/**
 * A command was given a missing or invalid parameter.
 */
public class CommandParameterException
	extends CommandExecutionException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message message for the log
	 * @param localizedMessage message for the user
	 */
	public CommandParameterException(String message, String localizedMessage)
	{
		super(message, localizedMessage);
	}
}
