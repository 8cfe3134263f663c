package com.dormelio.groupware.whiteboard.module.ui;

/**
 * Hears of the user's edits in a {@link ScreenSizePanel}.
 */
public interface ScreenSizePanelListener
{
	/** The user changed the width or the height. */
	void onScreenSizePanelChange();
}
