package com.dormelio.gui.macosx;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * Translates Java key codes and modifier masks into the Carbon virtual key codes and modifier
 * bits of Mac OS X (HIToolbox kVK_* and cmdKey/shiftKey/optionKey/controlKey).
 */
public class MacGuiSupport
{
	/** Java key code to Carbon virtual key code. */
	private static final Map<Integer, Integer> KEYS = new HashMap<Integer, Integer>();

	/** Carbon modifier bits. */
	private static final int CMD_KEY = 0x100, SHIFT_KEY = 0x200, OPTION_KEY = 0x800, CONTROL_KEY = 0x1000;

	static
	{
		// Letters and digits of the ANSI layout, in Java code order.
		int[] letters = { 0x00, 0x0B, 0x08, 0x02, 0x0E, 0x03, 0x05, 0x04, 0x22, 0x26, 0x28, 0x25, 0x2E, 0x2D, 0x1F,
				0x23, 0x0C, 0x0F, 0x01, 0x11, 0x20, 0x09, 0x0D, 0x07, 0x10, 0x06 };
		for (int i = 0; i < letters.length; i++)
			KEYS.put(KeyEvent.VK_A + i, letters[i]);
		int[] digits = { 0x1D, 0x12, 0x13, 0x14, 0x15, 0x17, 0x16, 0x1A, 0x1C, 0x19 };
		int[] pad = { 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5B, 0x5C };
		for (int i = 0; i < 10; i++)
		{
			KEYS.put(KeyEvent.VK_0 + i, digits[i]);
			KEYS.put(KeyEvent.VK_NUMPAD0 + i, pad[i]);
		}
		int[] fkeys = { 0x7A, 0x78, 0x63, 0x76, 0x60, 0x61, 0x62, 0x64, 0x65, 0x6D, 0x67, 0x6F, 0x69, 0x6B, 0x71,
				0x6A, 0x40, 0x4F, 0x50, 0x5A };
		for (int i = 0; i < fkeys.length; i++)
			KEYS.put(i < 12 ? KeyEvent.VK_F1 + i : KeyEvent.VK_F13 + i - 12, fkeys[i]);
		int[][] others = { { KeyEvent.VK_EQUALS, 0x18 }, { KeyEvent.VK_MINUS, 0x1B },
				{ KeyEvent.VK_CLOSE_BRACKET, 0x1E }, { KeyEvent.VK_OPEN_BRACKET, 0x21 }, { KeyEvent.VK_ENTER, 0x24 },
				{ KeyEvent.VK_QUOTE, 0x27 }, { KeyEvent.VK_SEMICOLON, 0x29 }, { KeyEvent.VK_BACK_SLASH, 0x2A },
				{ KeyEvent.VK_COMMA, 0x2B }, { KeyEvent.VK_SLASH, 0x2C }, { KeyEvent.VK_PERIOD, 0x2F },
				{ KeyEvent.VK_TAB, 0x30 }, { KeyEvent.VK_SPACE, 0x31 }, { KeyEvent.VK_BACK_QUOTE, 0x32 },
				{ KeyEvent.VK_BACK_SPACE, 0x33 }, { KeyEvent.VK_ESCAPE, 0x35 }, { KeyEvent.VK_DECIMAL, 0x41 },
				{ KeyEvent.VK_MULTIPLY, 0x43 }, { KeyEvent.VK_ADD, 0x45 }, { KeyEvent.VK_CLEAR, 0x47 },
				{ KeyEvent.VK_DIVIDE, 0x4B }, { KeyEvent.VK_SUBTRACT, 0x4E }, { KeyEvent.VK_HELP, 0x72 },
				{ KeyEvent.VK_HOME, 0x73 }, { KeyEvent.VK_PAGE_UP, 0x74 }, { KeyEvent.VK_DELETE, 0x75 },
				{ KeyEvent.VK_END, 0x77 }, { KeyEvent.VK_PAGE_DOWN, 0x79 }, { KeyEvent.VK_LEFT, 0x7B },
				{ KeyEvent.VK_RIGHT, 0x7C }, { KeyEvent.VK_DOWN, 0x7D }, { KeyEvent.VK_UP, 0x7E } };
		for (int[] o : others)
			KEYS.put(o[0], o[1]);
	}

	/**
	 * No instances.
	 */
	private MacGuiSupport()
	{
	}

	/**
	 * @param javaKeyCode a {@link KeyEvent} VK_ code
	 * @return the Carbon virtual key code, or -1 when the key has none
	 */
	public static int translateKeyCode(int javaKeyCode)
	{
		Integer code = KEYS.get(javaKeyCode);
		return code == null ? -1 : code.intValue();
	}

	/**
	 * @param javaMods a Java modifier mask, old ({@code SHIFT_MASK}) or extended
	 *            ({@code SHIFT_DOWN_MASK}) bits; Meta is the Command key
	 * @return the Carbon modifier bits, or -1 when the mask holds another bit
	 */
	@SuppressWarnings("deprecation")
	public static int translateModifier(int javaMods)
	{
		int[][] map = { { InputEvent.META_MASK | InputEvent.META_DOWN_MASK, CMD_KEY },
				{ InputEvent.SHIFT_MASK | InputEvent.SHIFT_DOWN_MASK, SHIFT_KEY },
				{ InputEvent.ALT_MASK | InputEvent.ALT_DOWN_MASK, OPTION_KEY },
				{ InputEvent.CTRL_MASK | InputEvent.CTRL_DOWN_MASK, CONTROL_KEY } };
		int carbon = 0;
		for (int[] m : map)
		{
			if ((javaMods & m[0]) != 0)
			{
				carbon |= m[1];
				javaMods &= ~m[0];
			}
		}
		return javaMods == 0 ? carbon : -1;
	}
}
