package com.dormelio.gui.component;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dormelio.gui.DialogDriver;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The hot-key prompt takes the key pressed in its key configuration panel; Cancel keeps the
 * current key.
 */
@Timeout(value = 30, unit = TimeUnit.SECONDS)
class HotKeyPaneTest
{
	@Test
	void promptReturnsPressedKeyOrCurrentOnCancel() throws Exception
	{
		KeyStroke current = KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.ALT_DOWN_MASK);
		try (DialogDriver driver = new DialogDriver(d ->
		{
			JTextField keyField = DialogDriver.find(d, JTextField.class);
			keyField.dispatchEvent(new KeyEvent(keyField, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
					InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED));
			// the panel applies the key later on the event thread; OK is queued after that
			SwingUtilities.invokeLater(() -> DialogDriver.press(d, "OK"));
		}, d -> DialogDriver.press(d, "Cancel")))
		{
			assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_DOWN_MASK),
					HotKeyPane.getHotKey(null, "Hot key", current));
			assertEquals(current, HotKeyPane.getHotKey(null, "Hot key", current));
		}
	}
}
