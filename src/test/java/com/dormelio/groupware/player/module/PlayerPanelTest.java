/*
 * Tests the player panel in two ways: directly through its seek-time and waiting-status listeners,
 * and end to end by recording a live session to a file and playing it back to a second client. In
 * the direct test the panel is built with a lambda that reads a shared flag, so flipping the flag
 * decides whether a waiting call makes the status visible. The playback test chats from the live
 * client, then waits on the viewer for the recorded line, the countdown and the waiting text. A
 * second chat line must then bring up the resuming text. Helpers find the chat panel's components
 * through each client's injector.
 */
package com.dormelio.groupware.player.module;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.classroom.client.ProgramHarness;
import com.dormelio.classroom.swing.components.WatermarkTextPane;
import com.dormelio.framework.session.CRSessionType;
import com.dormelio.groupware.chat.module.ChatModule;
import com.dormelio.stubs.server.RecordingHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static com.dormelio.classroom.client.ProgramHarness.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The player's display (run under Xvfb).
 */
@Timeout(60)
class PlayerPanelTest
{
	/**
	 * The playback's calls show the time left, and the waiting status only while the
	 * content capture echoes data; resuming changes its text.
	 */
	@Test
	void seekTimeAndWaitingStatusFollowThePlayback() throws Exception
	{
		boolean[] echoing = { false };
		PlayerPanel[] panel = new PlayerPanel[1];
		// The one-element arrays let the lambdas read and write state from the test; the inner
		// lambda reads echoing[0] each time it is called, so later writes change what the panel
		// sees.
		SwingUtilities.invokeAndWait(() -> panel[0] = new PlayerPanel(() -> () -> echoing[0]));
		// Children are taken by position: the time label is first and the waiting status second.
		SeekTimeLabel time = (SeekTimeLabel) panel[0].getComponent(0);
		WaitingStatus status = (WaitingStatus) panel[0].getComponent(1);
		List<String> seen = new ArrayList<String>();

		// 3725 seconds is 1 hour, 2 minutes and 5 seconds, which is shown as 1:02:05; the later 59
		// is shown as 0:00:59.
		panel[0].getSeekTimeListener().seekTimeChanged(3725);
		// With echoing still false, this waiting call leaves the status hidden, which is the
		// "false" in the first entry.
		panel[0].getWaitingStatusListener().waitingChanged(true);
		// Reads run on the event thread through invokeAndWait, as Swing components require.
		SwingUtilities.invokeAndWait(() -> seen.add(time.getText() + " " + status.isVisible()));
		echoing[0] = true;
		panel[0].getWaitingStatusListener().waitingChanged(true);
		SwingUtilities.invokeAndWait(() -> seen.add(status.isVisible() + " " + status.getText()));
		// Switches the status text to "Resuming..." while the later seek call updates the time.
		panel[0].getWaitingStatusListener().resumingChanged(true);
		panel[0].getSeekTimeListener().seekTimeChanged(59);
		SwingUtilities.invokeAndWait(() -> seen.add(time.getText() + " " + status.getText()));
		// waitingChanged(false) must hide the status again.
		panel[0].getWaitingStatusListener().waitingChanged(false);
		SwingUtilities.invokeAndWait(() -> seen.add(String.valueOf(status.isVisible())));

		assertEquals(List.of("1:02:05 false", "true Waiting for data...", "0:00:59 Resuming...", "false"), seen);
	}

	/**
	 * A session recorded by the server plays back to a client that joins a playback: its
	 * Playback tab counts the time down, shows the waiting status while the recording, still going
	 * on, holds no more, and resumes when more is recorded.
	 */
	@Test
	void recordedSessionPlaysBackToANewClient(@TempDir Path dir) throws Exception
	{
		File file = dir.resolve("session.rec").toFile();
		// The live harness uses a host built with false, and the playback harness uses one built
		// with true on the same file.
		RecordingHost recorder = new RecordingHost(file, false);
		try (ProgramHarness live = new ProgramHarness(recorder);
				ProgramHarness playback = new ProgramHarness(new RecordingHost(file, true)))
		{
			ClassroomClient alice = live.start("Alice", null);
			// The pause puts the chat line later in the recording; the countdown check that
			// follows expects to have seen 0:00:01.
			Thread.sleep(1000);
			say(alice, "recorded");
			ClassroomClient viewer = playback.start("Viewer", null);
			assertEquals(CRSessionType.PLAYBACK, viewer.getSession().getSessionType());
			PlayerPanel panel = ProgramHarness.find(viewer.getFrame().getContentPane(), PlayerPanel.class, null);
			SeekTimeLabel time = (SeekTimeLabel) panel.getComponent(0);
			WaitingStatus status = (WaitingStatus) panel.getComponent(1);
			List<String> seen = new CopyOnWriteArrayList<String>();
			// Collects every text the label takes; the listener may run on another thread, hence
			// the copy-on-write list.
			time.addPropertyChangeListener("text", e -> seen.add(time.getText()));

			await(() -> status.isVisible() && "Waiting for data...".equals(status.getText())
					&& chat(viewer, JTextArea.class, null).getText().contains("Alice (Public): recorded"));
			// The countdown must have passed one second and must end at 0:00:00.
			assertTrue(seen.contains("0:00:01") && seen.get(seen.size() - 1).equals("0:00:00"), seen.toString());
			say(alice, "later");
			await(() -> "Resuming...".equals(status.getText()));
			await(() -> chat(viewer, JTextArea.class, null).getText().contains("Alice (Public): later"));
			// Once the recorder is closed, the waiting status must end up hidden.
			recorder.close();
			await(() -> !status.isVisible());
		}
	}

	/**
	 * Waits until Send is enabled, then sets the text and clicks, both on the event thread.
	 */
	private static void say(ClassroomClient c, String text) throws Exception
	{
		await(() -> chat(c, AbstractButton.class, "Send").isEnabled());
		SwingUtilities.invokeAndWait(() ->
		{
			chat(c, WatermarkTextPane.class, null).setText(text);
			chat(c, AbstractButton.class, "Send").doClick();
		});
	}

	/**
	 * Looks up the chat module's panel through the client's injector and searches it for a
	 * component of the given type, optionally matching its text.
	 */
	private static <T extends java.awt.Component> T chat(ClassroomClient c, Class<T> type, String text)
	{
		return ProgramHarness.find((Container) c.getInjector().getInstance(ChatModule.class).getPanel(), type, text);
	}
}
