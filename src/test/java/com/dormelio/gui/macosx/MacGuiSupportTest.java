package com.dormelio.gui.macosx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

/**
 * G3 (the part that runs off macOS): Java keys and modifiers map to Carbon codes, and keys or
 * modifiers without a Carbon form give -1, so no hot key is registered for them.
 */
class MacGuiSupportTest
{
	@Test
	@SuppressWarnings("deprecation")
	void javaKeysAndModifiersMapToCarbon()
	{
		assertEquals(0x00, MacGuiSupport.translateKeyCode(KeyEvent.VK_A));
		assertEquals(0x60, MacGuiSupport.translateKeyCode(KeyEvent.VK_F5));
		assertEquals(-1, MacGuiSupport.translateKeyCode(KeyEvent.VK_WINDOWS));
		assertEquals(0x100 | 0x200, MacGuiSupport.translateModifier(InputEvent.META_MASK | InputEvent.SHIFT_DOWN_MASK));
		assertEquals(0, MacGuiSupport.translateModifier(0));
		assertEquals(-1, MacGuiSupport.translateModifier(InputEvent.ALT_GRAPH_MASK));
	}
}
