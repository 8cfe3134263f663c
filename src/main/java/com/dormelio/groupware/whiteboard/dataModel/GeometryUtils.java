package com.dormelio.groupware.whiteboard.dataModel;

import java.awt.Rectangle;

/**
 * Geometry helpers for drawing.
 */
public final class GeometryUtils
{
	private GeometryUtils()
	{
	}

	/** @return true if both rectangles exist and overlap */
	public static boolean intersects(Rectangle a, Rectangle b)
	{
		return a != null && b != null && a.intersects(b);
	}
}
