package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.interfaces.VisibleObject;
import com.dormelio.util.log.LogSupport;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Iterator;

/**
 * Draws the tools of a screen into an image, for printing and export.
 */
public final class ImageWriterGraphics
{
	private ImageWriterGraphics()
	{
	}

	/**
	 * Draws an area of a screen.
	 *
	 * @param title the screen name, shown as progress
	 * @param tools the tools, lowest z-order first
	 * @param x left of the area
	 * @param y top of the area
	 * @param width width of the area (at least 1 is drawn)
	 * @param height height of the area (at least 1 is drawn)
	 * @param opaque true to fill the area first
	 * @param background the fill, or null for white
	 * @param progress told of each tool drawn, or null
	 * @return the image
	 */
	public static Image processToolToImage(String title, Iterator tools, int x, int y, int width, int height,
		boolean opaque, Color background, ProgressUpdate progress)
	{
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height),
			opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try
		{
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (opaque)
			{
				g.setColor((background == null) ? Color.white : background);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
			}
			g.translate(-x, -y);
			if (progress != null)
			{
				progress.setFilename(title);
			}
			while (tools.hasNext())
			{
				Object tool = tools.next();
				if (tool instanceof VisibleObject)
				{
					try
					{
						((VisibleObject) tool).render(g);
					}
					catch (RuntimeException ex)
					{
						LogSupport.exception(ImageWriterGraphics.class, "processToolToImage", ex, false, title);
					}
				}
				if (progress != null)
				{
					progress.setValue(progress.getValue() + 1);
				}
			}
		}
		finally
		{
			g.dispose();
		}
		return image;
	}
}
