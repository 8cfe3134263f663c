/*
 * Starts a ConferenceServer on a free port, hosts the WhiteboardResponder that Guice builds for
 * WhiteboardProtocol, and connects Board clients over localhost. Each Board connects, registers
 * the intrinsic objects, installs its data processor and acquires the whiteboard channel; when the
 * channel comes up it sends a directive, and join waits until the board holds public screens.
 * Tests change the model on one board under its data-model lock, then poll another board or the
 * recorder's context for the result. After each test every board is disconnected and the server
 * closed.
 */
package com.dormelio.groupware.whiteboard.responder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.groupware.whiteboard.InitializeWhiteboard;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.WhiteboardProtocol;
import com.dormelio.groupware.whiteboard.comm.GoToScreen;
import com.dormelio.groupware.whiteboard.conference.GroupManager;
import com.dormelio.groupware.whiteboard.conference.WhiteboardDataProcessor;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.tools.RectangleToolModel;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelEvent;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.stubs.server.ConferenceServer;
import com.google.inject.Guice;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Clients on the conference server stand-in, which hosts the whiteboard recorder responder
 * as the whiteboard server, on loopback.
 */
@Timeout(60)
class WhiteboardConferenceTest
{
	/** A client whiteboard joined to the whiteboard channel, as the module bean joins it. */
	static class Board implements ChannelListener, ChannelDataListener
	{
		final Client client = new Client();
		final WhiteboardContext context = new WhiteboardContext(false, false);
		final WhiteboardDataProcessor processor = new WhiteboardDataProcessor(context);

		Board(int port, String name) throws Exception
		{
			client.connect("localhost", port, name);
			// Set after connect, since the list comes from the connected client.
			context.setClientList(client.getClientList());
			InitializeWhiteboard.registerIntrinsicObjects(context);
			// The processor is installed before the channel is acquired, so it is in place when
			// the channel comes up.
			context.setDataProcessor(processor);
			client.acquireChannel(WhiteboardProtocol.CHANNEL, WhiteboardProtocol.PRIORITY, this, this);
		}

		public void channelStateChanged(ChannelEvent e)
		{
			if (e.getState() == ChannelEvent.UP)
			{
				// The channel is handed to the processor before anything is sent through it.
				processor.setChannel((Channel) e.getSource());
				processor.sendDirective((byte) 2);
			}
		}

		public void onChannelData(ChannelDataEvent e)
		{
			// Incoming data is applied under the same lock the tests take, so remote updates never
			// interleave with a local change.
			synchronized (context.getDataModel())
			{
				processor.onChannelData(e);
			}
		}

		ScreenModel publicScreen()
		{
			synchronized (context.getDataModel())
			{
				ScreenRoot root = context.getDataModel().getPublicScreens();
				// Null until the public screens have arrived; join polls this.
				return (root == null) ? null : root.getScreenDelegate();
			}
		}
	}

	private ConferenceServer server;
	private WhiteboardResponder recorder;
	private final List<Board> boards = new ArrayList<>();

	@BeforeEach
	void start() throws Exception
	{
		// Port 0 lets the system pick a free port, which join reads back with getPort.
		server = new ConferenceServer(0);
		server.start();
		// The cast keeps the hosted responder so tests can read its context.
		recorder = (WhiteboardResponder) server.host(Guice.createInjector().getInstance(WhiteboardProtocol.class));
	}

	@AfterEach
	void stop()
	{
		for (Board b : boards)
		{
			b.client.disconnect();
		}
		server.close();
	}

	Board join(String name) throws Exception
	{
		Board board = new Board(server.getPort(), name);
		boards.add(board);
		await(() -> board.publicScreen() != null);
		return board;
	}

	static void await(BooleanSupplier condition) throws InterruptedException
	{
		// Up to 500 tries 10 ms apart, about five seconds, followed by one final check that fails
		// the test if the condition still does not hold.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean(), "condition not met in time");
	}

