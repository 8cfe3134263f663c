package com.dormelio.groupware.notes.module.text;

import com.dormelio.groupware.notes.module.event.FontSizeChangeListener;

/**
 * A text whose font size the user chooses.
 */
public interface ResizeableText
{
	/**
	 * Returns the font size.
	 */
	int getTextSize();

	/**
	 * Sets the font size from the text the user gave.
	 */
	void setTextSize(String size);

	/**
	 * Sets the default font size.
	 */
	void setDefaultTextSize();

	/**
	 * Adds a listener of the font size.
	 */
	void addFontSizeListener(FontSizeChangeListener l);

	/**
	 * Removes a listener of the font size.
	 */
	void removeFontSizeListener(FontSizeChangeListener l);
}
