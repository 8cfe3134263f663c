package com.dormelio.groupware.transfer.module;

import com.dormelio.groupware.imps.filetransfer.FileTransferItem;
import com.dormelio.groupware.transfer.TransferProtocol;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.util.log.LogSupport;

import java.beans.PropertyChangeSupport;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * File index distribution client: keeps the index of the files offered in the session and
 * offers new ones to the others; it answers a request for the index (from a client that
 * joins) with the property "index" whose value is the address of the one asking.
 */
public class FIDClient
{
	private final Channel channel;
	private final Map<String, FileTransferItem> index = new LinkedHashMap<String, FileTransferItem>();
	/** Fires "item" on each change of an item, "prompt" to prompt to save one, and "index" */
	final PropertyChangeSupport changes = new PropertyChangeSupport(this);

	/**
	 * @param channel the transfer channel
	 */
	public FIDClient(Channel channel)
	{
		this.channel = channel;
	}

	/**
	 * Adds one of this client's files to the index and offers it.
	 *
	 * @param item the file
	 * @param dest to whom: -2 all the others, else one client
	 */
	void offer(FileTransferItem item, short dest)
	{
		add(item);
		ChannelDataEvent e = ChannelDataEvent.getInstance(this, dest, TransferProtocol.OFFER);
		try
		{
			DataOutputStream out = e.write();
			out.writeUTF(item.getUID());
			out.writeUTF(item.getName());
			out.writeInt(item.getSize());
			out.writeBoolean(item.isPrompt());
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		channel.onChannelData(e, (byte) 0);
	}

	private void add(FileTransferItem item)
	{
		synchronized (index)
		{
			index.putIfAbsent(item.getUID(), item);
		}
		changes.firePropertyChange("item", null, item);
	}

	/**
	 * Returns the file of the given id, or null.
	 */
	FileTransferItem get(String uid)
	{
		synchronized (index)
		{
			return index.get(uid);
		}
	}

	/**
	 * Returns the files of the index in the order offered.
	 */
	List<FileTransferItem> getItems()
	{
		synchronized (index)
		{
			return new ArrayList<FileTransferItem>(index.values());
		}
	}

	/**
	 * Adds a file offered by another client to the index, or passes on a request for the index.
	 */
	public void onChannelData(ChannelDataEvent e)
	{
		if (e.getCommand() == TransferProtocol.INDEX)
		{
			changes.firePropertyChange("index", null, e.getSourceAddress());
			return;
		}
		if (e.getCommand() != TransferProtocol.OFFER)
		{
			LogSupport.error(this, "onChannelData", "Unexpected command " + e.getCommand());
			return;
		}
		try
		{
			DataInputStream in = e.read();
			add(new FileTransferItem(in.readUTF(), in.readUTF(), in.readInt(), e.getSourceAddress(),
				in.readBoolean()));
		}
		catch (IOException ex)
		{
			LogSupport.exception(this, "onChannelData", ex, true);
		}
	}
}
