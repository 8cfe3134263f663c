package com.dormelio.groupware.imps.filetransfer;

/**
 * A file of the session's transfer index and the part of its data loaded here.
 */
public class FileTransferItem
{
	private final String uid;
	private final String name;
	private final short owner;
	private final byte[] data;
	private int loaded;
	private boolean prompt;

	/**
	 * Creates an item with no data loaded yet.
	 *
	 * @param uid its unique id
	 * @param name the file name
	 * @param size the size in bytes
	 * @param owner the address of the client that offered it
	 * @param prompt whether to prompt to save it once loaded
	 */
	public FileTransferItem(String uid, String name, int size, short owner, boolean prompt)
	{
		this.uid = uid;
		this.name = name;
		this.owner = owner;
		this.prompt = prompt;
		data = new byte[size];
	}

	/** Returns the unique id. */
	public String getUID()
	{
		return uid;
	}

	/** Returns the file name. */
	public String getName()
	{
		return name;
	}

	/** Returns the address of the client that offered it. */
	public short getOwner()
	{
		return owner;
	}

	/** Returns the size in bytes. */
	public int getSize()
	{
		return data.length;
	}

	/** Returns the number of bytes loaded. */
	public synchronized int getLoaded()
	{
		return loaded;
	}

	/** Returns the data, whole once {@link #getLoaded()} equals the size. */
	public byte[] getData()
	{
		return data;
	}

	/**
	 * Copies a block of data in; blocks come in order, so the data is loaded up to its end.
	 */
	public synchronized void load(int offset, byte[] block, int length)
	{
		System.arraycopy(block, 0, data, offset, length);
		loaded = Math.max(loaded, offset + length);
	}

	/** Tells whether to prompt to save it once loaded. */
	public synchronized boolean isPrompt()
	{
		return prompt;
	}

	/** Sets whether to prompt to save it once loaded. */
	public synchronized void setPrompt(boolean prompt)
	{
		this.prompt = prompt;
	}
}
