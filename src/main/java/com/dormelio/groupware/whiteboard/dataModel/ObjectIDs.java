package com.dormelio.groupware.whiteboard.dataModel;

/**
 * The ID and revision of a node as a side of a model comparison holds it. Equal by ID.
 */
public class ObjectIDs
{
	private final long uid;
	private final short revision;

	/**
	 * @param uid the node's ID
	 * @param revision the node's revision
	 */
	public ObjectIDs(long uid, short revision)
	{
		this.uid = uid;
		this.revision = revision;
	}

	/** @return the node's ID */
	public long getUID()
	{
		return uid;
	}

	/** @return the node's revision */
	public short getRevision()
	{
		return revision;
	}

	@Override
	public boolean equals(Object obj)
	{
		return (obj instanceof ObjectIDs) && ((ObjectIDs) obj).uid == uid;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(uid);
	}
}
