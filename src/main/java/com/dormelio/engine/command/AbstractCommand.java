package com.dormelio.engine.command;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandNoPermissionException;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.provider.ClientProvider;
import com.google.inject.Inject;

/**
 * Base of the commands: {@link #execute()} runs {@link #doexecute()}, which may check that the
 * user is online in a session and is its chair.
 */
public abstract class AbstractCommand
	implements Command
{
	private ClientProvider clients;
	private ChairProtocol chairProtocol;

	/**
	 * @param clients supplies the jinx client
	 * @param chairProtocol finds the chair
	 */
	@Inject
	public void initCommandContext(ClientProvider clients, ChairProtocol chairProtocol)
	{
		this.clients = clients;
		this.chairProtocol = chairProtocol;
	}

	@Override
	public final void execute()
		throws CommandExecutionException
	{
		doexecute();
	}

	/**
	 * Does the command's work.
	 *
	 * @throws CommandExecutionException if it fails
	 */
	protected abstract void doexecute()
		throws CommandExecutionException;

	/**
	 * @return true while the client has joined a session
	 */
	protected boolean isOnline()
	{
		Client client = clients.get();
		return client != null && client.getClientList().getMyClient() != null;
	}

	/**
	 * @throws CommandNoPermissionException unless the user is the chair
	 */
	protected void validateIsChair()
		throws CommandNoPermissionException
	{
		ClientList list = clients.get() == null ? null : clients.get().getClientList();
		if (list == null || !chairProtocol.fetchChair(list).isMe())
		{
			throw new CommandNoPermissionException("Only the chair may do this.");
		}
	}

	/**
	 * @throws CommandExecutionException unless the user is online and the chair
	 */
	protected void validateIsOnlineAndIsChair()
		throws CommandExecutionException
	{
		if (!isOnline())
		{
			throw new CommandContextException("Not online.", "Not online.");
		}
		validateIsChair();
	}
}
