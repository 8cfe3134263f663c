/*
 * These tests start ClassroomClient programs through start, which connects them only when a
 * ConferenceServer was created first, find their parts by type in the Swing tree, and drive them
 * with clicks and key events while polling with await. The audio tests use the mixer named
 * "In-memory sound card": what the program plays is read back from the card's target line, and
 * what the test writes to the card's source line reaches the program's microphone. The fields hold
 * what each test opened, and stop closes them in the order camera, listener, programs, server,
 * web, skipping any that are null.
 */
package com.dormelio.classroom.client;

import com.dormelio.framework.imps.Imps;
import com.dormelio.groupware.audio.module.AudioMenu;
import com.dormelio.groupware.audio.module.AudioModule;
import com.dormelio.groupware.video.VideoGuiceBindings;
import com.dormelio.groupware.video.VideoProtocol;
import com.dormelio.groupware.video.VideoViewer;
import com.dormelio.gui.DialogDriver;
import com.dormelio.gui.swing.CTree;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.JinxWire;
import com.dormelio.stubs.server.ConferenceServer;
import com.dormelio.stubs.server.SpeakerTracker;
import com.dormelio.stubs.video.Camera;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The audio menu, the web tour tab and the video tab as the program joins them to its main
 * window (run under Xvfb).
 */
@Timeout(60)
class JoinedModulesTest
{
	private final List<ClassroomClient> programs = new ArrayList<ClassroomClient>();
	private ConferenceServer server;
	private HttpServer web;
	private Thread camera;
	private Client listener;

	@AfterEach
	void stop() throws Exception
	{
		// The camera thread is interrupted and joined for up to 5 s before the server it talks to
		// is closed.
		if (camera != null)
		{
			camera.interrupt();
			camera.join(5000);
		}
		if (listener != null)
		{
			listener.disconnect();
		}
		for (ClassroomClient c : programs)
		{
			c.close();
		}
		if (server != null)
		{
			server.close();
		}
		if (web != null)
		{
			web.stop(0);
		}
	}

	private ClassroomClient start(String name) throws Exception
	{
		ClassroomClient c = new ClassroomClient(name);
		programs.add(c);
		// When no server has been created, the program runs unconnected, as the menu and web tour
		// tests need.
		if (server != null)
		{
			c.connect("localhost", server.getPort(), null);
		}
		return c;
	}

	/** The microphone picker of the Audio menu applies the device chosen and reopens the line. */
	@Test
	void audioMenuAppliesTheChosenMicrophone() throws Exception
	{
		ClassroomClient c = start("Alice");
		AudioMenu audio = find(c.getMenuBar(), AudioMenu.class);
		Mixer card = AudioSystem.getMixer(cardInfo());
		// Snapshot of the card's open target lines, so the wait below can tell that the line was
		// reopened.
		List<Line> before = List.of(card.getTargetLines());
		// The handler runs on the dialog that the first menu item opens; it selects the tree row
		// for the in-memory card and presses OK.
		try (DialogDriver driver = new DialogDriver(d ->
		{
			CTree tree = DialogDriver.find(d, CTree.class);
			for (int i = 0; i < tree.getRowCount(); i++)
			{
				if (tree.getPathForRow(i).getLastPathComponent().toString().startsWith("In-memory sound card"))
				{
					tree.setSelectionRow(i);
				}
			}
			DialogDriver.press(d, "OK");
		}))
		{
			// Queued without waiting, so the test thread goes on to poll while the dialog is
			// handled.
			SwingUtilities.invokeLater(() -> ((JMenuItem) audio.getMenuComponent(0)).doClick());
			// The same number of lines, with one not in the snapshot, means the old line was
			// closed and a new one opened.
			await(() -> card.getTargetLines().length == before.size() && !before.containsAll(List.of(card.getTargetLines())));
		}
		assertEquals("Audio", audio.getText());
		// The input device is expected as "[name (description)]" built from the card's mixer info.
		assertEquals("[" + card.getMixerInfo().getName() + " (" + card.getMixerInfo().getDescription() + ")]",
				audio.getEngine().getSupport().getInputDevice());
	}

