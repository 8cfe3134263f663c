/*
 * Swing panel showing the files of the program's transfer library and the controls that act on
 * them. It listens to the library, and each "item" or "prompt" event re-copies the item list on
 * the event thread and refreshes the table; a "prompt" event also offers to save the file. The
 * buttons and the menu go through the command engine (LoadFile, PromptToSaveFile). addURL reads a
 * URL on a daemon thread and hands the bytes to the library's offer. The table model reads only
 * the rows snapshot, and that snapshot is replaced only on the event thread.
 */
package com.dormelio.groupware.transfer.module;

import com.dormelio.engine.CommandEngine;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.command.LoadFileCommand;
import com.dormelio.engine.command.PromptToSaveFileCommand;
import com.dormelio.groupware.imps.filetransfer.FileTransferItem;
import com.dormelio.gui.component.FileSaveDialog;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.util.I18n;
import com.dormelio.util.io.RandomAccessURL;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The transfer module's panel: the table of the session's files with their load progress, and
 * the buttons to load a URL, prompt the participants to save a file and save one.
 */
@Singleton
public class TransferBean extends JPanel implements PropertyChangeListener
{
	private static final long serialVersionUID = 1L;

	private final I18n i18n = I18n.create(this);
	private final ClientTransferLibrary lib;
	private final Client client;
	private final CommandEngine engine;
	private final Model model = new Model();
	private final JTable table = new JTable(model);
	/**
	 * Snapshot of lib.getItems(), replaced only inside propertyChange's invokeLater, so table row
	 * indexes are indexes into this list; it stays empty until the library fires its first change.
	 */
	private List<FileTransferItem> rows = new ArrayList<FileTransferItem>();
	/**
	 * Created on the first load request and reused afterwards.
	 */
	private LoadDialog loadDialog;

	/**
	 * Builds the panel over the program's transfer library.
	 */
	@Inject
	public TransferBean(ClientAPIImpl api, Client client, CommandEngine engine)
	{
		super(new BorderLayout());
		this.client = client;
		this.engine = engine;
		lib = api.getLibrary();
		// getValueAt returns a two-element short array (remaining percent, loaded percent) for
		// column 3, and two colours are given here for it.
		table.getColumnModel().getColumn(3).setCellRenderer(
			new ProgressCellRenderer(new Color[] {Color.lightGray, ServerCellRenderer.ok}));
		// Column 4 holds a Percentage that getValueAt negates while the file is incomplete and the
		// server is unreachable.
		table.getColumnModel().getColumn(4).setCellRenderer(new ServerCellRenderer());
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		JButton load = new JButton(i18n.getString(StringsProperties.TRANSFERBEAN_LOADURL));
		load.setToolTipText(i18n.getString(StringsProperties.TRANSFERBEAN_ADDURLBUTTONTIP));
		load.addActionListener(e -> showLoadDialog());
		buttons.add(load);
		JButton prompt = new JButton(i18n.getString(StringsProperties.TRANSFERBEAN_PROMPTBUTTONTIP));
		prompt.addActionListener(e -> promptSelected());
		buttons.add(prompt);
		JButton save = new JButton(i18n.getString(StringsProperties.TRANSFERBEAN_SAVEFILEBUTTONTIP));
		save.addActionListener(e ->
		{
			// No row sorter is set, so the selected view row is also the index into rows.
			if (table.getSelectedRow() >= 0)
			{
				save(rows.get(table.getSelectedRow()));
			}
		});
		buttons.add(save);
		add(buttons, BorderLayout.SOUTH);
		// Registered last, after the table and buttons exist, because events can arrive from other
		// threads as soon as the listener is added.
		lib.addPropertyChangeListener(this);
	}

	/**
	 * Returns the module's title, for its tab in the main window.
	 */
	public String getTitle()
	{
		return i18n.getString(StringsProperties.TRANSFERMODULE_TITLE);
	}

	/**
	 * Returns the module's menu for the main window.
	 */
	public JMenu createMenu()
	{
		JMenu menu = new JMenu(i18n.getString(StringsProperties.TRANSFERMODULE_TITLE));
		JMenuItem load = new JMenuItem(i18n.getString(StringsProperties.TRANSFERBEAN_LOADURLMENU));
		load.addActionListener(e -> showLoadDialog());
		menu.add(load);
		return menu;
	}

	private void showLoadDialog()
	{
		if (loadDialog == null)
		{
			loadDialog = new LoadDialog(this);
		}
		// Only a result of 0 from the dialog runs the LoadFile command.
		if (loadDialog.showDialog() == 0)
		{
			try
			{
				LoadFileCommand cmd = (LoadFileCommand) engine.create("LoadFile");
				cmd.setFile(loadDialog.getSelectedURL().toString());
				cmd.setPromptParticipants(loadDialog.isPushSelected());
				cmd.execute();
			}
			catch (CommandExecutionException ex)
			{
				error(ex.getLocalizedMessage());
			}
		}
	}

	private void promptSelected()
	{
		if (table.getSelectedRow() < 0)
		{
			return;
		}
		try
		{
			PromptToSaveFileCommand cmd = (PromptToSaveFileCommand) engine.create("PromptToSaveFile");
			// The command identifies the file by its name, not by its uid, so the first library
			// file with that name is the one meant.
			cmd.setFileName(rows.get(table.getSelectedRow()).getName());
			cmd.execute();
		}
		catch (CommandExecutionException ex)
		{
			error(ex.getLocalizedMessage());
		}
	}

