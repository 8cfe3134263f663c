/*
 * Runs whiteboard commands through each program's CommandEngine with two programs joined to one
 * conference, and checks the effect on both. Alice joins first and passes the chair-only checks,
 * while Bob does not. Every command runs on the event thread through run(), which rethrows any
 * failure on the test thread so that assertThrows sees the engine's exception types. Tests wait
 * with WhiteboardSession.await until the other program has received a change, because changes
 * arrive asynchronously. The tests cover screen changes, the follow-instructor toggle, protection,
 * copying to and from breakout rooms, group renaming and deletion, and loading a served file.
 */
package com.dormelio.groupware.whiteboard.module;

import static com.dormelio.groupware.whiteboard.module.WhiteboardSession.context;
import static com.dormelio.groupware.whiteboard.module.WhiteboardSession.onEdt;
import static com.dormelio.groupware.whiteboard.module.WhiteboardSession.screen;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandEngine;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandNoPermissionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.ChangeWhiteboardScreenCommand;
import com.dormelio.engine.command.CopyWhiteboardToBreakoutRoomsCommand;
import com.dormelio.engine.command.CopyWhiteboardsToMainRoomCommand;
import com.dormelio.engine.command.GoToNextWhiteboardScreenCommand;
import com.dormelio.engine.command.LoadWhiteboardCommand;
import com.dormelio.framework.imps.Imps;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.GroupManager;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import com.sun.net.httpserver.HttpServer;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The six whiteboard commands run by the program's command engine, two programs on the
 * conference server stand-in (run under Xvfb).
 */
@Timeout(60)
class WhiteboardCommandsTest
{
	private WhiteboardSession session;

	private ClassroomClient alice;

	private ClassroomClient bob;

	@BeforeEach
	void start() throws Exception
	{
		// The joining order matters: Alice, first, is the one that may create screens, while Bob
		// may not.
		session = new WhiteboardSession();
		alice = session.join("Alice");
		bob = session.join("Bob");
		// the synchronisation on joining takes each program, the second too, to the class (public) screen
		for (ClassroomClient program : new ClassroomClient[] { alice, bob })
		{
			WhiteboardContext context = context(program);
			// Each test starts only once both programs show the public screen.
			WhiteboardSession.await(
				() -> context.getController().getScreen() == context.getDataModel().getPublicScreens().getScreenDelegate());
		}
	}

	@AfterEach
	void stop() throws Exception
	{
		session.close();
	}

	private static ScreenModel shown(ClassroomClient program) throws Exception
	{
		// A one-element array carries the screen out of the event-thread lambda, where a local
		// could not be assigned.
		ScreenModel[] shown = new ScreenModel[1];
		onEdt(() -> shown[0] = context(program).getController().getScreen());
		return shown[0];
	}

	private static void run(ClassroomClient program, CommandSetup setup) throws Exception
	{
		// The failure is caught on the event thread and rethrown below, keeping its type for
		// assertThrows.
		Exception[] failure = new Exception[1];
		onEdt(() ->
		{
			try
			{
				CommandEngine engine = program.getCommandEngine();
				setup.run(engine);
			}
			catch (Exception ex)
			{
				failure[0] = ex;
			}
		});
		if (failure[0] != null)
		{
			throw failure[0];
		}
	}

	/**
	 * Unlike Runnable, a setup may throw checked exceptions, which run() passes on.
	 */
	interface CommandSetup
	{
		void run(CommandEngine engine) throws Exception;
	}

