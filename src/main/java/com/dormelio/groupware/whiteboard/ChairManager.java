package com.dormelio.groupware.whiteboard;

import com.dormelio.util.ShortList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Knows which conference addresses are chairs and tells listeners of changes.
 */
public class ChairManager
{
	private final WhiteboardContext context;

	private final Set<Short> chairs = new LinkedHashSet<>();

	private final List<WhiteboardChairListener> listeners = new ArrayList<>();

	ChairManager(WhiteboardContext context)
	{
		this.context = context;
	}

	/**
	 * Makes an address a chair or not; listeners hear of a change with the client's ID.
	 */
	public void setChair(Short jinxAddress, boolean chair)
	{
		boolean changed;
		synchronized (chairs)
		{
			changed = chair ? chairs.add(jinxAddress) : chairs.remove(jinxAddress);
		}
		if (changed)
		{
			Short clientId = context.getIDProcessor().getClientId(jinxAddress);
			for (WhiteboardChairListener listener : new ArrayList<>(listeners))
			{
				listener.onWhiteboardChairChange(clientId, jinxAddress, chair);
			}
			context.getACLManager().clientsChanged();
		}
	}

	/**
	 * Makes the addresses of the session's chair property the chairs, and no others.
	 *
	 * @param value the session's chair property, a short[] of addresses
	 */
	public void setChairs(Object value)
	{
		List<Short> now = new ArrayList<>();
		for (short address : (value instanceof short[]) ? (short[]) value : new short[0])
		{
			now.add(ShortList.get(address));
		}
		for (Iterator<Short> it = chairJinxIterator(); it.hasNext();)
		{
			Short address = it.next();
			if (!now.contains(address))
			{
				setChair(address, false);
			}
		}
		for (Short address : now)
		{
			setChair(address, true);
		}
	}

	/** @return true if the address is a chair */
	public boolean isChairAddress(Short jinxAddress)
	{
		synchronized (chairs)
		{
			return chairs.contains(jinxAddress);
		}
	}

	/** @return the chair addresses (a copy) */
	public Iterator<Short> chairJinxIterator()
	{
		synchronized (chairs)
		{
			return new ArrayList<>(chairs).iterator();
		}
	}

	/** Adds a listener for chair changes. */
	public void addChairListener(WhiteboardChairListener listener)
	{
		listeners.add(listener);
	}

	/** Removes a listener for chair changes. */
	public void removeChairListener(WhiteboardChairListener listener)
	{
		listeners.remove(listener);
	}
}
