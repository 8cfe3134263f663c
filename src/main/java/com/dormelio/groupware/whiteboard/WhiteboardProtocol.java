package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.responder.WhiteboardResponder;
import com.dormelio.jinx.JinxProtocolAdapter;
import com.dormelio.jinx.ProtocolResponder;
import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * The whiteboard protocol: one channel, whose commands are the directives of the whiteboard data
 * processor. It hands out the recorder responder.
 */
public class WhiteboardProtocol extends JinxProtocolAdapter
{
	/** The channel name. */
	public static final String CHANNEL = "whiteboard";

	/** The channel priority. */
	public static final byte PRIORITY = 1;

	private Provider<WhiteboardResponder> provider;

	/**
	 * Defines the channel.
	 */
	public WhiteboardProtocol()
	{
		defineChannel(CHANNEL, PRIORITY);
	}

	/** Takes the maker of responders; set by injection. */
	@Inject
	protected void initResponder(Provider<WhiteboardResponder> responder)
	{
		provider = responder;
	}

	@Override
	public ProtocolResponder getResponder()
	{
		return provider.get();
	}

	/**
	 * @return the bytes as rows of 16 hex values, "null" for null
	 */
	public static String arrayToString(byte[] bytes)
	{
		if (bytes == null)
		{
			return "null";
		}
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < bytes.length; i++)
		{
			buf.append(String.format("%02x", bytes[i] & 0xff));
			buf.append(((i % 16) == 15) ? '\n' : ' ');
		}
		return buf.toString();
	}
}
