package com.dormelio.groupware.notes.module.event;

import java.util.EventObject;

/**
 * Tells that the font size of a resizeable text has changed.
 */
public class FontSizeChangeEvent extends EventObject
{
	private int fontSize;

	/**
	 * Creates the event.
	 *
	 * @param source the text whose size changed
	 */
	public FontSizeChangeEvent(Object source)
	{
		super(source);
	}

	/**
	 * Sets the new font size.
	 */
	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}

	/**
	 * Returns the new font size.
	 */
	public int getFontSize()
	{
		return fontSize;
	}
}
