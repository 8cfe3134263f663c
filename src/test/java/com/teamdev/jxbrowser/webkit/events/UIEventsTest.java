/*
 * Checks how UIEvents handles calls from Cocoa. An alert's NSString reaches showAlert as Java
 * text. A window frame is flipped to AWT's top-left origin before it reaches updateWebViewSize.
 * Dialog answers are read from getLastDialogResult. The anonymous subclass records each call in
 * order.
 */
package com.teamdev.jxbrowser.webkit.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.DialogAction;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Cocoa web view delegate: strings from Cocoa, the flipped window frame, dialog results.
 */
class UIEventsTest
{
	@Test
	void delegateCalls() throws Exception
	{
		List<Object> got = new CopyOnWriteArrayList<Object>();
		UIEvents events = new UIEvents()
		{
			@Override
			public void showAlert(String message)
			{
				got.add(message);
			}

			@Override
			public void updateWebViewSize(Rectangle bounds, boolean minimized)
			{
				got.add(bounds);
				got.add(minimized);
			}

			@Override
			public DialogResult getLastDialogResult()
			{
				return new DialogResult(DialogAction.CANCEL, null);
			}
		};
		events.alertMessage(0, new NSString("Hello").getValue(), 0);
		// Frame at y 100 with height 200, plus 5 and 7: on a 900-pixel-high screen the expected
		// top is 900 - 100 - 200 = 600, and the size becomes 305 by 207.
		events.setFrame(0, 10, 100, 300, 200, 5, 7);
		// The size update runs on the Swing event thread; waiting for an empty task there makes
		// sure it ran before the check.
		SwingUtilities.invokeAndWait(() ->
		{
		});
		int screen = Toolkit.getDefaultToolkit().getScreenSize().height;
		assertEquals(Arrays.asList("Hello", new Rectangle(10, screen - 100 - 200, 305, 207), false), got);
		// A CANCEL result reads as false.
		assertFalse(events.didConfirmationClose());
		// A CANCEL result with no text still yields a valid empty NSString, not a null pointer.
		assertEquals("", new NSString(new Pointer.Void(events.didInputClose())).UTF8String().getValue());
	}
}
