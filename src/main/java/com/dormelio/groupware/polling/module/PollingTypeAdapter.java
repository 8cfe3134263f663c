package com.dormelio.groupware.polling.module;

import java.awt.Image;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A kind of poll: the answers it offers.
 */
public class PollingTypeAdapter
{
	private final Map<Character, Image> options = new LinkedHashMap<Character, Image>();

	/**
	 * Creates a kind of poll.
	 *
	 * @param answers the answers offered, in order; they have no images
	 */
	public PollingTypeAdapter(char... answers)
	{
		for (char c : answers)
		{
			options.put(c, null);
		}
	}

	/**
	 * Returns the answers offered, in order, with their images.
	 */
	public Map<Character, Image> getResponseOptions()
	{
		return Collections.unmodifiableMap(options);
	}
}
