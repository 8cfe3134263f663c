package com.dormelio.groupware.appshare;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded history of tile definitions, shared in kind by the encoder and the decoder of one
 * sharing session. Each inserted definition gets the next 16-bit ID, and the oldest entry is
 * dropped once the capacity is passed. Both ends insert the same definitions in the same order,
 * so they give each entry the same ID and a duplicate can be sent as that ID.
 */
public final class AppShareHistoryCache
{
	/** The user whose tiles are kept. */
	private final int userID;

	/** Most entries kept. */
	private int capacity;

	/** ID of the next insert. */
	private int nextID = 0;

	/** Entries by ID, oldest first. */
	private final LinkedHashMap<Integer, AppShareTileDefn> byID = new LinkedHashMap<Integer, AppShareTileDefn>();

	/** The newest ID of each entry. */
	private final Map<AppShareTileDefn, Integer> ids = new IdentityHashMap<AppShareTileDefn, Integer>();

	/**
	 * Creates an empty history.
	 *
	 * @param userID the user whose tiles are kept
	 * @param capacity the most entries kept
	 */
	public AppShareHistoryCache(int userID, int capacity)
	{
		this.userID = userID;
		this.capacity = capacity;
	}

	/**
	 * Drops every entry and restarts the IDs at 0.
	 */
	public synchronized void purge()
	{
		byID.clear();
		ids.clear();
		nextID = 0;
	}

	/**
	 * Changes the capacity, dropping the oldest entries past it.
	 *
	 * @param newCapacity the most entries kept
	 */
	public synchronized void setCapacity(int newCapacity)
	{
		capacity = newCapacity;
		trim();
	}

	/**
	 * Returns the most entries kept.
	 *
	 * @return the capacity
	 */
	public synchronized int capacity()
	{
		return capacity;
	}

	/**
	 * Tells whether a definition is in the history.
	 *
	 * @param defn the definition
	 * @return true if it has an ID
	 */
	public boolean isDuplicate(AppShareTileDefn defn)
	{
		return lookupDuplicate(defn) >= 0;
	}

	/**
	 * Returns the ID of a definition.
	 *
	 * @param defn the definition
	 * @return its newest ID, or -1 when it is not in the history
	 */
	public synchronized int lookupDuplicate(AppShareTileDefn defn)
	{
		Integer id = ids.get(defn);
		return id == null ? -1 : id.intValue();
	}

	/**
	 * Returns the definition of an ID.
	 *
	 * @param id the ID
	 * @return the definition, or null when the ID is unknown
	 */
	public synchronized AppShareTileDefn lookupDuplicate(int id)
	{
		return byID.get(id);
	}

	/**
	 * Adds a definition under the next ID.
	 *
	 * @param defn the definition
	 */
	public synchronized void insert(AppShareTileDefn defn)
	{
		int id = nextID;
		nextID = (nextID + 1) & 0xFFFF;
		AppShareTileDefn old = byID.remove(id);
		if (old != null && Integer.valueOf(id).equals(ids.get(old)))
		{
			ids.remove(old);
		}
		byID.put(id, defn);
		ids.put(defn, id);
		trim();
	}

	/**
	 * Drops the oldest entries past the capacity.
	 */
	private void trim()
	{
		Iterator<Map.Entry<Integer, AppShareTileDefn>> it = byID.entrySet().iterator();
		while (byID.size() > Math.max(capacity, 0) && it.hasNext())
		{
			Map.Entry<Integer, AppShareTileDefn> oldest = it.next();
			it.remove();
			if (oldest.getKey().equals(ids.get(oldest.getValue())))
			{
				ids.remove(oldest.getValue());
			}
		}
	}
}