	private void error(String message)
	{
		JOptionPane.showMessageDialog(this, message, i18n.getString(StringsProperties.TRANSFERBEAN_ERRORTITLE),
			JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Reads a URL in the background, through {@link RandomAccessURL}, and offers its content to
	 * the session.
	 *
	 * @param url the file
	 * @param prompt whether the participants are prompted to save it once loaded
	 */
	public void addURL(URL url, boolean prompt)
	{
		String path = url.getPath();
		// Takes the text after the last slash, e.g. path "/docs/a.pdf" gives "a.pdf"; a path such
		// as "/" gives "", and then the host name is used when offering.
		String name = path.substring(path.lastIndexOf('/') + 1);
		Thread t = new Thread(() ->
		{
			try
			{
				RandomAccessURL data = new RandomAccessURL(url);
				try
				{
					// Waits in one-second slices under the read lock, so the fill-complete flag is
					// rechecked even if no notification arrives.
					synchronized (data.getReadLock())
					{
						while (!data.isFillComplete())
						{
							data.getReadLock().wait(1000);
						}
					}
					if (data.hasFillError())
					{
						throw new IOException(data.getFillError());
					}
					// The buffer is sized by the expected length cast to int, and readFully fills
					// it entirely.
					byte[] bytes = new byte[(int) data.getExpectedLength()];
					data.readFully(bytes);
					// offer sends every block on this background thread, so the event thread is
					// not held up by large files.
					lib.offer(name.isEmpty() ? url.getHost() : name, bytes, prompt);
				}
				finally
				{
					data.close();
				}
			}
			catch (IOException | InterruptedException | RuntimeException ex)
			{
				// Every failure, including interruption and runtime exceptions, is reported as a
				// not-found message naming the URL, shown on the event thread.
				SwingUtilities.invokeLater(() -> error(i18n.getString(StringsProperties.LOADDIALOG_FILENOTFOUND, url)));
			}
		}, "Transfer load");
		// Daemon, so a pending load does not keep the JVM alive at exit.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Returns the session's file of the given name, or null.
	 */
	public FileTransferItem getFile(String name)
	{
		// Returns the first match in offered order when several files share a name.
		for (FileTransferItem item : lib.getItems())
		{
			if (item.getName().equals(name))
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * Prompts the participants to save a file.
	 *
	 * @param uid the file's id
	 */
	public void prompt(String uid)
	{
		lib.prompt(uid);
	}

	/**
	 * Shows the library's changes; asks whether to save a file on a prompt.
	 */
	public void propertyChange(PropertyChangeEvent e)
	{
		// addProxy and removeProxy fire "item" with a null value; the item is only dereferenced
		// for "prompt", which the library always fires with the item.
		FileTransferItem item = (FileTransferItem) e.getNewValue();
		SwingUtilities.invokeLater(() ->
		{
			rows = lib.getItems();
			model.fireTableDataChanged();
			if (e.getPropertyName().equals("prompt") && JOptionPane.showConfirmDialog(this,
				i18n.getString(StringsProperties.TRANSFERBEAN_SAVEPROMPT, item.getName(), owner(item)),
				i18n.getString(StringsProperties.TRANSFERBEAN_PROMPTTITLE),
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				save(item);
			}
		});
	}

	private void save(FileTransferItem item)
	{
		FileSaveDialog chooser = new FileSaveDialog();
		chooser.setSelectedFile(new File(item.getName()));
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				// Writes the whole data array; Files.write with no options creates the file or
				// truncates an existing one.
				Files.write(chooser.getSelectedFile().toPath(), item.getData());
			}
			catch (IOException ex)
			{
				JOptionPane.showMessageDialog(this, i18n.getString(StringsProperties.TRANSFERBEAN_WRITEEXCEPTION,
					ex.getMessage()), i18n.getString(StringsProperties.TRANSFERBEAN_WRITEERRORTITLE),
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private String owner(FileTransferItem item)
	{
		// Gives "" when the owner address is no longer in the client list.
		ClientInfo c = client.getClientList().get(item.getOwner());
		return c == null ? "" : c.getDisplayName();
	}

	/** The table of the files: name, size, owner, load progress, server state. */
	private final class Model extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		private final StringsProperties[] columns = {StringsProperties.TRANSFERBEAN_FILENAMECOL,
			StringsProperties.TRANSFERBEAN_SIZECOL, StringsProperties.TRANSFERBEAN_OWNERCOL,
			StringsProperties.TRANSFERBEAN_STATUSCOL, StringsProperties.TRANSFERBEAN_SERVERCOL};

		@Override
		public int getRowCount()
		{
			return rows.size();
		}

		@Override
		public int getColumnCount()
		{
			return columns.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return i18n.getString(columns[column]);
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			FileTransferItem item = rows.get(row);
			int size = item.getSize();
			// A size of 0 counts as 100 percent; the long product avoids int overflow for large
			// files, e.g. 8192 loaded of 16384 gives 50.
			int pct = size == 0 ? 100 : (int) (item.getLoaded() * 100L / size);
			switch (column)
			{
				case 0:
					return item.getName();
				case 1:
					// Integer division rounds down, e.g. 1536 bytes shows as 1 in the K format and
					// 2621440 bytes as 2 in the M format.
					return size < 1024 ? i18n.getString(StringsProperties.TRANSFERBEAN_FORMATLENGTHB, size)
						: size < 1024 * 1024 ? i18n.getString(StringsProperties.TRANSFERBEAN_FORMATLENGTHK, size / 1024)
						: i18n.getString(StringsProperties.TRANSFERBEAN_FORMATLENGTHM, size / (1024 * 1024));
				case 2:
					return owner(item);
				case 3:
					// The two shares always add up to 100, e.g. pct 30 gives {70, 30}.
					return new short[] {(short) (100 - pct), (short) pct};
				default:
					// A complete file keeps a positive value even while the server is down; for
					// example, 40 percent loaded with the server down gives -40.
					return new Percentage(pct < 100 && !lib.isServerUp() ? -pct : pct);
			}
		}
	}
}
