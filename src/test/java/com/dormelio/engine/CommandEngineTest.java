/*
 * Checks that CommandEngine, built by Guice, turns a command name into the command bound to the
 * matching interface and runs it. The injector binds a client provider that returns a
 * never-connected Client, and it binds two interfaces to nested commands. Both commands bump one
 * shared counter, so a test sees whether a command body ran by comparing the counter before and
 * after.
 */
package com.dormelio.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.ConnectTeleconferenceCommand;
import com.dormelio.engine.command.ProtectWhiteboardCommand;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.provider.ClientProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The engine creates the command bound to a name through the injector and runs it.
 */
@Timeout(10)
class CommandEngineTest
{
	/**
	 * Static, so it outlives each test instance and keeps counting across tests; assertions
	 * therefore compare against a value read at the start rather than against zero.
	 */
	static final AtomicInteger RUNS = new AtomicInteger();

	/** Counts its runs. */
	static class CountingCmd
		extends AbstractCommand
		implements ProtectWhiteboardCommand
	{
		@Override
		protected void doexecute()
		{
			RUNS.incrementAndGet();
		}
	}

	/** Needs the user online and chair. */
	static class ChairOnlyCmd
		extends AbstractCommand
		implements ConnectTeleconferenceCommand
	{
		@Override
		protected void doexecute()
			throws CommandExecutionException
		{
			// With the offline client from the provider this check throws, so the increment below
			// is expected not to run.
			validateIsOnlineAndIsChair();
			RUNS.incrementAndGet();
		}
	}

	private final CommandEngine engine = Guice.createInjector(new AbstractModule()
	{
		@Override
		protected void configure()
		{
			Client offline = new Client();
			bind(ClientProvider.class).toInstance(() -> offline);
			bind(ProtectWhiteboardCommand.class).to(CountingCmd.class);
			bind(ConnectTeleconferenceCommand.class).to(ChairOnlyCmd.class);
		}
	}).getInstance(CommandEngine.class);

	@Test
	void runsTheCommandBoundToAName()
		throws Exception
	{
		int before = RUNS.get();
		engine.execute("ProtectWhiteboard");
		assertEquals(before + 1, RUNS.get());
	}

	@Test
	void refusesUnknownNamesAndOfflineChairCommands()
	{
		int before = RUNS.get();
		// A name with no bound command fails before any command body runs, leaving the counter
		// unchanged.
		assertThrows(CommandExecutionException.class, () -> engine.execute("NoSuch"));
		assertThrows(CommandContextException.class, () -> engine.execute("ConnectTeleconference"));
		assertEquals(before, RUNS.get());
	}
}
