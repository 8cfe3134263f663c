/*
 * Gathers client ID and status pairs and writes them after the base header; on reading, each
 * status is stored as the current status of that client's participant data. A rendering method
 * reads the same layout for logging only. Reading order must match writing order, as entries are
 * untagged.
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
 * Carries the status of clients to the chairs: "_TriggerTransfer", a count, then (short client ID,
 * int status) each. The receiver takes the statuses into its participant data.
 */
public class TriggerTransfer extends AbstractCommContainer
{
	/**
	 * Each entry is a pair {clientId as Short, status as Integer}; the writer casts by position.
	 */
	private final List<Object[]> triggers = new ArrayList<>();

	/**
	 * An empty message.
	 */
	public TriggerTransfer(WhiteboardContext context)
	{
		super(context, "_TriggerTransfer");
	}

	/** Adds the status of a client. */
	public void addTrigger(Short clientId, int status)
	{
		triggers.add(new Object[] {clientId, Integer.valueOf(status)});
	}

	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		ostr.writeShort(triggers.size());
		for (Object[] trigger : triggers)
		{
			ostr.writeShort(((Short) trigger[0]).shortValue());
			ostr.writeInt(((Integer) trigger[1]).intValue());
		}
	}

	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		super.streamToObject(istr);
		int count = WBUtils.readShort(istr, "TriggerTransfer reads count");
		for (int i = 0; i < count; i++)
		{
			Short clientId = ShortList.get(WBUtils.readShort(istr, "TriggerTransfer reads client"));
			int status = WBUtils.readInt(istr, "TriggerTransfer reads status");
			// Statuses of clients without participant data are still read in full and then
			// dropped, which keeps the stream aligned for the next entry.
			ParticipantData data = context.getDataExporter().getParticipantData(clientId);
			if (data != null)
			{
				// Only the current status is changed; the sent status and the indicator state are
				// left as they were.
				data.setCurrentStatus(status);
			}
		}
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
				buf.append("\n  client ").append(WBUtils.readShort(istr, "client"));
				buf.append(" status ").append(WBUtils.readInt(istr, "status"));
			}
		}
		catch (IOException ex)
		{
			// If the stream ends early, the partial text is kept and the error message appended
			// instead of throwing.
			buf.append(" IOException: ").append(ex.getMessage());
		}
		return buf.toString();
	}
}
