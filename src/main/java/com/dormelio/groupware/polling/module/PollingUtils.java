package com.dormelio.groupware.polling.module;

import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientGroup;

/**
 * Helpers of the polling module.
 */
public class PollingUtils
{
	/**
	 * Tells whether a group is the client's own.
	 */
	public boolean isMyGroup(Client client, ClientGroup group)
	{
		return group != null && group.getID() == client.getGroupID();
	}
}
