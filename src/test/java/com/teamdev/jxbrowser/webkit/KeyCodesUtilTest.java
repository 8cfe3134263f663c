/*
 * Checks the script-to-AWT key code table, and that a disposed browser engine rejects every call.
 * Codes missing from the table give -1, and one code maps only on macOS.
 */
package com.teamdev.jxbrowser.webkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jniwrapper.PlatformContext;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

/**
 * Script key codes to AWT key codes, and the engine of a disposed browser.
 */
class KeyCodesUtilTest
{
	@Test
	void keyCodes()
	{
		assertEquals(KeyEvent.VK_OPEN_BRACKET, KeyCodesUtil.getAwtKeyCode(219));
		// Script code 107 maps to VK_EQUALS.
		assertEquals(KeyEvent.VK_EQUALS, KeyCodesUtil.getAwtKeyCode(107));
		assertEquals(-1, KeyCodesUtil.getAwtKeyCode(65));
		assertEquals(PlatformContext.isMacOS() ? KeyEvent.VK_WINDOWS : -1, KeyCodesUtil.getAwtKeyCode(524));
	}

	@Test
	void disposedEngineRefusesAll()
	{
		DeadEngine engine = new DeadEngine();
		assertEquals("Browser is already disposed",
				assertThrows(IllegalStateException.class, () -> engine.navigate("http://localhost/")).getMessage());
		// Even isDisposed throws, so a disposed engine cannot be queried at all.
		assertThrows(IllegalStateException.class, engine::isDisposed);
	}
}
