package com.dormelio.groupware.transfer.module;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.dormelio.groupware.transfer.TransferProtocol;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.JinxChannelException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Transfer data that reaches the transfer client before its library exists or after dispose
 * (run under Xvfb).
 */
@Timeout(30)
class TransferClientTest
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
		TransferClient transfer = assertDoesNotThrow(() -> new TransferClient(client, null, "files", new TransferProtocol()));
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
}
