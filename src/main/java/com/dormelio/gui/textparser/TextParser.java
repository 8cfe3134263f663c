package com.dormelio.gui.textparser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Finds smileys (text emoticons such as ":-)") in text and gives the styles that show them as
 * pictures.
 */
public class TextParser
{
	/** Attribute key of a smiley run; its value is the smiley's pattern. */
	static final String SMILEY = "smiley";

	/** The smiley patterns that are recognized. */
	static final String[] PATTERNS = { ":-)", ":-(", ";-)", ":-D", ":-P" };

	/**
	 * No instances.
	 */
	private TextParser()
	{
	}

	/**
	 * The style of a smiley: its picture as the run's icon, and its pattern.
	 *
	 * @param pattern the smiley's text, e.g. ":-)"
	 * @return a new mutable attribute set
	 */
	public static AttributeSet getSmiley(String pattern)
	{
		MutableAttributeSet set = new SimpleAttributeSet();
		set.addAttribute(SMILEY, pattern);
		StyleConstants.setIcon(set, new SmileyIcon(pattern));
		return set;
	}

	/**
	 * @return the pattern of the smiley that starts at an index of the text, or null
	 */
	static String smileyAt(String text, int index)
	{
		for (String p : PATTERNS)
		{
			if (text.startsWith(p, index))
				return p;
		}
		return null;
	}

	/**
	 * A round face drawn from the pattern: ';' winks, '(' frowns, others smile.
	 */
	private static final class SmileyIcon implements Icon
	{
		private static final int SIZE = 14;

		private final String pattern;

		SmileyIcon(String pattern)
		{
			this.pattern = pattern;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(Color.YELLOW);
			g2.fillOval(x, y, SIZE - 1, SIZE - 1);
			g2.setColor(Color.BLACK);
			g2.drawOval(x, y, SIZE - 1, SIZE - 1);
			if (pattern.startsWith(";"))
				g2.drawLine(x + 3, y + 5, x + 5, y + 5);
			else
				g2.fillRect(x + 4, y + 4, 2, 2);
			g2.fillRect(x + 8, y + 4, 2, 2);
			if (pattern.endsWith("("))
				g2.drawArc(x + 3, y + 8, 7, 4, 0, 180);
			else
				g2.drawArc(x + 3, y + 5, 7, 5, 180, 180);
			g2.dispose();
		}

		@Override
		public int getIconWidth()
		{
			return SIZE;
		}

		@Override
		public int getIconHeight()
		{
			return SIZE;
		}
	}
}
