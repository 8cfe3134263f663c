package com.dormelio.groupware.whiteboard;

/**
 * Told when the canvas shows another screen or scale.
 */
public interface CanvasChangeListener
{
	/** The canvas changed. */
	void onCanvasChange();
}
