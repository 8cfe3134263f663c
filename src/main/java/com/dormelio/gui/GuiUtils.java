package com.dormelio.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

/**
 * Helpers for key names and windows.
 */
public class GuiUtils
{
	/**
	 * No instances.
	 */
	private GuiUtils()
	{
	}

	/**
	 * Readable text of a key with its modifiers, e.g. "Ctrl+Shift+F5".
	 *
	 * @param keyCode the AWT key code; 0 gives the modifiers alone
	 * @param mods the modifier mask ({@code InputEvent.*_MASK} bits)
	 * @return the text, never null
	 */
	@SuppressWarnings("deprecation")
	public static String getKeystrokeText(int keyCode, int mods)
	{
		String modText = KeyEvent.getKeyModifiersText(mods);
		if (keyCode == KeyEvent.VK_UNDEFINED)
			return modText;
		String keyText = getKeyName(keyCode);
		return modText.isEmpty() ? keyText : modText + "+" + keyText;
	}

	/**
	 * Readable name of a key.
	 *
	 * @param keyCode the AWT key code
	 * @return the name, never null
	 */
	public static String getKeyName(int keyCode)
	{
		return KeyEvent.getKeyText(keyCode);
	}

	/**
	 * The frame that holds a component.
	 *
	 * @param comp the component, or a frame itself
	 * @return the frame, or null when the component is in none
	 */
	public static Frame getFrame(Component comp)
	{
		if (comp instanceof Frame)
			return (Frame) comp;
		return comp == null ? null : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, comp);
	}
}