	/**
	 * A frame that arrives on the audio channel is played; while Talk is on, what the
	 * microphone hears goes to the others in 10 ms frames, and nothing once it is off.
	 */
	@Test
	void talkSendsTheMicrophoneAndPlaysWhatArrives() throws Exception
	{
		server = new ConferenceServer(0);
		server.start();
		ClassroomClient alice = start("Alice");
		BlockingQueue<short[]> heard = new LinkedBlockingQueue<short[]>();
		listener = new Client();
		listener.connect("localhost", server.getPort(), "Ear");
		// Frames that reach this extra client on the audio channel are decoded into heard.
		Channel ear = listener.acquireChannel(AudioModule.CHANNEL, (byte) 2, null,
				e -> heard.add(ProgramHarness.samples(e)));
		await(ear::isUp);
		// 16 kHz, 16-bit, two channels, signed, little-endian, so one frame of the line is 4
		// bytes.
		AudioFormat fmt = new AudioFormat(16000, 16, 2, true, false);
		Mixer card = AudioSystem.getMixer(cardInfo());
		TargetDataLine mic = (TargetDataLine) card.getLine(new DataLine.Info(TargetDataLine.class, fmt));
		SourceDataLine spkr = (SourceDataLine) card.getLine(new DataLine.Info(SourceDataLine.class, fmt));
		mic.open(fmt);
		spkr.open(fmt);
		try
		{
			// A two-byte frame sent to the others; Alice should play it, and it can then be read
			// back from the card's target line.
			ear.onChannelData(ChannelDataEvent.getInstance(ear, JinxWire.TO_OTHERS, AudioModule.FRAME,
					new byte[] {0x12, 0x34}), (byte) 1);
			await(() -> mic.available() == 4);
			byte[] played = new byte[4];
			mic.read(played, 0, 4);
			// The test expects the single sample on both channels, with its bytes in the line's
			// little-endian order.
			assertArrayEquals(new byte[] {0x34, 0x12, 0x34, 0x12}, played);

			JMenuItem talk = item(find(alice.getMenuBar(), AudioMenu.class), "Talk");
			SwingUtilities.invokeAndWait(talk::doClick);
			// 1600 frames of 4 bytes, which is 100 ms at 16 kHz.
			byte[] tone = new byte[1600 * 4];
			for (int i = 0; i < tone.length; i += 2)
			{
				// Low byte first, then the high byte, matching the little-endian format, on every
				// 16-bit slot of both channels.
				tone[i] = (byte) 1000;
				tone[i + 1] = (byte) (1000 >> 8);
			}
			spkr.write(tone, 0, tone.length);
			short[] f;
			// Frames whose first sample is 0 are skipped, until frames carrying the tone arrive.
			do
			{
				f = heard.poll(5, TimeUnit.SECONDS);
			}
			while (f[0] == 0);
			// 10 ms at 16 kHz is 160 samples, and the last one carries the tone value.
			assertEquals(160, f.length);
			assertEquals(1000, f[159]);
			SwingUtilities.invokeAndWait(talk::doClick);
			// The pause lets frames already sent arrive before the queue is cleared, so only
			// frames sent after Talk is off would be seen.
			Thread.sleep(200);
			heard.clear();
			assertNull(heard.poll(300, TimeUnit.MILLISECONDS));
		}
		finally
		{
			mic.close();
			spkr.close();
		}
	}

