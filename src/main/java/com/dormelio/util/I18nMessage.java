package com.dormelio.util;

import java.io.Serializable;

/**
 * A localized message kept for later display, such as in a recording index: its bundle key
 * and the text the key had when the message was made.
 */
public class I18nMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The bundle key. */
	private final String key;

	/** The localized text. */
	private final String text;

	/**
	 * Creates a message.
	 *
	 * @param key the bundle key
	 * @param text the localized text
	 */
	public I18nMessage(String key, String text)
	{
		this.key = key;
		this.text = text;
	}

	/**
	 * Returns the bundle key.
	 *
	 * @return the key
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * Returns the localized text.
	 *
	 * @return the text
	 */
	@Override
	public String toString()
	{
		return text;
	}
}
