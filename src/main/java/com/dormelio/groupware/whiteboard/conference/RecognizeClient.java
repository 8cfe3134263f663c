/*
 * Collects bindings of client address to client ID and name and writes them after the base header,
 * and reads such a message to register each bound client through the ID processor. A rendering
 * method walks the same layout for logging without registering anything. Reading must follow the
 * exact order writing uses, since the fields carry no tags.
 */
package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.comm.AbstractCommContainer;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.util.ShortList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells clients the address, ID and name of clients: "_RecognizeClient", a count, then (short
 * address, short ID, UTF name) each. The receiver registers them.
 */
public class RecognizeClient extends AbstractCommContainer
{
	/**
	 * Each entry is a three-element array {address, id, name}; the writer casts by position, so
	 * the first two must be Short and the third a String or null.
	 */
	private final List<Object[]> bindings = new ArrayList<>();

	/**
	 * An empty message.
	 */
	public RecognizeClient(WhiteboardContext context)
	{
		super(context, "_RecognizeClient");
	}

	/** Adds a client to the message. */
	public void bindID(Short address, Short id, String name)
	{
		bindings.add(new Object[] {address, id, name});
	}

	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		ostr.writeShort(bindings.size());
		for (Object[] binding : bindings)
		{
			ostr.writeShort(((Short) binding[0]).shortValue());
			ostr.writeShort(((Short) binding[1]).shortValue());
			// A null name goes out as an empty string, so the receiver gets "" rather than null.
			ostr.writeUTF((binding[2] == null) ? "" : (String) binding[2]);
		}
	}

	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		super.streamToObject(istr);
		int count = WBUtils.readShort(istr, "RecognizeClient reads count");
		for (int i = 0; i < count; i++)
		{
			Short address = ShortList.get(WBUtils.readShort(istr, "RecognizeClient reads address"));
			Short id = ShortList.get(WBUtils.readShort(istr, "RecognizeClient reads id"));
			String name = WBUtils.readUTF(istr, "RecognizeClient reads name");
			// The entry for the receiver's own address is skipped, so a client never registers
			// itself from a broadcast that includes it.
			if (!address.equals(ShortList.get(context.getClientList().getMyAddress())))
			{
				context.getIDProcessor().addClient(address, id, name);
			}
		}
		// All the work happens while reading; no object results from this message.
		return null;
	}

	@Override
	public String streamToString(WBInputStream istr)
	{
		StringBuilder buf = new StringBuilder(super.streamToString(istr));
		try
		{
			int count = WBUtils.readShort(istr, "count");
			for (int i = 0; i < count; i++)
			{
				buf.append("\n  address ").append(WBUtils.readShort(istr, "address"));
				buf.append(" is ").append(WBUtils.readShort(istr, "id"));
				buf.append(" '").append(WBUtils.readUTF(istr, "name")).append('\'');
			}
		}
		catch (IOException ex)
		{
			// On truncated input, the text built so far is kept and the error message appended, so
			// the description never throws.
			buf.append(" IOException: ").append(ex.getMessage());
		}
		return buf.toString();
	}
}
