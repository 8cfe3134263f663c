package com.dormelio.groupware.polling.module;

import com.dormelio.groupware.polling.PollingProtocol;
import com.dormelio.jinx.ClientGroup;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.provider.ClientProvider;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * The poll as this client takes part in it: its own answer, and whether its group's answers are
 * shown to all.
 */
@Singleton
public class PollingModel
{
	private ClientProvider clientProvider;

	/**
	 * Follows the program's conference client.
	 */
	@Inject
	public void initClientProvider(ClientProvider cp)
	{
		clientProvider = cp;
	}

	/**
	 * Tells whether the answers of this client's group are shown to all its members.
	 */
	public boolean isPollingVisible()
	{
		ClientGroup group = clientProvider.get().getClientList().getMyGroup();
		return group != null && Boolean.TRUE.equals(group.getProperty(PollingProtocol.VISIBLE_PROP));
	}

	/**
	 * Shows or hides the answers of this client's group (for the chair).
	 */
	public void setPollingVisible(boolean visible)
	{
		ClientGroup group = clientProvider.get().getClientList().getMyGroup();
		if (group != null)
		{
			group.setProperty(PollingProtocol.VISIBLE_PROP, visible);
		}
	}

	/**
	 * Gives this client's answer.
	 */
	public void setResponse(char answer)
	{
		ClientInfo me = clientProvider.get().getClientList().getMyClient();
		if (me != null)
		{
			me.setProperty(PollingProtocol.VALUE_PROP, answer);
		}
	}
}
