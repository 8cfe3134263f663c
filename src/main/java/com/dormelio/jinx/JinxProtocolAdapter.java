package com.dormelio.jinx;

import java.io.DataInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of protocols: keeps the channels and properties that a subclass defines.
 */
public class JinxProtocolAdapter implements JinxProtocol
{
	private final Map<String, Byte> channels = new LinkedHashMap<String, Byte>();
	private final Map<String, Byte> properties = new LinkedHashMap<String, Byte>();
	private final Map<String, Object> defaults = new HashMap<String, Object>();

	/**
	 * Defines a property of the protocol.
	 *
	 * @param name the property name
	 * @param scope 0 client, 1 session, 2 group
	 * @param defaultValue its value until one is set
	 */
	protected void defineProperty(String name, byte scope, Object defaultValue)
	{
		properties.put(name, scope);
		defaults.put(name, defaultValue);
	}

	/**
	 * Defines a channel of the protocol.
	 */
	protected void defineChannel(String name, byte priority)
	{
		channels.put(name, priority);
	}

	/** {@inheritDoc} */
	public Map<String, Byte> getChannels()
	{
		return Collections.unmodifiableMap(channels);
	}

	/** {@inheritDoc} */
	public Map<String, Byte> getProperties()
	{
		return Collections.unmodifiableMap(properties);
	}

	/** {@inheritDoc} */
	public Object getPropertyDefault(String name)
	{
		return defaults.get(name);
	}

	/**
	 * Returns the command number; subclasses name their commands.
	 */
	public String commandToString(byte cmd)
	{
		return "Command " + cmd;
	}

	/**
	 * Returns the name of the command; subclasses describe the data.
	 */
	public String messageToString(byte cmd, DataInputStream data)
	{
		return commandToString(cmd);
	}

	/**
	 * Returns null; protocols with a responder override this.
	 */
	public ProtocolResponder getResponder()
	{
		return null;
	}
}
