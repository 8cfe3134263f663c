package com.dormelio.groupware.whiteboard.module.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * Draws a straight line with a stroke, for the previews of the stroke editor.
 */
public final class LineUI
{
	private LineUI()
	{
	}

	/**
	 * Draws a line.
	 *
	 * @param storage what the last call returned (a reusable line), or null
	 * @param stroke the java.awt.Stroke to draw with
	 * @return the line object to pass as storage next time
	 */
	public static Object drawLine(Object storage, Object stroke, Graphics g, Color color, int x1, int y1,
		int x2, int y2)
	{
		Line2D line = (storage instanceof Line2D) ? (Line2D) storage : new Line2D.Float();
		line.setLine(x1, y1, x2, y2);
		Graphics2D g2 = (Graphics2D) g;
		Stroke old = g2.getStroke();
		g2.setColor(color);
		g2.setStroke((Stroke) stroke);
		g2.draw(line);
		g2.setStroke(old);
		return line;
	}
}
