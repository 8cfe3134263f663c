package com.dormelio.groupware.whiteboard.listeners;

import com.dormelio.groupware.whiteboard.dataModel.ScreenChangeEvent;

/**
 * Told when something shown on a screen changes.
 */
public interface ScreenChangeListener
{
	/** Something on the screen changed. */
	void onScreenChange(ScreenChangeEvent event);
}
