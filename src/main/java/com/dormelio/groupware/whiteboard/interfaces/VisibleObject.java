package com.dormelio.groupware.whiteboard.interfaces;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * An object drawn on a screen.
 */
public interface VisibleObject
{
	/** @return the area the object covers when drawn */
	Rectangle getVBounds();

	/** Draws the object. */
	void render(Graphics2D g);

	/** Draws the object; g is the unscaled graphics of the view. */
	void render(Graphics2D g, Graphics g1);
}
