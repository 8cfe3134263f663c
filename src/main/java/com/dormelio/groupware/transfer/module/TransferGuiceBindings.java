package com.dormelio.groupware.transfer.module;

import com.dormelio.engine.command.LoadFileCommand;
import com.dormelio.engine.command.PromptToSaveFileCommand;
import com.google.inject.AbstractModule;

/**
 * Binds the file transfer commands of the engine to this module's commands.
 */
public class TransferGuiceBindings extends AbstractModule
{
	@Override
	protected void configure()
	{
		bind(LoadFileCommand.class).to(LoadFileCmd.class);
		bind(PromptToSaveFileCommand.class).to(PromptToSaveFileCmd.class);
	}
}
