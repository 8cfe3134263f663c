package com.dormelio.engine.command;

/**
 * Disconnects the session teleconference.
 */
public interface DisconnectTeleconferenceCommand
	extends Command
{
}
