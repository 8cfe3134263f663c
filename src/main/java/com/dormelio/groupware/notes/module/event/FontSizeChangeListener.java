package com.dormelio.groupware.notes.module.event;

import java.util.EventListener;

/**
 * Listens to the font size of a resizeable text.
 */
public interface FontSizeChangeListener extends EventListener
{
	/**
	 * Called when the font size has changed, and when the listener is added.
	 */
	void fontSizeChanged(FontSizeChangeEvent e);
}
