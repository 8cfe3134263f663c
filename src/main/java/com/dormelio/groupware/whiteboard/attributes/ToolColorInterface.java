package com.dormelio.groupware.whiteboard.attributes;

import java.awt.Color;

/**
 * A colour with an alpha, as the colour editors change it.
 */
public interface ToolColorInterface
{
	/** @return the colour (a java.awt.Color, alpha included) */
	Object getColor();

	/** @return the alpha, 0 (clear) to 255 (opaque) */
	int getAlpha();

	/** Sets colour and alpha. */
	void setColor(Color color, int alpha);
}
