package com.dormelio.engine;

/**
 * A command failed; it carries a message for the log and a localized one for the user.
 */
public class CommandExecutionException
	extends Exception
{
	private static final long serialVersionUID = 1L;

	private final String localizedMessage;

	/**
	 * @param message message for the log
	 * @param localizedMessage message for the user
	 */
	public CommandExecutionException(String message, String localizedMessage)
	{
		super(message);
		this.localizedMessage = localizedMessage;
	}

	@Override
	public String getLocalizedMessage()
	{
		return localizedMessage;
	}
}
