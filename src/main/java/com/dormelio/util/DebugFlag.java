package com.dormelio.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * A named debug switch. A flag is on when the system property {@code debug.<name>} is
 * {@code true} (for example {@code -Ddebug.breakout.ui=true}). One instance exists per name.
 */
public class DebugFlag
{
	/** The flags created so far, by name. */
	private static final Map<String, DebugFlag> FLAGS = new HashMap<String, DebugFlag>();

	/** The flag's name. */
	private final String name;

	/** Whether the flag is on. */
	private final boolean enabled;

	/** Listeners to changes of the flag. */
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	/**
	 * Creates the flag, reading its state from the system property.
	 *
	 * @param name the flag name
	 */
	private DebugFlag(String name)
	{
		this.name = name;
		this.enabled = Boolean.getBoolean("debug." + name);
	}

	/**
	 * Returns the flag of the given name, creating it the first time.
	 *
	 * @param name the flag name
	 * @return the flag
	 */
	public static DebugFlag get(String name)
	{
		synchronized (FLAGS)
		{
			DebugFlag flag = FLAGS.get(name);
			if (flag == null)
			{
				flag = new DebugFlag(name);
				FLAGS.put(name, flag);
			}
			return flag;
		}
	}

	/**
	 * Tells whether the flag is on.
	 *
	 * @return true if on
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Tells whether the debug output guarded by this flag is to be shown.
	 *
	 * @return true if the flag is on
	 */
	public boolean show()
	{
		return enabled;
	}

	/**
	 * Adds a listener to changes of the flag.
	 *
	 * @param l the listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		listeners.addPropertyChangeListener(l);
	}

	/**
	 * Removes a listener added by {@link #addPropertyChangeListener}.
	 *
	 * @param l the listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		listeners.removePropertyChangeListener(l);
	}

	/**
	 * Returns the flag name.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