	static RectangleToolModel drawBox(Board board)
	{
		return drawBox(board, board.publicScreen());
	}

	static RectangleToolModel drawBox(Board board, ScreenModel screen)
	{
		synchronized (board.context.getDataModel())
		{
			// A new box is made from the RectangleTool template, with the screen as its parent.
			RectangleToolModel box = (RectangleToolModel) ((RectangleToolModel) board.context.getTemplateRegistry()
				.getTemplate("RectangleTool")).toolFactory(screen, screen, null, false);
			box.setLocation(20, 30);
			box.setSize(40, 50);
			screen.add(box);
			return box;
		}
	}

	@Test
	void clientsStayInStep() throws Exception
	{
		Board ann = join("Ann");
		Board bob = join("Bob");
		// Both boards see the same public screen, by object ID.
		assertEquals(ann.publicScreen().getObjectID(), bob.publicScreen().getObjectID());

		RectangleToolModel box = drawBox(ann);
		// The box reaches Bob under the same object ID it has on Ann's board.
		await(() -> bob.context.getObjectManager().getObjectFromMap(box.getObjectID()) != null);
		RectangleToolModel copy = (RectangleToolModel) bob.context.getObjectManager().getObjectFromMap(box.getObjectID());
		assertEquals(bob.publicScreen(), copy.getScreenParent());
		assertEquals(box.getBounds(), copy.getBounds());

		synchronized (ann.context.getDataModel())
		{
			// A red fill with alpha 200 is set on Ann's box; Bob's copy is expected to read back
			// as Color(255, 0, 0, 200).
			box.getFillColor().setColor(Color.red, 200);
		}
		await(() -> copy.getFillColor().getAlpha() == 200);
		assertEquals(new Color(255, 0, 0, 200), copy.getFillColor().getColor());

		synchronized (ann.context.getDataModel())
		{
			ann.publicScreen().selectTool(box);
			ActionUtilities.deleteSelectedTools(ann.publicScreen(), ann.context);
		}
		// Deleting on Ann's board marks Bob's copy deleted and leaves his public screen with no
		// tools.
		await(() -> copy.isDeleted());
		assertEquals(0, bob.publicScreen().getToolCount());
	}

	/** The recorder relays a GoToScreen sent to it by the chair (the first client) to the others. */
	@Test
	void chairsGoToScreenReachesTheOthers() throws Exception
	{
		Board ann = join("Ann");
		Board bob = join("Bob");
		Long screen = ann.publicScreen().getObjectID();
		ann.processor.sendDirective((byte) 5, new GoToScreen(ann.context, screen), (short) 0);
		// Bob's main group records the screen Ann chose.
		await(() -> screen.equals(bob.context.getGroupManager().getGroupInfo(GroupManager.MAIN_GROUP_ID).getScreenUID()));
	}

	/** The recorder keeps the public screens and serves them to the next client; a private group reaches neither. */
	@Test
	void recorderKeepsTheConference() throws Exception
	{
		Board ann = join("Ann");
		// Drawn on Ann's private screen, so it must reach neither the recorder nor Bob.
		RectangleToolModel mine = drawBox(ann, ann.context.getDataModel().getPrivateScreens().getScreenDelegate());
		RectangleToolModel box = drawBox(ann);
		WhiteboardContext recorded = recorder.context;
		// Waiting for the recorder before Bob joins means the public screens Bob loads already
		// hold the box.
		await(() -> recorded.getObjectManager().getObjectFromMap(box.getObjectID()) != null);
		Board bob = join("Bob");
		await(() -> bob.context.getObjectManager().getObjectFromMap(box.getObjectID()) != null);
		for (WhiteboardContext c : List.of(recorded, bob.context))
		{
			// Neither the private box nor Ann's private root is known to the recorder or to Bob.
			assertNull(c.getObjectManager().getObjectFromMap(mine.getObjectID()));
			assertNull(c.getObjectManager().getObjectFromMap(ann.context.getDataModel().getPrivateScreens().getObjectID()));
		}
	}
}