	/**
	 * The second program gets the screens with their size and access terms, so it draws on
	 * the class screen but only the chair may make screens there; the chair's private group stays
	 * the chair's.
	 */
	@Test
	void screensReachTheOthersWithSizeAndTerms() throws Exception
	{
		ScreenModel screen = context(bob).getDataModel().getPublicScreens().getScreenDelegate();
		// Bob received the public screen with the default size.
		assertEquals(WhiteboardContext.DEFAULT_SIZE, screen.getScreenSize());
		assertFalse(screen.canCreate());
		assertTrue(context(alice).getDataModel().getPublicScreens().getScreenDelegate().canCreate());
		// Alice's private root ID is unknown in Bob's object map.
		assertNull(context(bob).getObjectManager().getObjectFromMap(
			context(alice).getDataModel().getPrivateScreens().getObjectID()));
		ControllerPane pane = (ControllerPane) context(bob).getController();
		onEdt(() -> pane.setCurrentTool((AbstractToolModel) context(bob).getTemplateRegistry().getTemplate("RectangleTool")));
		// MOUSE_PRESSED, MOUSE_DRAGGED and MOUSE_RELEASED are 501, 506 and 502, so the press is at
		// (51, 51), the drag at (56, 56) and the release at (52, 52).
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED })
		{
			onEdt(() -> pane.getCanvas().dispatchEvent(new MouseEvent(pane.getCanvas(), id, 0,
				InputEvent.BUTTON1_DOWN_MASK, 50 + id % 10, 50 + id % 10, 1, false, MouseEvent.BUTTON1)));
		}
		// The rectangle Bob draws must reach Alice's copy of the public screen.
		WhiteboardSession.await(() -> context(alice).getDataModel().getPublicScreens().getScreenDelegate().getToolCount() == 1);
	}

	/**
	 * The chair changes screen by command; a program goes along while it follows the
	 * instructor.
	 */
	@Test
	void changeAndNextScreen() throws Exception
	{
		ScreenModel topic = screen(alice, null, "Topic");
		ScreenModel sub = screen(alice, topic, "Detail");
		ControllerPane follower = (ControllerPane) context(bob).getController();
		// The click turns follow-instructor on for Bob; the second click below turns it off.
		onEdt(() -> follower.getFollowInstructor().doClick());
		run(alice, e ->
		{
			ChangeWhiteboardScreenCommand c = (ChangeWhiteboardScreenCommand) e.create("ChangeWhiteboardScreen");
			// The lowercase name still finds the screen "Topic", as the assertion below shows.
			c.setScreen("topic");
			c.setSearchFromScreenGroup(true);
			c.execute();
		});
		assertEquals(topic, shown(alice));
		WhiteboardSession.await(() -> topic.getObjectID().equals(follower.getScreen().getObjectID()));
		onEdt(() -> follower.getFollowInstructor().doClick());
		run(alice, e ->
		{
			GoToNextWhiteboardScreenCommand c = (GoToNextWhiteboardScreenCommand) e.create("GoToNextWhiteboardScreen");
			// With within-topic off, the next screen after the topic is its sub-screen "Detail".
			c.setWithinCurrentTopic(false);
			c.execute();
		});
		assertEquals(sub, shown(alice));
		// Bob no longer follows, so his group info records the new screen for the main group while
		// he keeps showing the topic.
		WhiteboardSession.await(() -> sub.getObjectID()
			.equals(context(bob).getGroupManager().getGroupInfo(GroupManager.MAIN_GROUP_ID).getScreenUID()));
		assertEquals(topic.getObjectID(), shown(bob).getObjectID());
		// Executed by name with its defaults, the next-screen command fails with a context error
		// here; the change command without a screen fails with a parameter error.
		assertThrows(CommandContextException.class, () -> run(alice, e -> e.execute("GoToNextWhiteboardScreen")));
		assertEquals("No screen was given.", assertThrows(CommandParameterException.class,
			() -> run(alice, e -> e.execute("ChangeWhiteboardScreen"))).getLocalizedMessage());
	}

	@Test
	void protectIsForTheChairOnly() throws Exception
	{
		// Bob is refused; Alice, as chair, makes the protection policy active.
		assertThrows(CommandNoPermissionException.class, () -> run(bob, e -> e.execute("ProtectWhiteboard")));
		run(alice, e -> e.execute("ProtectWhiteboard"));
		Imps imps = alice.getInjector().getInstance(Imps.class);
		assertTrue(imps.findBest(ProtectedPolicyAPI.class).isActive());
	}

	/**
	 * A room the chair opens gets its screen group; a screen is copied into it and the room's
	 * screens back into the main room.
	 */
	@Test
	void copyToRoomsAndBack() throws Exception
	{
		screen(alice, null, "Topic");
		run(alice, e ->
		{
			CopyWhiteboardToBreakoutRoomsCommand c = (CopyWhiteboardToBreakoutRoomsCommand) e
				.create("CopyWhiteboardToBreakoutRooms");
			// With no rooms open, the list is null rather than empty.
			assertNull(c.getAvailableBreakoutRooms());
			// the default search finds the chair's screen, so the command fails only for want of rooms
			assertThrows(CommandContextException.class, c::execute);
		});
		// The first room gets group ID 1, and both programs must see its root before the copy.
		alice.getClient().createGroup("Room A");
		WhiteboardContext context = context(alice);
		WhiteboardSession.await(() -> context.getDataModel().getGroupRoot((short) 1) != null);
		WhiteboardSession.await(() -> context(bob).getDataModel().getGroupRoot((short) 1) != null);
		ScreenRoot room = context.getDataModel().getGroupRoot((short) 1);
		ScreenRoot main = context.getDataModel().getPublicScreens();
		// The count is taken before copying back, to measure how many screens arrive.
		int mainScreens = main.getScreenCount();
		run(alice, e ->
		{
			CopyWhiteboardToBreakoutRoomsCommand c = (CopyWhiteboardToBreakoutRoomsCommand) e
				.create("CopyWhiteboardToBreakoutRooms");
			assertArrayEquals(new String[] { "Room A" }, c.getAvailableBreakoutRooms());
			c.setScreen("Topic");
			c.setSearchFromScreenGroup(true);
			c.addBreakoutRoom("Room A");
			c.execute();
		});
		assertEquals("Topic", room.getScreenAt(0).getScreenName());
		// The copied Topic is the room's first screen, and the room then holds two.
		assertEquals(2, room.getScreenCount());
		run(alice, e ->
		{
			CopyWhiteboardsToMainRoomCommand c = (CopyWhiteboardsToMainRoomCommand) e.create("CopyWhiteboardsToMainRoom");
			// An unknown room name is a parameter error.
			c.addBreakoutRoom("Nowhere");
			assertThrows(CommandParameterException.class, c::execute);
		});
		run(alice, e ->
		{
			CopyWhiteboardsToMainRoomCommand c = (CopyWhiteboardsToMainRoomCommand) e.create("CopyWhiteboardsToMainRoom");
			c.addBreakoutRoom("Room A");
			c.execute();
		});
		// Copying back adds both of the room's screens to the main room.
		assertEquals(mainScreens + 2, main.getScreenCount());
		assertThrows(CommandNoPermissionException.class,
			() -> run(bob, e -> e.execute("CopyWhiteboardToBreakoutRooms")));
		// the room's screen group follows the room's renaming and deletion
		alice.getClient().renameGroup((short) 1, "Room B");
		WhiteboardSession.await(() -> "Room B".equals(context(bob).getDataModel().getGroupRoot((short) 1).getDisplayName()));
		alice.getClient().deleteGroup((short) 1);
		WhiteboardSession.await(() -> context(bob).getDataModel().getGroupRoot((short) 1) == null
			&& context.getDataModel().getGroupRoot((short) 1) == null);
	}

	/** The chair loads a whiteboard file served on loopback; its screens reach both programs. */
	@Test
	void loadTakesOnlyServedAddresses() throws Exception
	{
		// Port 0 makes the server pick a free loopback port.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		byte[] wbd = "<Whiteboard><Screen WIDTH=\"800\" HEIGHT=\"600\"><ScreenName>Loaded</ScreenName></Screen></Whiteboard>"
			.getBytes(StandardCharsets.UTF_8);
		http.createContext("/board.wbd", x ->
		{
			x.sendResponseHeaders(200, wbd.length);
			x.getResponseBody().write(wbd);
			x.close();
		});
		http.start();
		run(alice, e ->
		{
			LoadWhiteboardCommand c = (LoadWhiteboardCommand) e.create("LoadWhiteboard");
			// A file URL is refused with a parameter error.
			c.setFile("file:/tmp/board.wbd");
			c.setAction("after");
			assertThrows(CommandParameterException.class, c::execute);
			c.setFile("http://localhost:" + http.getAddress().getPort() + "/board.wbd");
			// An unknown action is refused too; "end" appends the loaded screen after the public
			// screen, making it the second.
			c.setAction("sideways");
			assertThrows(CommandParameterException.class, c::execute);
			c.setAction("end");
			c.execute();
		});
		for (ClassroomClient program : new ClassroomClient[] { alice, bob })
		{
			ScreenRoot main = context(program).getDataModel().getPublicScreens();
			WhiteboardSession.await(() -> main.getScreenCount() == 2
				&& main.getScreenAt(1).getScreenSize().equals(new Dimension(800, 600)));
		}
		http.stop(0);
		// Bob gets the permission error even though the server is stopped and the address has no
		// port.
		assertThrows(CommandNoPermissionException.class, () -> run(bob, e ->
		{
			LoadWhiteboardCommand c = (LoadWhiteboardCommand) e.create("LoadWhiteboard");
			c.setFile("http://localhost/board.wbd");
			c.setAction("after");
			c.execute();
		}));
	}
}
