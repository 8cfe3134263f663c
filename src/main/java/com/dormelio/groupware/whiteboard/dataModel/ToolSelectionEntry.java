package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * Draws the marks of selection on a canvas.
 */
public final class ToolSelectionEntry
{
	/** The side of a corner handle. */
	static final int HANDLE = 6;

	private static final Stroke DASHED = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
		new float[] {3.0f, 3.0f}, 0.0f);

	private ToolSelectionEntry()
	{
	}

	/** Draws a frame with corner handles around a selected tool. */
	public static void paintSelectionRect(Graphics2D g, AbstractToolModel tool)
	{
		Rectangle r = tool.getVBounds();
		Stroke old = g.getStroke();
		g.setStroke(DASHED);
		g.setColor(Color.black);
		g.drawRect(r.x, r.y, r.width, r.height);
		g.setStroke(old);
		int h = HANDLE / 2;
		for (int[] corner : new int[][] {{r.x, r.y}, {r.x + r.width, r.y}, {r.x, r.y + r.height},
			{r.x + r.width, r.y + r.height}})
		{
			g.fillRect(corner[0] - h, corner[1] - h, HANDLE, HANDLE);
		}
	}

	/** Draws the dashed outline of a rectangle being dragged out. */
	public static void paintDragOutline(Graphics2D g, Rectangle outline)
	{
		Stroke old = g.getStroke();
		g.setStroke(DASHED);
		g.setColor(Color.black);
		g.drawRect(outline.x, outline.y, outline.width, outline.height);
		g.setStroke(old);
	}
}
