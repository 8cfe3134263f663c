package com.dormelio.jinx;

/**
 * Reads the text properties that the server sets for the session, such as the labels
 * "Label.session" or "Label.Participants".
 */
public final class JinxServerProps
{
	private JinxServerProps()
	{
	}

	/**
	 * Returns a session property as text. Without a client list or a value, the key after its
	 * last dot stands in ("Label.session" gives "session").
	 *
	 * @param clients the client list, or null
	 * @param key the property name
	 */
	public static String get(ClientList clients, String key)
	{
		Object v = clients == null ? null : clients.getProperty(key);
		return v != null ? v.toString() : key.substring(key.lastIndexOf('.') + 1);
	}
}
