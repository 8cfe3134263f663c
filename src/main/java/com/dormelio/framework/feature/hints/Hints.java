package com.dormelio.framework.feature.hints;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The validated hints for one feature path, by hint name.
 */
public class Hints
{
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/**
	 * @param name hint name
	 * @param value validated value
	 */
	void set(String name, Object value)
	{
		values.put(name, value);
	}

	/**
	 * @param other hints that replace those of the same name here
	 */
	public void add(Hints other)
	{
		values.putAll(other.values);
	}

	/**
	 * @param other hints added only where this has none of the name
	 */
	public void addIfMissing(Hints other)
	{
		for (Map.Entry<String, Object> e : other.values.entrySet())
		{
			values.putIfAbsent(e.getKey(), e.getValue());
		}
	}

	/**
	 * @param h receives every hint
	 */
	public void apply(Hintable h)
	{
		for (Map.Entry<String, Object> e : values.entrySet())
		{
			h.addHint(e.getKey(), e.getValue());
		}
	}

	@Override
	public String toString()
	{
		return "Hints" + values;
	}
}
