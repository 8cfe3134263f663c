package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.util.ShortList;
import com.dormelio.util.log.LogSupport;

import java.io.ByteArrayOutputStream;

/**
 * Joins a whiteboard context to its conference channel. Each message is a directive (the channel
 * command) with at most one whiteboard object: 2 a participant's channel is up, 3 the server asks
 * a client to synchronise, 4 a client is synchronised, 5 an object for given clients, 6 a client's
 * synchronisation for the server. The server answers 2 with 3; a client answers 3 with its
 * synchronisation. Objects received are made through the template registry, which applies them.
 */
public class WhiteboardDataProcessor
{
	/** Destination: everybody else on the channel. */
	static final short EVERYBODY = -2;

	private final WhiteboardContext context;

	private volatile Channel channel;

	private volatile short serverAddress = EVERYBODY;

	/**
	 * @param context the context
	 */
	public WhiteboardDataProcessor(WhiteboardContext context)
	{
		this.context = context;
	}

	/** Sets the channel, or null when it went down. */
	public void setChannel(Channel channel)
	{
		this.channel = channel;
	}

	/** @return true if the channel is up */
	public boolean areChannelsUp()
	{
		Channel c = channel;
		return c != null && c.isUp();
	}

	/**
	 * @return the address of a participant; the server's is learned from its messages
	 */
	public short addressOf(Short clientId)
	{
		if (ClientIdentification.SERVER_ID.equals(clientId))
		{
			return serverAddress;
		}
		return context.getIDProcessor().getClientAddress(clientId).shortValue();
	}

	/**
	 * Takes a message of the channel.
	 */
	public void onChannelData(ChannelDataEvent e)
	{
		short source = e.getSourceAddress();
		switch (e.getCommand())
		{
			case 2:
				if (!context.isClient())
				{
					sendDirective((byte) 3, null, source);
				}
				return;
			case 3:
				if (context.isClient())
				{
					serverAddress = source;
					ClientSendsScreenSynch synch = new ClientSendsScreenSynch(context);
					synch.setOnline(context.getIDProcessor().getMyId(), context.getConferenceUID(),
						context.getClientList().getMyDisplayName());
					sendDirective((byte) 6, synch);
				}
				return;
			case 4:
				return;
			default:
				receive(e, source);
		}
	}

	private void receive(ChannelDataEvent e, short source)
	{
		WBInputStream istr = new WBInputStream(context, e.read(), e,
			context.getIDProcessor().getClientId(ShortList.get(source)));
		context.getDataExporter().setIncoming(true);
		try
		{
			if (istr.available() > 0)
			{
				if (context.getTemplateRegistry().templateLocator(istr) instanceof ServerSendsScreenSynch)
				{
					serverAddress = source;
				}
				context.getTemplateRegistry().templateFactory(istr);
			}
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "onChannelData", ex, true);
		}
		finally
		{
			context.getDataExporter().setIncoming(false);
		}
	}

	/**
	 * Sends a directive without an object.
	 */
	public void sendDirective(byte directive)
	{
		sendDirective(directive, null);
	}

	/**
	 * Sends a directive: 6 and 4 go to the server, others to everybody else.
	 */
	public void sendDirective(byte directive, RegisteredTemplate template)
	{
		sendDirective(directive, template, (directive == 6 || directive == 4) ? serverAddress : EVERYBODY);
	}

	/**
	 * Sends a directive to one address.
	 */
	public void sendDirective(byte directive, RegisteredTemplate template, short target)
	{
		Channel c = channel;
		if (c == null)
		{
			return;
		}
		try
		{
			byte[] bytes = new byte[0];
			if (template != null)
			{
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				WBOutputStream ostr = new WBOutputStream(buffer);
				template.objectToStream(ostr);
				ostr.flush();
				bytes = buffer.toByteArray();
			}
			c.onChannelData(ChannelDataEvent.getInstance(this, target, directive, bytes), (byte) 0);
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "sendDirective", ex, true);
		}
	}

	/**
	 * Sends a directive to each of some addresses.
	 */
	public void sendDirective(byte directive, RegisteredTemplate template, short[] targets)
	{
		for (short target : targets)
		{
			sendDirective(directive, template, target);
		}
	}
}
