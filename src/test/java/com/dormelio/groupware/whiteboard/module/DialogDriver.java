package com.dormelio.groupware.whiteboard.module;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper standing in for the user: while running, it picks a file in any file chooser shown
 * and answers every option pane with its first option (Yes/OK), noting their messages.
 */
class DialogDriver extends Thread
{
	private volatile File file;

	private volatile Runnable approved;

	private volatile boolean running = true;

	final List<Object> messages = new ArrayList<Object>();

	DialogDriver()
	{
		setDaemon(true);
		start();
	}

	/** The file to pick in the next file chooser. */
	void choose(File f)
	{
		choose(f, () -> {});
	}

	/** The file to pick in the next file chooser, and what to do once it is approved. */
	void choose(File f, Runnable then)
	{
		approved = then;
		file = f;
	}

	@Override
	public void run()
	{
		while (running)
		{
			try
			{
				SwingUtilities.invokeAndWait(this::answer);
				Thread.sleep(50);
			}
			catch (Exception ex)
			{
				return;
			}
		}
	}

	private void answer()
	{
		for (Window w : Window.getWindows())
		{
			if (w.isShowing())
			{
				answer(w);
			}
		}
	}

	private void answer(Container c)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof JFileChooser && file != null)
			{
				JFileChooser chooser = (JFileChooser) k;
				if (chooser.isMultiSelectionEnabled())
				{
					chooser.setSelectedFiles(new File[] { file });
				}
				chooser.setSelectedFile(file);
				file = null;
				Runnable then = approved;
				// later: approving may open modal questions, which this thread must answer
				SwingUtilities.invokeLater(() ->
				{
					chooser.approveSelection();
					then.run();
				});
				return;
			}
			if (k instanceof JOptionPane)
			{
				messages.add(((JOptionPane) k).getMessage());
				((JOptionPane) k).setValue(Integer.valueOf(JOptionPane.YES_OPTION));
				return;
			}
			if (k instanceof Container)
			{
				answer((Container) k);
			}
		}
	}

	/** Stops answering. */
	void finish()
	{
		running = false;
	}
}
