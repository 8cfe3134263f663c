package com.dormelio.classroom.client;

import com.dormelio.groupware.imps.ParticipantSelectionAPI;
import com.dormelio.gui.SwingRunnerExecute;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.provider.ClientProvider;
import com.dormelio.util.SwingRunner;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * The program's own bindings for the Guice injector: its one conference client, the Swing
 * runner and the participant selection.
 */
public class ClientGuiceBindings extends AbstractModule
{
	private final Client client;

	/**
	 * Creates the bindings.
	 *
	 * @param client the program's conference client
	 */
	public ClientGuiceBindings(Client client)
	{
		this.client = client;
	}

	@Override
	protected void configure()
	{
		bind(Client.class).toInstance(client);
		bind(ClientProvider.class).toInstance(() -> client);
		bind(SwingRunner.class).to(SwingRunnerExecute.class).in(Singleton.class);
		bind(ParticipantSelectionAPI.class).to(ParticipantSelection.class);
	}
}
