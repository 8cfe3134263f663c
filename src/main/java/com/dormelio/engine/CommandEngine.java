package com.dormelio.engine;

import com.dormelio.engine.command.Command;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

/**
 * Runs commands by name: the name "X" stands for the interface
 * com.dormelio.engine.command.XCommand, whose bound implementation the injector creates.
 */
@Singleton
public class CommandEngine
{
	private Injector injector;

	/**
	 * @param injector creates the commands
	 */
	@Inject
	public void initInjector(Injector injector)
	{
		this.injector = injector;
	}

	/**
	 * @param name command name, e.g. "ProtectWhiteboard"
	 * @return a new command, to be given its parameters and executed
	 * @throws CommandExecutionException if no command has that name
	 */
	public Command create(String name)
		throws CommandExecutionException
	{
		Class<?> type;
		try
		{
			type = Class.forName(Command.class.getPackageName() + "." + name + "Command");
		}
		catch (ClassNotFoundException e)
		{
			throw new CommandExecutionException("No command " + name, "No command " + name);
		}
		if (!Command.class.isAssignableFrom(type))
		{
			throw new CommandExecutionException("No command " + name, "No command " + name);
		}
		return (Command) injector.getInstance(type);
	}

	/**
	 * Creates and runs a command that takes no parameters.
	 *
	 * @param name command name
	 * @throws CommandExecutionException if it fails
	 */
	public void execute(String name)
		throws CommandExecutionException
	{
		create(name).execute();
	}
}
