/*
 * Tests how files loaded by a chair reach a participant. A loopback HTTP server serves a
 * 40000-byte file, and a conference server runs locally. Loads go through the LoadFile command or
 * the menu's dialog. Arrival is detected by polling the participant's library until it holds the
 * expected count and its last item is fully loaded. A DialogDriver answers dialogs in opening
 * order, and the tests call the table's renderers directly to check cell text, colour and the
 * painted bar.
 */
package com.dormelio.groupware.transfer.module;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.engine.CommandNoPermissionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.LoadFileCommand;
import com.dormelio.engine.command.PromptToSaveFileCommand;
import com.dormelio.groupware.imps.filetransfer.FileTransferItem;
import com.dormelio.gui.DialogDriver;
import com.dormelio.stubs.server.ConferenceServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A chair and a participant started by the program on the conference server stand-in;
 * the chair loads files served on loopback (run under Xvfb).
 */
@Timeout(60)
class TransferModuleTest
{
	/**
	 * 40000 bytes: at the throttled speed of 20000 bytes per second, loading takes about two
	 * seconds.
	 */
	private static final byte[] NOTES = new byte[40000];

	private ConferenceServer server;
	private HttpServer http;
	private ClassroomClient chair;
	private ClassroomClient participant;

	@BeforeEach
	void start() throws Exception
	{
		for (int i = 0; i < NOTES.length; i++)
		{
			// The cast wraps, so values run 0 to 127, then -128 to -1, repeating every 256 bytes.
			NOTES[i] = (byte) i;
		}
		// Bound to loopback on a free port; the handler sends status 200 with the exact length,
		// then the bytes, then closes the exchange.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/docs/notes.txt", x ->
		{
			x.sendResponseHeaders(200, NOTES.length);
			x.getResponseBody().write(NOTES);
			x.close();
		});
		http.start();
		server = new ConferenceServer(0);
		server.start();
		chair = new ClassroomClient("Chair");
		chair.connect("localhost", server.getPort(), null);
		participant = new ClassroomClient("Pat");
		participant.connect("localhost", server.getPort(), null);
		// Tests start only when the chair holds the chair role and the participant knows the
		// chair.
		await(() -> chair.getSession().getMe().isChair() && participant.getSession().getParticipantByName("Chair") != null);
	}

	@AfterEach
	void stop() throws Exception
	{
		participant.close();
		chair.close();
		server.close();
		// stop(0) shuts the HTTP server down without waiting for exchanges in progress.
		http.stop(0);
	}

	private static TransferBean bean(ClassroomClient c)
	{
		return c.getInjector().getInstance(TransferBean.class);
	}

	private String notesURL()
	{
		// Uses localhost with the port the HTTP server actually bound.
		return "http://localhost:" + http.getAddress().getPort() + "/docs/notes.txt";
	}

	private static void load(ClassroomClient c, String url) throws Exception
	{
		LoadFileCommand cmd = (LoadFileCommand) c.getCommandEngine().create("LoadFile");
		cmd.setFile(url);
		// Prompting is off, so no save dialog opens at the participant.
		cmd.setPromptParticipants(false);
		cmd.execute();
	}

	private static FileTransferItem loaded(ClassroomClient c, int count)
	{
		List<FileTransferItem> items = c.getInjector().getInstance(ClientAPIImpl.class).getLibrary().getItems();
		// Returns the last item only when the library holds exactly count items and that item's
		// loaded amount equals its size; otherwise returns null.
		return items.size() == count && items.get(count - 1).getLoaded() == items.get(count - 1).getSize()
			? items.get(count - 1) : null;
	}

	/**
	 * An http URL loaded by the chair, at the throttled download speed, arrives whole at
	 * the participant through the transfer channel, and again through its agenda: URL; file,
	 * malformed and participants' loads are refused.
	 */
	@Test
	void loadedFilesArriveAtTheParticipant() throws Exception
	{
		// Refused by parameter: a file URL, text that is not a URL, and an empty string. The
		// participant is refused permission.
		assertThrows(CommandParameterException.class, () -> load(chair, "file:/etc/hosts"));
		assertThrows(CommandParameterException.class, () -> load(chair, "no url"));
		assertThrows(CommandParameterException.class, () -> load(chair, ""));
		assertThrows(CommandNoPermissionException.class, () -> load(participant, notesURL()));

		String speed = System.getProperty("util.ThrottledURLDownloadSpeed");
		// At 20000 bytes per second, 40000 bytes need about 2000 ms; the bound of 1900 leaves room
		// for timer slack.
		System.setProperty("util.ThrottledURLDownloadSpeed", "20000");
		long start = System.currentTimeMillis();
		load(chair, notesURL());
		await(() -> loaded(participant, 1) != null);
		assertTrue(System.currentTimeMillis() - start >= 1900, "40000 bytes at 20000 bytes/s");
		System.setProperty("util.ThrottledURLDownloadSpeed", speed);
		FileTransferItem item = loaded(participant, 1);
		assertEquals("notes.txt", item.getName());
		assertArrayEquals(NOTES, item.getData());
		// The item records the chair's address as its owner.
		assertEquals(chair.getClient().getClientList().getMyAddress(), item.getOwner());

		// An agenda: name loads notes.txt again, as a second item with the same bytes.
		load(chair, "agenda:notes.txt");
		await(() -> loaded(participant, 2) != null);
		assertArrayEquals(NOTES, loaded(participant, 2).getData());
	}

	/**
	 * The chair loads a URL through the menu's load dialog with "prompt" ticked; the
	 * participant is asked to save it once loaded and saves it. The chair prompts again by
	 * command; an unknown name is refused.
	 */
	@Test
	void loadDialogAndPromptToSave(@TempDir Path dir) throws Exception
	{
		File saved = dir.resolve("saved.txt").toFile();
		List<Boolean> enabled = Collections.synchronizedList(new ArrayList<Boolean>());
		// Handlers in order: the load dialog, the save prompt answered Yes, the file chooser, and
		// the second prompt answered No.
		try (DialogDriver driver = new DialogDriver(d ->
		{
			JTextField url = DialogDriver.find(d, JTextField.class);
			// A URL without a file path leaves Load disabled and the notes URL enables it, giving
			// false then true.
			url.setText("http://localhost/");
			enabled.add(button(d, "Load").isEnabled());
			url.setText(notesURL());
			enabled.add(button(d, "Load").isEnabled());
			// Ticking the box asks participants to save once the file is loaded.
			DialogDriver.find(d, JCheckBox.class).setSelected(true);
			DialogDriver.press(d, "Load");
		}, d -> DialogDriver.press(d, "Yes"), d ->
		{
			JFileChooser chooser = DialogDriver.find(d, JFileChooser.class);
			chooser.setSelectedFile(saved);
			chooser.approveSelection();
		}, d -> DialogDriver.press(d, "No")))
		{
			SwingUtilities.invokeLater(menuItem(chair, "Load URL...")::doClick);
			// Saving is finished when the chosen file reaches 40000 bytes.
			await(() -> saved.length() == NOTES.length);
			assertEquals(List.of(false, true), enabled);
			assertArrayEquals(NOTES, Files.readAllBytes(saved.toPath()));

			PromptToSaveFileCommand cmd = (PromptToSaveFileCommand) chair.getCommandEngine().create("PromptToSaveFile");
			cmd.setFileName("notes.txt");
			cmd.execute();
			// The command's prompt is the driver's second message, and the last handler answers it
			// with No.
			await(() -> driver.messages.size() == 2);
			assertEquals("Save the file notes.txt from Chair?", driver.messages.get(1));
		}
		PromptToSaveFileCommand unknown = (PromptToSaveFileCommand) chair.getCommandEngine().create("PromptToSaveFile");
		unknown.setFileName("other.txt");
		// A file name not in the library is refused by parameter.
		assertThrows(CommandParameterException.class, unknown::execute);
	}

	/**
	 * The table's progress and transfer state cells of a loaded file, the partial and
	 * loading states, and a bar three quarters loaded (loaded part on the left).
	 */
	@Test
	void tableCells() throws Exception
	{
		load(chair, notesURL());
		await(() -> loaded(participant, 1) != null);
		JTable table = find(participant);
		String[] texts = new String[3];
		Color[] colors = new Color[3];
		// 104 by 20 pixels, the size the bar is painted at.
		BufferedImage bar = new BufferedImage(104, 20, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() ->
		{
			// The first value is the loaded row's own state, shown as "complete" in the ok colour.
			// Percentage(-40) shows as "partial 40%" in red, and Percentage(55) as "loading 55%"
			// in the warn colour.
			Object[] values = {table.getValueAt(0, 4), new Percentage(-40), new Percentage(55)};
			for (int i = 0; i < 3; i++)
			{
				JLabel cell = (JLabel) table.getCellRenderer(0, 4).getTableCellRendererComponent(table, values[i],
					false, false, 0, 4);
				texts[i] = cell.getText();
				colors[i] = cell.getForeground();
			}
			ProgressCellRenderer progress = (ProgressCellRenderer) table.getCellRenderer(0, 3)
				.getTableCellRendererComponent(table, new short[] {25, 75}, false, false, 0, 3);
			progress.setSize(104, 20);
			progress.paintComponent(bar.getGraphics());
		});
		assertArrayEquals(new short[] {0, 100}, (short[]) table.getValueAt(0, 3));
		assertEquals("complete", texts[0]);
		assertEquals(ServerCellRenderer.ok, colors[0]);
		assertEquals("partial 40%", texts[1]);
		assertEquals(Color.red, colors[1]);
		assertEquals("loading 55%", texts[2]);
		assertEquals(ServerCellRenderer.warn, colors[2]);
		assertEquals(ServerCellRenderer.ok.getRGB(), bar.getRGB(40, 4));
		assertEquals(Color.lightGray.getRGB(), bar.getRGB(95, 4));
	}

	private static JMenuItem menuItem(ClassroomClient c, String text)
	{
		// Searches every menu's items for this exact text, skipping null entries, and throws if
		// none matches.
		for (int i = 0; i < c.getMenuBar().getMenuCount(); i++)
		{
			JMenu m = c.getMenuBar().getMenu(i);
			for (int j = 0; j < m.getItemCount(); j++)
			{
				if (m.getItem(j) != null && text.equals(m.getItem(j).getText()))
				{
					return m.getItem(j);
				}
			}
		}
		throw new IllegalStateException("No menu item " + text);
	}

	private static JButton button(Container c, String text)
	{
		// Depth-first search through nested containers for a button with exactly this text;
		// returns null if none is found.
		for (Component k : c.getComponents())
		{
			if (k instanceof JButton && text.equals(((JButton) k).getText()))
			{
				return (JButton) k;
			}
			JButton b = k instanceof Container ? button((Container) k, text) : null;
			if (b != null)
			{
				return b;
			}
		}
		return null;
	}

	private static JTable find(ClassroomClient c)
	{
		// The transfer table is found inside the participant's TransferBean.
		return DialogDriver.find(bean(c), JTable.class);
	}

	private static void await(BooleanSupplier condition) throws Exception
	{
		// Checks the condition every 50 ms for up to ten seconds. A condition that is already true
		// passes at once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < end, "condition not met in time");
			Thread.sleep(50);
		}
	}
}
