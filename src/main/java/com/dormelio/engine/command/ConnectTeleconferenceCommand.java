package com.dormelio.engine.command;

/**
 * Connects the configured session teleconference.
 */
public interface ConnectTeleconferenceCommand
	extends Command
{
}
