package com.dormelio.groupware.transfer.module;

import com.dormelio.groupware.transfer.TransferProtocol;
import com.dormelio.jinx.Client;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * The program's file transfer provider: the transfer client of the session's "files" instance,
 * whose files the {@code agenda:} URLs also reach.
 */
@Singleton
public class ClientAPIImpl
{
	private final TransferClient transferClient;

	/**
	 * Acquires the transfer channel on the program's conference client.
	 */
	@Inject
	public ClientAPIImpl(Client client)
	{
		transferClient = new TransferClient(client, this, "files", new TransferProtocol());
		AgendaURLHandler.register(transferClient.getLibrary());
	}

	/**
	 * Returns the transfer library of the instance.
	 */
	ClientTransferLibrary getLibrary()
	{
		return transferClient.getLibrary();
	}
}
