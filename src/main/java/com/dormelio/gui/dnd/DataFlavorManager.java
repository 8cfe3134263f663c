package com.dormelio.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data flavors a drop target or paste accepts, each with its priority and the helper that
 * takes its data.
 */
public class DataFlavorManager
{
	/** One accepted flavor. */
	private static final class Entry
	{
		final DataFlavor flavor;
		final DropHelperInterface helper;
		final int priority;

		Entry(DataFlavor flavor, DropHelperInterface helper, int priority)
		{
			this.flavor = flavor;
			this.helper = helper;
			this.priority = priority;
		}
	}

	/** The flavors, highest priority first; equal priorities keep the order they were added. */
	private final List<Entry> entries = new ArrayList<Entry>();

	/**
	 * Accept a flavor.
	 *
	 * @param flavor the flavor
	 * @param helper the helper that takes data of this flavor
	 * @param priority the priority; when data comes in several accepted flavors, the one with the
	 *            highest priority is chosen
	 */
	public synchronized void addDataFlavor(DataFlavor flavor, DropHelperInterface helper, int priority)
	{
		int at = 0;
		while (at < entries.size() && entries.get(at).priority >= priority)
			at++;
		entries.add(at, new Entry(flavor, helper, priority));
	}

	/**
	 * @param xfer the data
	 * @return the accepted flavor of highest priority that the data comes in; null if none
	 */
	public synchronized DataFlavor chooseBestFlavor(Transferable xfer)
	{
		if (xfer == null)
			return null;
		for (Entry e : entries)
		{
			if (xfer.isDataFlavorSupported(e.flavor))
				return e.flavor;
		}
		return null;
	}

	/**
	 * @param flavor an accepted flavor; may be null
	 * @return the helper registered for it; null for a flavor that is not accepted
	 */
	public synchronized DropHelperInterface getDropHelper(DataFlavor flavor)
	{
		for (Entry e : entries)
		{
			if (e.flavor.equals(flavor))
				return e.helper;
		}
		return null;
	}

	/**
	 * @param xfer the data
	 * @return true if the data comes in an accepted flavor
	 */
	public boolean isFlavorSupported(Transferable xfer)
	{
		return chooseBestFlavor(xfer) != null;
	}
}
