/*
 * Stand-in for the conference server's telephony bridge (a host that dials telephones and SIP
 * addresses). It answers the telephony module on the "telephony" channel as a plain bridge: it
 * "dials" the configured session telephone or SIP address and reports the teleconference
 * connected, and hangs up on request. While connected, it takes the session audio from the audio
 * channel into the receive queue; its telephone line is a loopback, so what it takes comes back
 * through the transmit queue as the telephone side, sent to the session on the audio channel.
 */
package com.dormelio.stubs.server;

import com.dormelio.groupware.audio.module.AudioModule;
import com.dormelio.groupware.audio.telephony.BridgeDebug;
import com.dormelio.groupware.audio.telephony.ReceiveQueue;
import com.dormelio.groupware.audio.telephony.TransmitQueue;
import com.dormelio.groupware.telephony.module.TelephonyModule;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.DefaultProtocolResponder;
import com.dormelio.jinx.JinxProtocolAdapter;
import com.dormelio.jinx.JinxWire;
import com.dormelio.jinx.ProtocolResponder;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.util.TooManyListenersException;

/**
 * The telephony bridge protocol and its responder; host it with
 * {@link ConferenceServer#host}.
 */
public class TelephonyBridge extends JinxProtocolAdapter
{
	private final Responder responder = new Responder();

	/**
	 * Defines the telephony and audio channels and the availability property.
	 */
	public TelephonyBridge()
	{
		defineChannel(TelephonyModule.CHANNEL, (byte) 2);
		defineChannel(AudioModule.CHANNEL, (byte) 2);
		defineProperty(TelephonyModule.AVAILABLE, JinxWire.SCOPE_SESSION, Boolean.TRUE);
	}

	@Override
	public ProtocolResponder getResponder()
	{
		return responder;
	}

	/**
	 * Hangs up from the telephone side, telling the client that connected.
	 */
	public void hangUp(String reason)
	{
		responder.hangUp(reason);
	}

	private final class Responder extends DefaultProtocolResponder
	{
		private ReceiveQueue receive;
		private TransmitQueue transmit;
		private short caller;

		Responder()
		{
			super(TelephonyBridge.this);
			setChannelDataListener(this::onData);
		}

		private ClientList clients()
		{
			return connection.getClientList();
		}

		private synchronized void onData(ChannelDataEvent e)
		{
			if (e.getSource() == getChannel(AudioModule.CHANNEL))
			{
				if (receive != null)
				{
					receive.queueEvent(e);
				}
				return;
			}
			switch (e.getCommand())
			{
				case TelephonyModule.CONNECT:
					String dial = clients().getProperty(TelephonyModule.CONFIGURATION[4], "");
					if (dial.isEmpty())
					{
						dial = clients().getProperty(TelephonyModule.CONFIGURATION[5], "");
					}
					if (dial.isEmpty())
					{
						send(e.getSourceAddress(), TelephonyModule.FAILED, "No session telephone", "");
						break;
					}
					caller = e.getSourceAddress();
					openLine();
					clients().setProperty(TelephonyModule.CONNECTED, Boolean.TRUE);
					break;
				case TelephonyModule.DISCONNECT:
					closeLine();
					break;
				case TelephonyModule.ANNOUNCE:
					if (BridgeDebug.ANNOUNCE.show())
					{
						LogSupport.message(this, "onData", "Announcing the session on the telephone line");
					}
					break;
				default:
					break;
			}
		}

		private void openLine()
		{
			if (receive != null)
			{
				return;
			}
			receive = new ReceiveQueue();
			transmit = new TransmitQueue();
			try
			{
				receive.addReceiveListener(this::toLine);
				transmit.addTransmitListener(this::fromLine);
			}
			catch (TooManyListenersException ex)
			{
				throw new IllegalStateException(ex);
			}
		}

		private synchronized void closeLine()
		{
			if (receive != null)
			{
				receive.abort(false);
				transmit.abort(false);
				receive = null;
				transmit = null;
			}
			clients().setProperty(TelephonyModule.CONNECTED, Boolean.FALSE);
		}

		synchronized void hangUp(String reason)
		{
			closeLine();
			send(caller, TelephonyModule.REMOTE_DISCONNECT, reason);
		}

		/** Session audio to the telephone line, which loops it back. */
		private void toLine(ChannelDataEvent e)
		{
			try
			{
				TransmitQueue t = transmit;
				if (t != null)
				{
					t.queueSamples(AudioModule.samples(e));
				}
			}
			catch (IOException ex)
			{
				LogSupport.exception(this, "toLine", ex, true);
			}
		}

		/** Telephone audio to the session. */
		private void fromLine(short[] samples)
		{
			getChannel(AudioModule.CHANNEL).onChannelData(AudioModule.frame(this, (short) 0, samples), (byte) 1);
		}

		private void send(short to, byte command, String... texts)
		{
			ChannelDataEvent e = ChannelDataEvent.getInstance(this, to, command);
			try
			{
				for (String t : texts)
				{
					e.write().writeUTF(t);
				}
			}
			catch (IOException ex)
			{
				throw new IllegalStateException(ex);
			}
			channel().onChannelData(e, (byte) 0);
		}

		private Channel channel()
		{
			return getChannel(TelephonyModule.CHANNEL);
		}
	}
}
