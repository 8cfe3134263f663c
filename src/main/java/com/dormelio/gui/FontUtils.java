package com.dormelio.gui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.UIManager;

/**
 * Font helpers.
 */
public class FontUtils
{
	/**
	 * No instances.
	 */
	private FontUtils()
	{
	}

	/**
	 * Derive a font with the given style and point size.
	 *
	 * @param base the font to derive from; null takes the look and feel's label font
	 * @param style the style, e.g. {@link Font#BOLD}
	 * @param size the point size
	 * @return the derived font
	 */
	public static Font setFontStyleAndSize(Font base, int style, int size)
	{
		if (base == null)
			base = UIManager.getFont("Label.font");
		if (base == null)
			return new Font(Font.DIALOG, style, size);
		return base.deriveFont(style, (float) size);
	}

	/**
	 * @return the family names of the fonts available on this system
	 */
	public static String[] getFontNames()
	{
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}
}