	/** The key set with the Audio menu's Talk Key dialog toggles Talk in the main window. */
	@Test
	void talkKeyTogglesTalk() throws Exception
	{
		ClassroomClient alice = start("Alice");
		AudioMenu audio = find(alice.getMenuBar(), AudioMenu.class);
		// The handler presses F5 in the dialog's key field, then presses OK in a later event.
		try (DialogDriver driver = new DialogDriver(d ->
		{
			JTextField keyField = DialogDriver.find(d, JTextField.class);
			keyField.dispatchEvent(new KeyEvent(keyField, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
					KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED));
			SwingUtilities.invokeLater(() -> DialogDriver.press(d, "OK"));
		}))
		{
			SwingUtilities.invokeLater(item(audio, "Talk Key")::doClick);
			// An accelerator on the Talk item shows that the chosen key was applied.
			await(() -> item(audio, "Talk").getAccelerator() != null);
		}
		Container root = alice.getFrame().getRootPane();
		// The key goes to the frame's root pane, not to the menu, so the toggle must come through
		// the main window.
		SwingUtilities.invokeAndWait(() -> root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED)));
		assertTrue(item(audio, "Talk").isSelected());
	}

	/**
	 * JMenu.getItem returns null for entries that are not menu items, such as separators, and
	 * these are skipped; an absent item fails with an exception.
	 */
	private static JMenuItem item(AudioMenu menu, String text)
	{
		for (int i = 0; i < menu.getItemCount(); i++)
		{
			if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
			{
				return menu.getItem(i);
			}
		}
		throw new IllegalStateException("No item " + text);
	}

	/**
	 * The card must be installed in AudioSystem under exactly this name, or the test stops here.
	 */
	private static Mixer.Info cardInfo()
	{
		for (Mixer.Info info : AudioSystem.getMixerInfo())
		{
			if (info.getName().equals("In-memory sound card"))
			{
				return info;
			}
		}
		throw new IllegalStateException("No in-memory sound card");
	}

	/** The web tour tab opens pages typed in its address field and goes back. */
	@Test
	void webTourOpensPagesAndGoesBack() throws Exception
	{
		// Every path returns status 200 with a page naming the path.
		web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		web.createContext("/", ex ->
		{
			byte[] body = ("<html><body>Page " + ex.getRequestURI().getPath() + "</body></html>")
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		web.start();
		String base = "http://127.0.0.1:" + web.getAddress().getPort();
		ClassroomClient c = start("Alice");
		WebTourPanel tour = find(c.getFrame().getContentPane(), WebTourPanel.class);
		JTextField field = find(tour, JTextField.class);
		AbstractButton back = ProgramHarness.find(tour, AbstractButton.class, "Back");
		AbstractButton forward = ProgramHarness.find(tour, AbstractButton.class, "Forward");
		JEditorPane page = find(tour, JEditorPane.class);

		// Each address is typed and then confirmed by postActionEvent, as pressing Enter would,
		// and the test waits for the field and the page to show it.
		for (String path : new String[] {"/a", "/b"})
		{
			SwingUtilities.invokeAndWait(() ->
			{
				field.setText(base + path);
				field.postActionEvent();
			});
			await(() -> field.getText().equals(base + path) && page.getText().contains("Page " + path));
		}
		await(() -> back.isEnabled() && !forward.isEnabled());
		SwingUtilities.invokeAndWait(back::doClick);
		// Back from /b returns to /a, the first page, so back is disabled and forward is enabled.
		await(() -> field.getText().equals(base + "/a") && !back.isEnabled() && forward.isEnabled());
		assertTrue(page.getText().contains("Page /a"));
	}

	/**
	 * With a camera on the session, which grants itself the floor, both clients' Video tabs
	 * show the moving decoded picture of the main filmer; the main view follows the speaker, as the
	 * server knows it from the audio that arrives.
	 */
	@Test
	void videoTabShowsTheMainFilmer() throws Exception
	{
		server = new ConferenceServer(0);
		server.start();
		// The tracker and the video protocol the server hosts are both taken from this injector.
		Injector video = Guice.createInjector(new VideoGuiceBindings());
		server.host(new SpeakerTracker(video.getInstance(Imps.class)));
		server.host(video.getInstance(VideoProtocol.class));
		ClassroomClient alice = start("Alice");
		ClassroomClient bob = start("Bob");
		VideoViewer[] viewers = {find(alice.getFrame().getContentPane(), VideoViewer.class),
				find(bob.getFrame().getContentPane(), VideoViewer.class)};
		// Before any camera joins, Bob's viewer paints a single colour.
		assertEquals(1, colours(viewers[1]));

		// Who the responder makes the main view, as a client on the video channel hears it
		listener = new Client();
		listener.connect("localhost", server.getPort(), "Watcher");
		AtomicInteger mainView = new AtomicInteger();
		// The first value of a MAIN_FILMER payload, read with the audio sample decoder, is the
		// address of the main view.
		Channel ch = listener.acquireChannel(VideoProtocol.CHANNEL, VideoProtocol.PRIORITY, null, e ->
		{
			if (e.getCommand() == VideoProtocol.MAIN_FILMER)
			{
				mainView.set(ProgramHarness.samples(e)[0]);
			}
		});
		await(ch::isUp);
		// Camera.main runs on its own thread, which stop interrupts; the exception this causes is
		// ignored.
		camera = new Thread(() ->
		{
			try
			{
				Camera.main(new String[] {"localhost", String.valueOf(server.getPort()), "Camera"});
			}
			catch (Exception ex)
			{
				// interrupted at the end of the test
			}
		}, "camera");
		camera.start();

		// The camera grants itself the floor; the picture then shows and moves.
		await(() -> colours(viewers[0]) > 100 && colours(viewers[1]) > 100);
		int[] first = grab(viewers[1]);
		// Two grabs that differ show that the picture moves.
		await(() -> !Arrays.equals(first, grab(viewers[1])));
		JMenuItem talk = item(find(alice.getMenuBar(), AudioMenu.class), "Talk");
		SwingUtilities.invokeAndWait(talk::doClick);
		// Talk sends Alice's microphone; the server's speaker tracker should then name her address
		// as the main view.
		await(() -> mainView.get() == alice.getClient().getClientList().getMyAddress());
		// Talk is switched off again before the test ends.
		SwingUtilities.invokeAndWait(talk::doClick);
	}

	/** The number of colours the viewer paints. */
	private static int colours(VideoViewer v)
	{
		return (int) Arrays.stream(grab(v)).distinct().count();
	}

	/** The pixels the viewer paints. */
	private static int[] grab(VideoViewer v)
	{
		// The viewer must be laid out, because a zero size would make the image constructor throw.
		assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
		BufferedImage img = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		v.paint(g);
		g.dispose();
		// All pixels, row by row, with a scan size equal to the width.
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	private static void await(BooleanSupplier condition) throws Exception
	{
		// Waits 15 s rather than the harness default of 10 s; the condition is still checked on
		// the Swing thread.
		ProgramHarness.await(15000, condition);
	}

	private static <T> T find(Container c, Class<T> type)
	{
		T found = DialogDriver.find(c, type);
		// Fails the test with the type's name instead of returning null.
		assertTrue(found != null, "no " + type.getSimpleName());
		return found;
	}
}
