/*
 * Shows two EasyDialogs while a DialogDriver answers them in order: its first step records the
 * shown dialog's owner and presses OK, and its second step presses Cancel. The parent remapping is
 * static state on CDialog, so it is cleared before the second dialog and again in finally, keeping
 * it from leaking into other tests.
 */
package com.dormelio.gui.component;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.gui.DialogDriver;
import com.dormelio.gui.swing.CDialog;

import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * An EasyDialog owned by a remapped frame is shown as a clone under the other frame, gets its
 * content back when closed, and tells a cancel from an OK.
 */
@Timeout(value = 30, unit = TimeUnit.SECONDS)
class EasyDialogTest
{
	/**
	 * Each dialog gets OK as its action button and Cancel as its cancel button, the button texts
	 * the driver presses.
	 */
	private static EasyDialog make(JFrame owner)
	{
		EasyDialog dlg = new EasyDialog(owner, "Question");
		dlg.setContent(new JLabel("Go on?"));
		dlg.addActionButton(dlg.makeButton(EasyDialog.OK), true);
		dlg.addCancelButton(dlg.makeButton(EasyDialog.CANCEL));
		return dlg;
	}

	@Test
	void remappedDialogShowsUnderOtherFrameAndReportsCancel() throws Exception
	{
		JFrame from = new JFrame("from");
		JFrame to = new JFrame("to");
		Window[] shownOwner = new Window[1];
		try (DialogDriver driver = new DialogDriver(d ->
		{
			shownOwner[0] = d.getOwner();
			DialogDriver.press(d, "OK");
		}, d -> DialogDriver.press(d, "Cancel")))
		{
			CDialog.setParentRemapping(from, to);
			EasyDialog dlg = make(from);
			Container content = dlg.getContentPane();
			dlg.setVisible(true);
			assertSame(to, shownOwner[0]);
			assertFalse(dlg.wasCanceled());
			// The content pane is captured before showing and then polled for up to 5 seconds,
			// because it is given back only some time after the dialog closes.
			long end = System.currentTimeMillis() + 5000;
			while (dlg.getContentPane() != content && System.currentTimeMillis() < end)
				Thread.sleep(20);
			assertSame(content, dlg.getContentPane());

			CDialog.setParentRemapping(null, null);
			EasyDialog other = make(from);
			other.setVisible(true);
			assertTrue(other.wasCanceled());
		}
		finally
		{
			CDialog.setParentRemapping(null, null);
			from.dispose();
			to.dispose();
		}
	}
}
