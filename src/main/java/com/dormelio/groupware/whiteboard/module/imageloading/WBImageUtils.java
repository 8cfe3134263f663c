package com.dormelio.groupware.whiteboard.module.imageloading;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Pixel work on whiteboard images.
 */
public final class WBImageUtils
{
	private WBImageUtils()
	{
	}

	/**
	 * Clips a foreground against a background of the same size: the result holds the foreground
	 * pixels that differ from the background, within the smallest rectangle around them, and is
	 * transparent where the two agree.
	 *
	 * @param fg the foreground pixels (ARGB, rows of area.width)
	 * @param bg the background pixels, same layout
	 * @param area in: the full area; out: the rectangle of the differing pixels (empty if none)
	 * @param opaque out: [0] true if every pixel of the result is opaque
	 * @return the clipped image, or null if nothing differs
	 */
	public static Image clipImage(int[] fg, int[] bg, Rectangle area, boolean[] opaque)
	{
		int w = area.width;
		int h = area.height;
		int minX = w;
		int minY = h;
		int maxX = -1;
		int maxY = -1;
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				if (fg[y * w + x] != bg[y * w + x])
				{
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
			}
		}
		opaque[0] = false;
		if (maxX < 0)
		{
			area.setBounds(area.x, area.y, 0, 0);
			return null;
		}
		BufferedImage image = new BufferedImage(maxX - minX + 1, maxY - minY + 1, BufferedImage.TYPE_INT_ARGB);
		boolean allOpaque = true;
		for (int y = minY; y <= maxY; y++)
		{
			for (int x = minX; x <= maxX; x++)
			{
				int p = fg[y * w + x];
				if (p == bg[y * w + x] || (p >>> 24) != 0xff)
				{
					allOpaque = false;
				}
				image.setRGB(x - minX, y - minY, (p == bg[y * w + x]) ? 0 : p);
			}
		}
		opaque[0] = allOpaque;
		area.setBounds(area.x + minX, area.y + minY, image.getWidth(), image.getHeight());
		return image;
	}
}
