package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.acl.ACLEntry;
import com.dormelio.groupware.whiteboard.conference.ClientIdentification;
import com.dormelio.groupware.whiteboard.conference.RecognizeClient;
import com.dormelio.util.ShortList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps conference addresses to whiteboard client IDs. A client keeps its ID across reconnects to
 * the same conference, while its address may change. New IDs are given from 1 up.
 */
public class IDProcessor
{
	private final WhiteboardContext context;

	private final Map<Short, Short> idByAddress = new LinkedHashMap<>();

	private final Map<Short, String> names = new HashMap<>();

	private final Map<Short, Short> groups = new HashMap<>();

	private Short myAddress;

	private short nextId = 1;

	IDProcessor(WhiteboardContext context)
	{
		this.context = context;
	}

	/**
	 * Registers a client at an address.
	 *
	 * @param address its conference address
	 * @param id its ID, or null to give it a new one
	 * @param name its display name
	 */
	public void addClient(Short address, Short id, String name)
	{
		synchronized (this)
		{
			if (id == null || ClientIdentification.CLIENT_LOCAL.equals(id) || ClientIdentification.NULL_CLIENT.equals(id))
			{
				while (idByAddress.containsValue(Short.valueOf(nextId)))
				{
					nextId++;
				}
				id = ShortList.get(nextId++);
			}
			idByAddress.values().remove(id);
			idByAddress.put(address, id);
			names.put(id, name);
			groups.putIfAbsent(id, ACLEntry.NULL_GROUP);
		}
		if (address.equals(myAddress()))
		{
			context.getObjectManager().rekeyLocalObjects(id.shortValue());
		}
		context.getACLManager().clientsChanged();
	}

	/** @return the ID of the client at an address, or null */
	public synchronized Short getClientId(Short address)
	{
		return idByAddress.get(address);
	}

	/** @return the address of the client with an ID, or 0 if unknown */
	public synchronized Short getClientAddress(Short id)
	{
		for (Map.Entry<Short, Short> entry : idByAddress.entrySet())
		{
			if (entry.getValue().equals(id))
			{
				return entry.getKey();
			}
		}
		return ShortList.get((short) 0);
	}

	/** @return the display name of a client, or null */
	public synchronized String getClientName(Short id)
	{
		return names.get(id);
	}

	/** @return the group (room) a client is in */
	public synchronized Short getGroupId(Short id)
	{
		Short group = groups.get(id);
		return (group == null) ? ACLEntry.NULL_GROUP : group;
	}

	/** Moves a client into a group (room). */
	public void setGroupId(Short id, Short group)
	{
		synchronized (this)
		{
			groups.put(id, group);
		}
		context.getACLManager().clientsChanged();
	}

	/** @return the local client's ID, or CLIENT_LOCAL while it has none */
	public synchronized Short getMyId()
	{
		Short address = myAddress();
		Short id = (address == null) ? null : idByAddress.get(address);
		return (id == null) ? ClientIdentification.CLIENT_LOCAL : id;
	}

	/** @return the local address: as set, else the client list's, else null */
	private synchronized Short myAddress()
	{
		if (myAddress == null && context.getClientList() != null)
		{
			return ShortList.get(context.getClientList().getMyAddress());
		}
		return myAddress;
	}

	/** Sets the local client's address. */
	public synchronized void setMyAddress(short address)
	{
		myAddress = ShortList.get(address);
	}

	/** @return true if the client with that ID is a chair */
	public boolean isChair(Short id)
	{
		if (ClientIdentification.CLIENT_LOCAL.equals(id))
		{
			id = getMyId();
		}
		Short address = getClientAddress(id);
		return context.getChairManager().isChairAddress(address);
	}

	/** @return the (address, ID) entries, a copy */
	public synchronized Iterator getClientIdEntryIterator()
	{
		return new ArrayList<>(idByAddress.entrySet()).iterator();
	}

	/** @return the number of clients */
	public synchronized int getClientCount()
	{
		return idByAddress.size();
	}

	/**
	 * @return the conference-wide ID of a local client ID; client IDs are given by the conference,
	 *         so they are the same (also -1 for none)
	 */
	public short localToConference(short localId)
	{
		return localId;
	}

	/**
	 * Tells clients at the given addresses who all the clients are.
	 */
	public void sendParticipantData(short[] addresses)
	{
		RecognizeClient recognize = new RecognizeClient(context);
		synchronized (this)
		{
			for (Map.Entry<Short, Short> entry : idByAddress.entrySet())
			{
				recognize.bindID(entry.getKey(), entry.getValue(), names.get(entry.getValue()));
			}
		}
		context.getDataProcessor().sendDirective((byte) 5, recognize, addresses);
	}
}
