package com.dormelio.engine;

/**
 * The user may not run a command.
 */
public class CommandNoPermissionException
	extends CommandExecutionException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message message for the log and the user
	 */
	public CommandNoPermissionException(String message)
	{
		super(message, message);
	}
}
