package com.dormelio.jinx;

import java.io.DataInputStream;
import java.util.Map;

/**
 * A protocol spoken over jinx channels: the channels and properties it uses, the text of its
 * messages, and its responder.
 */
public interface JinxProtocol
{
	/**
	 * Returns the channels of the protocol by name, with their priorities, in definition order.
	 */
	Map<String, Byte> getChannels();

	/**
	 * Returns the properties of the protocol by name, with their scopes (0 client, 1 session,
	 * 2 group), in definition order.
	 */
	Map<String, Byte> getProperties();

	/**
	 * Returns the default value of a property of the protocol.
	 */
	Object getPropertyDefault(String name);

	/**
	 * Returns the name of a command.
	 */
	String commandToString(byte cmd);

	/**
	 * Returns a description of a message, read from its data.
	 */
	String messageToString(byte cmd, DataInputStream data);

	/**
	 * Returns a responder for the protocol, or null if it has none.
	 */
	ProtocolResponder getResponder();
}
