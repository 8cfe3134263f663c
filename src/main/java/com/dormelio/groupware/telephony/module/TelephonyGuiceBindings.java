/*
 * Guice module that makes each of the engine's three teleconference command types resolve to this
 * package's command class, so an injection of one of those types gets the telephony
 * implementation.
 */
package com.dormelio.groupware.telephony.module;

import com.dormelio.engine.command.ConfigureTeleconferenceCommand;
import com.dormelio.engine.command.ConnectTeleconferenceCommand;
import com.dormelio.engine.command.DisconnectTeleconferenceCommand;
import com.google.inject.AbstractModule;

/**
 * Binds the teleconference commands of the engine to this module's commands.
 */
public class TelephonyGuiceBindings extends AbstractModule
{
	@Override
	protected void configure()
	{
		// Guice bindings are unscoped by default, so each injection yields a new command instance
		// unless the implementation class declares a scope.
		bind(ConfigureTeleconferenceCommand.class).to(ConfigureTeleconferenceCmd.class);
		bind(ConnectTeleconferenceCommand.class).to(ConnectTeleconferenceCmd.class);
		bind(DisconnectTeleconferenceCommand.class).to(DisconnectTeleconferenceCmd.class);
	}
}
