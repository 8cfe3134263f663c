package com.dormelio.gui.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Paints a grey-scale, disabled version of an icon. This is used when the
 * current look-and-feel does not supply a disabled icon.
 */
public class DisabledIcon implements Icon
{
	private static final Color TRANSPARENT_FILL = new Color(0, true);

	/**
	 * Convert the indicated icon to its disabled state, as determined by the
	 * current application look-and-feel. Null will be returned if the input
	 * image was null.
	 * 
	 * @param icn
	 *            the icon to be disabled
	 * @param cmp
	 *            any component on which the image is to be displayed (can be
	 *            null)
	 * @return the converted image
	 */
	public static Icon getDisabledIcon(Icon icn, JComponent cmp)
	{
		Icon result = null;

		if (icn == null)
		{
			return null;
		}

		// The look-and-feel's own disabled icon is preferred; this class is only the fallback when
		// it returns null.
		LookAndFeel laf = UIManager.getLookAndFeel();
		result = laf.getDisabledIcon(cmp, icn);

		if (result == null)
		{
			result = new DisabledIcon(icn);
		}

		return result;
	}

	private Icon	icon	= null;

	private DisabledIcon(Icon srcIcon)
	{
		icon = srcIcon;
	}

	/**
	 * Inherited from Icon.
	 */
	public int getIconHeight()
	{
		if (icon == null)
		{
			return 0;
		}
		return icon.getIconHeight();
	}

	/**
	 * Inherited from Icon.
	 */
	public int getIconWidth()
	{
		if (icon == null)
		{
			return 0;
		}
		return icon.getIconWidth();
	}

	/**
	 * Inherited from Icon.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		if (icon == null)
		{
			return;
		}

		Graphics2D g2 = null;
		BufferedImage img = null;
		int w = icon.getIconWidth();
		int h = icon.getIconHeight();

		// BufferedImage rejects a zero or negative width or height, so empty icons paint nothing.
		if (w < 1 || h < 1)
		{
			return;
		}

		try
		{
			img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			try
			{
				g2 = img.createGraphics();
				g2.setColor(TRANSPARENT_FILL);
				g2.fillRect(0, 0, w, h);
				icon.paintIcon(c, g2, 0, 0);
			}
			finally
			{
				if (g2 != null)
				{
					g2.dispose();
				}
			}
			dechromifyImage(img, w, h);
			g.drawImage(img, x, y, c);
		}
		finally
		{
			if (img != null)
			{
				img.flush();
			}
		}
	}

	/**
	 * Inherited from Object.
	 */
	public String toString()
	{
		return "DisabledIcon: icon={" + icon + "}";
	}

	/**
	 * Perform a grey-scale re-mapping of the indicated image in place.
	 */
	private static void dechromifyImage(BufferedImage img, int w, int h)
	{
		int[] pixels = new int[w * h];
		int ix;

		img.getRGB(0, 0, w, h, pixels, 0, w);
		for (ix = 0; ix < pixels.length; ix++)
			pixels[ix] = dechromifyPixel(pixels[ix]);
		img.setRGB(0, 0, w, h, pixels, 0, w);
	}

	private static int dechromifyPixel(int rgb)
	{
		// Fully transparent pixels become 0 whatever their colour bits; all other pixels keep
		// their alpha.
		if ((rgb & 0xff000000) == 0)
			return 0;

		// The luminance-weighted sum: white (255, 255, 255) gives 255 here and black gives 0.
		int gray = (int) (0.3 * ((rgb >> 16) & 0xff) + 0.59 * ((rgb >> 8) & 0xff) + 0.11 * (rgb & 0xff));
		// Pulls the value halfway toward white: 255 stays 255 and 0 becomes 128, so disabled
		// pixels stay within 128..255.
		gray = 255 - (255 - gray) / 2;
		gray = gray < 0 ? 0 : (gray > 255 ? 255 : gray);
		rgb = (rgb & 0xff000000) | (gray << 16) | (gray << 8) | (gray << 0);
		return rgb;
	}
}
