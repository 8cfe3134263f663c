package com.dormelio.groupware.transfer.module;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dormelio.groupware.transfer.TransferProtocol;
import com.dormelio.gui.DialogDriver;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.JinxChannelException;

import java.net.URL;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Slips of the transfer module's first-commit classes (run under Xvfb).
 */
@Timeout(30)
class TransferSlipsTest
{
	/**
	 * Transfer data that arrives while the channel is being acquired, before the library
	 * exists, and after dispose, is skipped like the channel's state changes.
	 */
	@Test
	void dataBeforeAndAfterTheLibraryIsSkipped()
	{
		ChannelDataListener[] listener = new ChannelDataListener[1];
		Client client = new Client()
		{
			@Override
			public Channel acquireChannel(String name, byte priority, ChannelListener cl, ChannelDataListener dl)
				throws JinxChannelException
			{
				Channel c = super.acquireChannel(name, priority, cl, dl);
				listener[0] = dl;
				deliver(dl, TransferProtocol.OFFER);
				deliver(dl, TransferProtocol.DATA);
				return c;
			}
		};
		TransferClient transfer = assertDoesNotThrow(() -> new TransferClient(client, null, "slip", new TransferProtocol()));
		transfer.dispose();
		assertDoesNotThrow(() -> deliver(listener[0], TransferProtocol.DATA));
	}

	private static void deliver(ChannelDataListener dl, byte command)
	{
		ChannelDataEvent e = ChannelDataEvent.getInstance(dl, (short) 0, command);
		try
		{
			dl.onChannelData(e);
		}
		finally
		{
			e.dispose();
		}
	}

	/**
	 * A URL set before the dialog is shown is in its field, whole.
	 */
	@Test
	void selectedURLIsShownWhole() throws Exception
	{
		String[] shown = new String[1];
		LoadDialog[] dialog = new LoadDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new LoadDialog(null));
		dialog[0].setSelectedURL(new URL("http://localhost/docs/notes.txt#part"));
		try (DialogDriver driver = new DialogDriver(d ->
		{
			shown[0] = DialogDriver.find(d, JTextField.class).getText();
			DialogDriver.press(d, "Cancel");
		}))
		{
			SwingUtilities.invokeAndWait(dialog[0]::showDialog);
		}
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
		assertEquals("http://localhost/docs/notes.txt#part", shown[0]);
	}
}
