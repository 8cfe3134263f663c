package com.dormelio.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test aid: answers the modal dialogs a test opens, one after the other, from a background thread
 * that acts on the event thread, and records the message of each option pane it answers.
 */
public final class DialogDriver implements AutoCloseable
{
	/** The messages of the option panes answered, in order. */
	public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	private final Thread thread;

	/**
	 * Press, in each dialog that comes up, the button with the given text.
	 *
	 * @param buttons one button text per expected dialog
	 */
	public DialogDriver(String... buttons)
	{
		List<Consumer<Dialog>> steps = new ArrayList<Consumer<Dialog>>();
		for (String b : buttons)
			steps.add(d -> press(d, b));
		thread = start(steps);
	}

	/**
	 * Run the given steps on successive dialogs (on the event thread).
	 *
	 * @param steps one step per expected dialog
	 */
	@SafeVarargs
	public DialogDriver(Consumer<Dialog>... steps)
	{
		List<Consumer<Dialog>> list = new ArrayList<Consumer<Dialog>>();
		Collections.addAll(list, steps);
		thread = start(list);
	}

	private Thread start(List<Consumer<Dialog>> steps)
	{
		Thread t = new Thread(() -> drive(steps), "DialogDriver");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void drive(List<Consumer<Dialog>> steps)
	{
		try
		{
			for (Consumer<Dialog> step : steps)
			{
				Dialog d = awaitDialog();
				if (d == null)
					return;
				SwingUtilities.invokeAndWait(() ->
				{
					JOptionPane pane = find(d, JOptionPane.class);
					if (pane != null)
						messages.add(String.valueOf(pane.getMessage()));
					step.accept(d);
				});
				long end = System.currentTimeMillis() + 5000;
				while (d.isShowing() && System.currentTimeMillis() < end)
					Thread.sleep(20);
			}
		}
		catch (InterruptedException e)
		{
			// closed
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Wait up to 10 s for a showing modal dialog. */
	private static Dialog awaitDialog() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal())
				{
					Thread.sleep(100); // let it settle
					return (Dialog) w;
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	/**
	 * Click the button of a dialog that has the given text.
	 *
	 * @param d the dialog
	 * @param text the button's text
	 */
	public static void press(Container d, String text)
	{
		for (AbstractButton b : findAll(d, AbstractButton.class))
		{
			if (text.equals(b.getText()))
			{
				b.doClick();
				return;
			}
		}
		throw new IllegalStateException("No button " + text);
	}

	/**
	 * @return the first component of a type in a container (depth first), or null
	 */
	public static <T> T find(Container c, Class<T> type)
	{
		List<T> all = findAll(c, type);
		return all.isEmpty() ? null : all.get(0);
	}

	private static <T> List<T> findAll(Container c, Class<T> type)
	{
		List<T> out = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				out.add(type.cast(child));
			if (child instanceof Container)
				out.addAll(findAll((Container) child, type));
		}
		return out;
	}

	@Override
	public void close() throws InterruptedException
	{
		thread.interrupt();
		thread.join(5000);
	}
}
