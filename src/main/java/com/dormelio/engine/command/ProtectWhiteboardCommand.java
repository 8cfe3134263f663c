package com.dormelio.engine.command;

/**
 * Protects the whiteboard.
 */
public interface ProtectWhiteboardCommand
	extends Command
{
}
