package com.dormelio.classroom.client;

import com.dormelio.groupware.audio.module.AudioMenu;
import com.dormelio.groupware.video.VideoGuiceBindings;
import com.dormelio.groupware.video.VideoProtocol;
import com.dormelio.groupware.video.VideoViewer;
import com.dormelio.gui.DialogDriver;
import com.dormelio.gui.swing.CTree;
import com.dormelio.stubs.server.ConferenceServer;
import com.dormelio.stubs.video.Camera;
import com.google.inject.Guice;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

	@AfterEach
	void stop() throws Exception
	{
		if (camera != null)
		{
			camera.interrupt();
			camera.join(5000);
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
		if (server != null)
		{
			c.connect("localhost", server.getPort(), null);
		}
		return c;
	}

	/** AU1: the microphone picker of the Audio menu applies the device chosen and reopens the line. */
	@Test
	void audioMenuAppliesTheChosenMicrophone() throws Exception
	{
		ClassroomClient c = start("Alice");
		AudioMenu audio = find(c.getMenuBar(), AudioMenu.class);
		Mixer card = AudioSystem.getMixer(cardInfo());
		List<Line> before = List.of(card.getTargetLines());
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
			SwingUtilities.invokeLater(() -> ((JMenuItem) audio.getMenuComponent(0)).doClick());
			await(() -> card.getTargetLines().length == before.size() && !before.containsAll(List.of(card.getTargetLines())));
		}
		assertEquals("Audio", audio.getText());
		assertEquals("[" + card.getMixerInfo().getName() + " (" + card.getMixerInfo().getDescription() + ")]",
				audio.getEngine().getSupport().getInputDevice());
	}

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

	/** BW1: the web tour tab opens pages typed in its address field and goes back. */
	@Test
	void webTourOpensPagesAndGoesBack() throws Exception
	{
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
		await(() -> field.getText().equals(base + "/a") && !back.isEnabled() && forward.isEnabled());
		assertTrue(page.getText().contains("Page /a"));
	}

	/**
	 * V1-V3: with a camera on the session, which grants itself the floor, both clients' Video tabs
	 * show the moving decoded picture of the main filmer.
	 */
	@Test
	void videoTabShowsTheMainFilmer() throws Exception
	{
		server = new ConferenceServer(0);
		server.start();
		server.host(Guice.createInjector(new VideoGuiceBindings()).getInstance(VideoProtocol.class));
		ClassroomClient alice = start("Alice");
		ClassroomClient bob = start("Bob");
		VideoViewer[] viewers = {find(alice.getFrame().getContentPane(), VideoViewer.class),
				find(bob.getFrame().getContentPane(), VideoViewer.class)};
		assertEquals(1, colours(viewers[1]));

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
		await(() -> !Arrays.equals(first, grab(viewers[1])));
	}

	/** The number of colours the viewer paints. */
	private static int colours(VideoViewer v)
	{
		return (int) Arrays.stream(grab(v)).distinct().count();
	}

	/** The pixels the viewer paints. */
	private static int[] grab(VideoViewer v)
	{
		assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
		BufferedImage img = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		v.paint(g);
		g.dispose();
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	private static void await(BooleanSupplier condition) throws Exception
	{
		ProgramHarness.await(15000, condition);
	}

	private static <T> T find(Container c, Class<T> type)
	{
		T found = DialogDriver.find(c, type);
		assertTrue(found != null, "no " + type.getSimpleName());
		return found;
	}
}
