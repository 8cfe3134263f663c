package com.dormelio.groupware.whiteboard.module;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.classroom.client.ProgramHarness;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.WhiteboardProtocol;
import com.dormelio.groupware.whiteboard.attributes.ScreenName;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.tools.RectangleToolModel;
import com.dormelio.jinx.ProtocolResponder;
import com.dormelio.stubs.server.ConferenceServer;
import com.dormelio.stubs.server.WhiteboardLoader;

import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Test helper: the conference server stand-in hosting the whiteboard responder (with the server's
 * LoadWhiteboard part), and programs (ClassroomClient) joined to it, each with its whiteboard module.
 */
class WhiteboardSession implements AutoCloseable
{
	private final ProgramHarness harness = new ProgramHarness();

	final ConferenceServer server = harness.server;

	WhiteboardSession() throws Exception
	{
		server.host(new WhiteboardProtocol()
		{
			@Override
			public ProtocolResponder getResponder()
			{
				return new WhiteboardLoader(this, null);
			}
		});
	}

	/** Starts a program, connects it and waits until its whiteboard has the public screens. */
	ClassroomClient join(String name) throws Exception
	{
		ClassroomClient program = harness.start(name, null);
		WhiteboardContext context = context(program);
		await(() -> context.getDataModel().getPublicScreens() != null);
		return program;
	}

	static WhiteboardBean bean(ClassroomClient program)
	{
		return program.getInjector().getInstance(WhiteboardModule.class).getWhiteboardBean();
	}

	static WhiteboardContext context(ClassroomClient program)
	{
		return bean(program).getContext();
	}

	/** Makes a public screen of the given name at the end of the parent (the public root if null). */
	static ScreenModel screen(ClassroomClient program, ScreenModel parent, String name)
	{
		WhiteboardContext context = context(program);
		synchronized (context.getDataModel())
		{
			ScreenRoot root = context.getDataModel().getPublicScreens();
			ScreenModel p = (parent == null) ? root : parent;
			return ActionUtilities.createScreen(new ScreenName(context, name, false), context, null, p,
				p.getScreenCount(), false);
		}
	}

	/** Draws a box on a screen. */
	static RectangleToolModel box(WhiteboardContext context, ScreenModel screen, int x, int y)
	{
		synchronized (context.getDataModel())
		{
			RectangleToolModel box = (RectangleToolModel) ((RectangleToolModel) context.getTemplateRegistry()
				.getTemplate("RectangleTool")).toolFactory(screen, screen, null, false);
			box.setLocation(x, y);
			box.setSize(40, 30);
			screen.add(box);
			return box;
		}
	}

	static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	static void await(BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < end, "condition not met in time");
			Thread.sleep(20);
		}
	}

	@Override
	public void close() throws Exception
	{
		harness.close();
	}
}
