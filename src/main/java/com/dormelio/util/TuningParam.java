package com.dormelio.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.dormelio.util.log.LogSupport;

/**
 * A named tuning parameter with a default and a range of valid values. Its value is the system
 * property of its name when that is valid (e.g. {@code -Dnet.SYNAuth=false}); otherwise the
 * default of the current mode, set by {@link #setDefault}, else the general default. The mode
 * is the system property {@code tuning.mode} (0 when unset).
 */
public abstract class TuningParam
{
	/** The parameter's name, also its system property. */
	private final String name;

	/** The general default. */
	private final Object defaultValue;

	/** Defaults by mode. */
	private final Map<Integer, Object> modeDefaults = new HashMap<Integer, Object>();

	/**
	 * Creates a parameter.
	 *
	 * @param name the name
	 * @param defaultValue the general default
	 */
	protected TuningParam(String name, Object defaultValue)
	{
		this.name = name;
		this.defaultValue = defaultValue;
	}

	/**
	 * Parses a value given for the parameter.
	 *
	 * @param s the text
	 * @return the value, or null if it is not valid
	 */
	protected abstract Object parse(String s);

	/**
	 * Sets the default of a mode.
	 *
	 * @param mode the mode
	 * @param value the default in that mode
	 */
	public void setDefault(int mode, int value)
	{
		synchronized (modeDefaults)
		{
			modeDefaults.put(mode, value);
		}
	}

	/**
	 * Sets the default of a mode.
	 *
	 * @param mode the mode
	 * @param value the default in that mode
	 */
	public void setDefault(int mode, boolean value)
	{
		synchronized (modeDefaults)
		{
			modeDefaults.put(mode, value);
		}
	}

	/**
	 * Returns the current value.
	 */
	private Object getValue()
	{
		String s = System.getProperty(name);
		if (s != null)
		{
			Object v = parse(s.trim());
			if (v != null)
				return v;
			LogSupport.error("Invalid value for tuning parameter " + name + ": " + s);
		}
		synchronized (modeDefaults)
		{
			Object v = modeDefaults.get(Integer.getInteger("tuning.mode", 0));
			return (v == null) ? defaultValue : v;
		}
	}

	/**
	 * Returns the value of a numeric parameter as an int.
	 *
	 * @return the value
	 */
	public int getIntValue()
	{
		return ((Number) getValue()).intValue();
	}

	/**
	 * Returns the value of a numeric parameter as a long.
	 *
	 * @return the value
	 */
	public long getLongValue()
	{
		return ((Number) getValue()).longValue();
	}

	/**
	 * Returns the value of a boolean parameter.
	 *
	 * @return the value
	 */
	public boolean getBooleanValue()
	{
		return ((Boolean) getValue()).booleanValue();
	}

	/**
	 * Returns the parameter's name.
	 */
	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * An int parameter valid from a minimum to a maximum, both included.
	 */
	public static class IntTuningParam extends LongTuningParam
	{
		/**
		 * Creates the parameter.
		 *
		 * @param name the name
		 * @param def the default
		 * @param min the lowest valid value
		 * @param max the highest valid value
		 */
		public IntTuningParam(String name, int def, int min, int max)
		{
			super(name, def, min, max);
		}
	}

	/**
	 * A long parameter valid from a minimum to a maximum, both included.
	 */
	public static class LongTuningParam extends TuningParam
	{
		private final long min;
		private final long max;

		/**
		 * Creates the parameter.
		 *
		 * @param name the name
		 * @param def the default
		 * @param min the lowest valid value
		 * @param max the highest valid value
		 */
		public LongTuningParam(String name, long def, long min, long max)
		{
			super(name, def);
			this.min = min;
			this.max = max;
		}

		@Override
		protected Object parse(String s)
		{
			try
			{
				long v = Long.parseLong(s);
				return (v < min || v > max) ? null : v;
			}
			catch (NumberFormatException nfx)
			{
				return null;
			}
		}
	}

	/**
	 * A boolean parameter ({@code true} or {@code false}).
	 */
	public static class BoolTuningParam extends TuningParam
	{
		/**
		 * Creates the parameter.
		 *
		 * @param name the name
		 * @param def the default
		 */
		public BoolTuningParam(String name, boolean def)
		{
			super(name, def);
		}

		@Override
		protected Object parse(String s)
		{
			if (s.equalsIgnoreCase("true"))
				return Boolean.TRUE;
			if (s.equalsIgnoreCase("false"))
				return Boolean.FALSE;
			return null;
		}
	}

	/**
	 * A parameter whose value is one of a list of strings.
	 */
	public static class EnumTuningParam extends TuningParam
	{
		private final String[] values;

		/**
		 * Creates the parameter.
		 *
		 * @param name the name
		 * @param def the default
		 * @param values the valid values
		 */
		public EnumTuningParam(String name, String def, String[] values)
		{
			super(name, def);
			this.values = values.clone();
		}

		@Override
		protected Object parse(String s)
		{
			return Arrays.asList(values).contains(s) ? s : null;
		}
	}
}
