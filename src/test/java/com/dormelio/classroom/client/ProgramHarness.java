package com.dormelio.classroom.client;

import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRRoom;
import com.dormelio.groupware.audio.module.AudioModule;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.stubs.server.ConferenceServer;
import com.dormelio.stubs.server.RecordingHost;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Test aid: the conference server stand-in on a free loopback port and the programs started
 * against it, closed together; and the waits and look-ups the GUI tests share.
 */
public final class ProgramHarness implements AutoCloseable
{
	/** The server stand-in, started. */
	public final ConferenceServer server;

	private final List<ClassroomClient> programs = new ArrayList<ClassroomClient>();

	/** Starts the server stand-in. */
	public ProgramHarness() throws Exception
	{
		this(null);
	}

	/** Starts the server stand-in recording, or playing a recording (null: neither). */
	public ProgramHarness(RecordingHost recording) throws Exception
	{
		server = new ConferenceServer(0);
		if (recording != null)
		{
			server.setRecording(recording);
		}
		server.start();
	}

	/** Starts a program and connects it to the server (tunnel null: direct). */
	public ClassroomClient start(String name, String tunnel) throws Exception
	{
		ClassroomClient c = new ClassroomClient(name);
		programs.add(c);
		c.connect("localhost", server.getPort(), tunnel);
		return c;
	}

	/** Closes one program before the end. */
	public void close(ClassroomClient c) throws InterruptedException
	{
		programs.remove(c);
		c.close();
	}

	/** Closes the programs, then the server. */
	@Override
	public void close() throws Exception
	{
		for (ClassroomClient c : programs)
		{
			c.close();
		}
		server.close();
	}

	/** Waits up to 10 s until the condition, checked on the Swing thread, holds. */
	public static void await(BooleanSupplier condition) throws Exception
	{
		await(10000, condition);
	}

	/** Waits up to the given time until the condition, checked on the Swing thread, holds. */
	public static void await(long millis, BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (true)
		{
			boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
			if (ok[0])
			{
				return;
			}
			assertTrue(System.currentTimeMillis() < end, "condition not met in time");
			Thread.sleep(50);
		}
	}

	/** Finds, depth first below a container, a component of a type (a button by its text), or null. */
	public static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
			{
				return type.cast(k);
			}
			if (k instanceof Container)
			{
				T f = find((Container) k, type, text);
				if (f != null)
				{
					return f;
				}
			}
		}
		return null;
	}

	/** The names of a program's participant list entries (participants and rooms). */
	public static List<String> names(ClassroomClient c)
	{
		ListModel<?> m = find(c.getParticipantList(), JList.class, null).getModel();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < m.getSize(); i++)
		{
			Object o = m.getElementAt(i);
			names.add(o instanceof CRParticipant ? ((CRParticipant) o).getName() : ((CRRoom) o).getName());
		}
		return names;
	}

	/** The samples of an audio frame, read by the program's {@link AudioModule#samples}. */
	public static short[] samples(ChannelDataEvent e)
	{
		try
		{
			return AudioModule.samples(e);
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
	}
}
