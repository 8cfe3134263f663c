package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.conference.ClientIdentification;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.UniqueObjectID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the nodes of a whiteboard by their unique IDs and gives new nodes their IDs: the local
 * client's ID and a running sequence number.
 */
public class ObjectManager
{
	private final WhiteboardContext context;

	private final Map<Long, WBNode> map = new HashMap<>();

	private int sequence;

	ObjectManager(WhiteboardContext context)
	{
		this.context = context;
	}

	/** @return the node with that ID, or null */
	public synchronized Object getObjectFromMap(Long id)
	{
		return (id == null) ? null : map.get(id);
	}

	/**
	 * Keeps a node under its ID, giving it a new ID if it has none. Other objects have no ID and
	 * are not kept.
	 */
	public synchronized void setObjectInMap(UniqueObjectID object)
	{
		if (object instanceof WBNode)
		{
			WBNode node = (WBNode) object;
			if (node.getObjectID() == null)
			{
				node.setObjectID(ObjectUID.encode(context.getIDProcessor().getMyId().shortValue(), ++sequence));
			}
			map.put(node.getObjectID(), node);
		}
	}

	/**
	 * Keeps a node under a given ID.
	 *
	 * @param replace true to replace what the ID maps to (a proxy), false to keep an existing entry
	 */
	public synchronized void setObjectInMap(WBNode node, Long id, boolean replace)
	{
		node.setObjectID(id);
		if (replace || !map.containsKey(id))
		{
			map.put(id, node);
		}
	}

	/**
	 * Gives the nodes made before the local client had an ID (under CLIENT_LOCAL) IDs of the
	 * client's own, keeping their sequence numbers.
	 */
	public synchronized void rekeyLocalObjects(short clientId)
	{
		short local = ClientIdentification.CLIENT_LOCAL.shortValue();
		if (clientId == local)
		{
			return;
		}
		for (WBNode node : new ArrayList<>(map.values()))
		{
			if (ObjectUID.decodeClientId(node.getObjectID()) == local)
			{
				map.remove(node.getObjectID());
				node.setObjectID(ObjectUID.encode(clientId, ObjectUID.decodeSequence(node.getObjectID())));
				map.put(node.getObjectID(), node);
			}
		}
	}

	/** Drops a node from the map. */
	public synchronized void removeObject(UniqueObjectID object)
	{
		if (object instanceof WBNode && ((WBNode) object).getObjectID() != null)
		{
			map.remove(((WBNode) object).getObjectID(), object);
		}
	}

	/** @return the client that made the object with that ID */
	public short getClientId(Long id)
	{
		return ObjectUID.decodeClientId(id);
	}
}
