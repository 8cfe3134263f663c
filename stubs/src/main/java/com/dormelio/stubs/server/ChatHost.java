/*
 * Stand-in for the conference server's chat service (part of the server, a host that is not part
 * of this project): when a client's chat channel opens, it sends the client the WELCOME message
 * with the server's time, from which the client stamps the messages it receives.
 */
package com.dormelio.stubs.server;

import com.dormelio.groupware.chat.ChatProtocol;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.Connection;
import com.dormelio.jinx.DefaultProtocolResponder;
import com.dormelio.jinx.ProtocolResponder;

import java.beans.PropertyChangeEvent;
import java.io.IOException;

/**
 * The chat protocol with the server's responder; host it with {@link ConferenceServer#host}.
 */
public class ChatHost extends ChatProtocol
{
	/** The command that carries the server's time */
	static final byte WELCOME = 2;

	private final Responder responder = new Responder();

	@Override
	public ProtocolResponder getResponder()
	{
		return responder;
	}

	private final class Responder extends DefaultProtocolResponder
	{
		Responder()
		{
			super(ChatHost.this);
		}

		/**
		 * Joins the channel and watches for clients whose chat channel has opened.
		 */
		@Override
		public void join(Connection newConnection, String channel)
		{
			super.join(newConnection, channel);
			newConnection.getClientList().addClientPropertyChangeListener("directMessagingChatActive", this::opened);
		}

		/** Sends the WELCOME to a client whose chat channel has just opened. */
		private void opened(PropertyChangeEvent e)
		{
			if (!Boolean.TRUE.equals(e.getNewValue()))
			{
				return;
			}
			ChannelDataEvent welcome = ChannelDataEvent.getInstance(this, ((ClientInfo) e.getSource()).getAddress(), WELCOME);
			try
			{
				welcome.write().writeLong(System.currentTimeMillis());
			}
			catch (IOException ex)
			{
				throw new IllegalStateException(ex);
			}
			getChannel("directMessaging").onChannelData(welcome, (byte) 0);
		}
	}
}
