package com.dormelio.gui;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;

/**
 * Labels with a mnemonic marker: the character after a single '&amp;' is the mnemonic, and
 * "&amp;&amp;" stands for a literal '&amp;'. For example "&amp;File" shows "File" with mnemonic F.
 */
public class Mnemonic
{
	/** The marker put before the mnemonic character. */
	private static final char MARK = '&';

	/**
	 * No instances.
	 */
	private Mnemonic()
	{
	}

	/**
	 * The display text of a label, without the marker.
	 *
	 * @param label the label, may be null
	 * @return the text, null for a null label
	 */
	public static String getText(String label)
	{
		if (label == null)
			return null;
		StringBuilder sb = new StringBuilder(label.length());
		for (int i = 0; i < label.length(); i++)
		{
			char c = label.charAt(i);
			if (c == MARK && i + 1 < label.length())
				c = label.charAt(++i);
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Set the button's mnemonic from the marker in a label; a label without one clears it.
	 *
	 * @param button the button
	 * @param label the label, may be null
	 */
	public static void setMnemonic(AbstractButton button, String label)
	{
		int key = KeyEvent.VK_UNDEFINED;
		int index = -1;
		if (label != null)
		{
			int shown = 0;
			for (int i = 0; i < label.length(); i++, shown++)
			{
				char c = label.charAt(i);
				if (c != MARK || i + 1 >= label.length())
					continue;
				c = label.charAt(++i);
				if (c != MARK)
				{
					key = KeyEvent.getExtendedKeyCodeForChar(c);
					index = shown;
					break;
				}
			}
		}
		button.setMnemonic(key);
		if (index >= 0)
			button.setDisplayedMnemonicIndex(index);
	}

	/**
	 * Set the button's text and mnemonic from a label.
	 *
	 * @param button the button
	 * @param label the label, may be null
	 */
	public static void setTextAndMnemonic(AbstractButton button, String label)
	{
		button.setText(getText(label));
		setMnemonic(button, label);
	}
}
