package com.dormelio.groupware;

import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.JinxServerProps;

/**
 * Reads the labels that the server sets for the session, such as "Label.group" or
 * "Label.Moderators".
 */
public final class LabelProps
{
	private LabelProps()
	{
	}

	/**
	 * Returns a label; see {@link JinxServerProps#get}.
	 *
	 * @param clients the client list, or null
	 * @param key the label's property name
	 */
	public static String get(ClientList clients, String key)
	{
		return JinxServerProps.get(clients, key);
	}
}
