/*
 * Checks that two beans, each bound to its own client but sharing one BreakoutProtocol, exchange
 * channel data and property changes through a locally started conference server. Both clients
 * connect, and the test waits for two channel state events of value 1. The sender then writes a
 * RENAME_ROOM message, and the other bean's data listener must render it with messageToString,
 * prefixed by the sender's address. A client-list property set on the first client must then reach
 * the second bean's property listener. Blocking queues carry each listener's results to the test
 * thread.
 */
package com.dormelio.groupware.module;

import com.dormelio.groupware.breakout.BreakoutProtocol;
import com.dormelio.groupware.whiteboard.module.BasicBean;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.JinxProtocol;
import com.dormelio.stubs.server.ConferenceServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * A module bean (the whiteboard module's BasicBean) on the conference server stand-in, talking
 * through its JinxTerminal on the channel and properties of its protocol (BreakoutProtocol).
 */
@Timeout(30)
class JinxTerminalTest
{
	/** A bean as a module makes one. */
	static final class Bean extends BasicBean
	{
		/**
		 * Installs a fresh JinxTerminal first, then hands over the client, the protocol and the
		 * three listeners; the sender bean passes null as its property listener.
		 */
		Bean(Client c, JinxProtocol p, ChannelListener cl, ChannelDataListener dl, PropertyChangeListener pl)
		{
			initJinxTerminal(new JinxTerminal());
			setClient(c, p, cl, dl, pl);
		}

		/**
		 * Returns null because the test never displays the bean and only exercises its terminal.
		 */
		public Component getComponent()
		{
			return null;
		}
	}

	/**
	 * Waits at most five seconds and then fails with "nothing arrived", so a lost event ends in a
	 * clear assertion rather than the 30-second class timeout.
	 */
	private static <T> T next(BlockingQueue<T> q) throws InterruptedException
	{
		T v = q.poll(5, TimeUnit.SECONDS);
		assertNotNull(v, "nothing arrived");
		return v;
	}

	@Test
	void beansTalkOnTheirProtocolsChannelAndProperties() throws Exception
	{
		// Port 0 lets the server choose a free port, which both connects read back with getPort.
		ConferenceServer server = new ConferenceServer(0);
		server.start();
		Client a = new Client();
		Client b = new Client();
		try
		{
			BreakoutProtocol protocol = new BreakoutProtocol();
			BlockingQueue<Integer> up = new LinkedBlockingQueue<Integer>();
			BlockingQueue<String> got = new LinkedBlockingQueue<String>();
			BlockingQueue<PropertyChangeEvent> props = new LinkedBlockingQueue<PropertyChangeEvent>();
			// The sender's data listener only adds "a". If the sender received its own message,
			// "a" would come before the expected string and the data check would fail.
			Bean sender = new Bean(a, protocol, e -> up.add(e.getState()), e -> got.add("a"), null);
			new Bean(b, protocol, e -> up.add(e.getState()),
					e -> got.add(e.getSourceAddress() + " " + protocol.messageToString(e.getCommand(), e.read())), props::add);
			a.connect("localhost", server.getPort(), "Ann");
			b.connect("localhost", server.getPort(), "Bob");
			assertEquals(1, next(up));
			assertEquals(1, next(up));

			ChannelDataEvent e = ChannelDataEvent.getInstance(sender, (short) -2, BreakoutProtocol.RENAME_ROOM);
			DataOutputStream out = e.write();
			out.writeShort(3);
			out.writeUTF("Blue");
			out.close();
			sender.fireChannelData(e);
			// The expected text is the sender's connection address, a space, then the rendered
			// message: the short 3 and the string "Blue" give "RenameRoom - 3 -> 'Blue'".
			assertEquals(a.getConnection().getAddress() + " RenameRoom - 3 -> 'Blue'", next(got));

			// The property is set through client a's list but is expected at bean b's listener,
			// the only bean given one.
			a.getClientList().setProperty(BreakoutProtocol.AUTO_MOBILE_PROP, Boolean.TRUE);
			assertEquals(Boolean.TRUE, next(props).getNewValue());
		}
		finally
		{
			// Runs even when an assertion fails: both clients disconnect before the server is
			// closed.
			a.disconnect();
			b.disconnect();
			server.close();
		}
	}
}
