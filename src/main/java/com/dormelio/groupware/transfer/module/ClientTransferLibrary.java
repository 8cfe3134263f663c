package com.dormelio.groupware.transfer.module;

import com.dormelio.groupware.imps.filetransfer.FileTransferItem;
import com.dormelio.groupware.transfer.TransferProtocol;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.JinxWire;
import com.dormelio.util.log.LogSupport;

import java.beans.PropertyChangeListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Moves the files of the index over the transfer channel: sends this client's files in blocks
 * through the server (proxy 0) to the others, loads the blocks that arrive, and carries the
 * prompts to save. When the server comes up it asks the others for their files, and it sends
 * its own files to those who ask.
 */
public class ClientTransferLibrary
{
	/** Bytes per data block */
	static final int BLOCK = 16384;

	private final Channel channel;
	private final FIDClient fid;
	private final Set<Short> proxies = new HashSet<Short>();

	/**
	 * @param channel the transfer channel
	 * @param fid the file index of the channel
	 */
	public ClientTransferLibrary(Channel channel, FIDClient fid)
	{
		this.channel = channel;
		this.fid = fid;
		fid.changes.addPropertyChangeListener("index", e -> resend((Short) e.getNewValue()));
	}

	/**
	 * A proxy (0 the server) can be reached.
	 */
	public void addProxy(short proxy)
	{
		synchronized (proxies)
		{
			proxies.add(proxy);
		}
		if (proxy == 0)
		{
			channel.onChannelData(ChannelDataEvent.getInstance(this, JinxWire.TO_OTHERS, TransferProtocol.INDEX), (byte) 0);
		}
		fid.changes.firePropertyChange("item", null, null);
	}

	/**
	 * A proxy can no longer be reached; transfers through it stop.
	 */
	public void removeProxy(short proxy)
	{
		synchronized (proxies)
		{
			proxies.remove(proxy);
		}
		fid.changes.firePropertyChange("item", null, null);
	}

	/**
	 * Tells whether the server can be reached.
	 */
	boolean isServerUp()
	{
		synchronized (proxies)
		{
			return proxies.contains((short) 0);
		}
	}

	/**
	 * Stops transferring.
	 */
	public void dispose()
	{
		synchronized (proxies)
		{
			proxies.clear();
		}
	}

	/**
	 * Listens to "item" (a file changed) and "prompt" (prompt to save a file).
	 */
	void addPropertyChangeListener(PropertyChangeListener l)
	{
		fid.changes.addPropertyChangeListener("item", l);
		fid.changes.addPropertyChangeListener("prompt", l);
	}

	/**
	 * Returns the files of the index.
	 */
	List<FileTransferItem> getItems()
	{
		return fid.getItems();
	}

	/**
	 * Offers a file to the session and sends its data.
	 *
	 * @param name the file name
	 * @param data the content
	 * @param prompt whether the others are prompted to save it once loaded
	 */
	void offer(String name, byte[] data, boolean prompt)
	{
		FileTransferItem item = new FileTransferItem(UUID.randomUUID().toString(), name, data.length,
			channel.getConnection().getAddress(), prompt);
		fid.offer(item, JinxWire.TO_OTHERS);
		send(item, data, data.length, JinxWire.TO_OTHERS);
	}

	/**
	 * Sends this client's files, as far as they are sent, to a client that asks for them.
	 */
	private void resend(short to)
	{
		for (FileTransferItem item : fid.getItems())
		{
			if (item.getOwner() == channel.getConnection().getAddress())
			{
				fid.offer(item, to);
				send(item, item.getData(), item.getLoaded(), to);
			}
		}
	}

	/**
	 * Sends a file's data up to the given length in blocks, counting them loaded.
	 */
	private void send(FileTransferItem item, byte[] data, int length, short to)
	{
		for (int off = 0; off < length && isServerUp(); off += BLOCK)
		{
			int n = Math.min(BLOCK, length - off);
			ChannelDataEvent e = ChannelDataEvent.getInstance(this, to, TransferProtocol.DATA);
			try
			{
				DataOutputStream out = e.write();
				out.writeUTF(item.getUID());
				out.writeInt(off);
				out.writeInt(n);
				out.write(data, off, n);
			}
			catch (IOException ex)
			{
				throw new IllegalStateException(ex);
			}
			channel.onChannelData(e, (byte) 0);
			byte[] block = new byte[n];
			System.arraycopy(data, off, block, 0, n);
			item.load(off, block, n);
			fid.changes.firePropertyChange("item", null, item);
		}
	}

	/**
	 * Prompts the others to save a file.
	 */
	void prompt(String uid)
	{
		ChannelDataEvent e = ChannelDataEvent.getInstance(this, JinxWire.TO_OTHERS, TransferProtocol.PROMPT);
		try
		{
			e.write().writeUTF(uid);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		channel.onChannelData(e, (byte) 0);
	}

	/**
	 * Loads an arriving block, or prompts to save a file (at once if it is loaded, else when it
	 * is).
	 */
	public void onChannelData(ChannelDataEvent e)
	{
		try
		{
			DataInputStream in = e.read();
			FileTransferItem item = fid.get(in.readUTF());
			if (item == null)
			{
				return;
			}
			if (e.getCommand() == TransferProtocol.DATA)
			{
				int off = in.readInt();
				int n = in.readInt();
				if (off < 0 || n < 0 || off > item.getSize() - n)
				{
					return;
				}
				byte[] block = new byte[n];
				in.readFully(block);
				item.load(off, block, block.length);
				fid.changes.firePropertyChange("item", null, item);
			}
			else if (e.getCommand() == TransferProtocol.PROMPT)
			{
				item.setPrompt(true);
			}
			if (item.isPrompt() && item.getLoaded() == item.getSize())
			{
				item.setPrompt(false);
				fid.changes.firePropertyChange("prompt", null, item);
			}
		}
		catch (IOException ex)
		{
			LogSupport.exception(this, "onChannelData", ex, true);
		}
	}
}
