package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.comm.AbstractCommContainer;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.util.ShortList;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;

public class AcknowledgeBlock extends AbstractCommContainer
{
	/**
	 * Stays 0 unless the two-argument constructor is used; only objectToStream reads it.
	 */
	short blockNumber = 0;

	public AcknowledgeBlock(WhiteboardContext context)
	{
		super(context, "_AckBlock");
	}

	public AcknowledgeBlock(WhiteboardContext context, short blockNumber)
	{
		this(context);
		this.blockNumber = blockNumber;
	}

	/**
	 * An acknowledgement of the receipt of a negotiated block of directives has been received.
	 * If participant data and a codec exist for the acknowledging client, the block number is
	 * passed to the codec's acknowledge method; otherwise the acknowledgement is ignored.
	 *
	 * @param istr
	 * @return always null
	 * @throws Exception
	 */
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		try
		{
			super.streamToObject(istr);
			short blockNumber = WBUtils.readShort(istr, "AckBlock reads blockNumber");
			// The clientId field is read even on the server, where it is replaced, so the stream
			// is consumed in the order it was written.
			Short clientId = ShortList.get(WBUtils.readShort(istr, "AckBlock reads target clientId"));
			/*
			 * On the server, the acknowledgement applies to the client that sent it.
			 */
			if (!context.isClient())
			{
				clientId = istr.getOriginatorId();
			}
			// Without participant data or a codec for that client, the acknowledgement is dropped
			// silently.
			ParticipantData data = context.getDataExporter().getParticipantData(clientId);
			if (data != null)
			{
				DataCodec codec = data.getDataCodec();
				if (codec != null)
				{
					codec.acknowledgeBlock(blockNumber);
				}
			}
		}
		catch (IOException ioe)
		{
			// Only IOException is caught here; other exceptions reach the caller.
			LogSupport.exception(this, "streamToObject", ioe, true);
		}
		return null;
	}

	/**
	 * Write an AbstractCommContainer descendant followed by a block number and clientId
	 * to an output stream.
	 *
	 * @param ostr
	 * @throws java.lang.Exception
	 */
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		ostr.writeShort(blockNumber);
		// The sender always writes its own ID, not a stored field.
		ostr.writeShort(context.getIDProcessor().getMyId().shortValue());
	}

	public String streamToString(WBInputStream istr)
	{
		StringBuffer buf = new StringBuffer(super.streamToString(istr));
		try
		{
			short blockNumber = WBUtils.readShort(istr, "AckBlock reads blockNumber");
			short clientId = WBUtils.readShort(istr, "AckBlock reads clientId");
			buf.append("Acknowledge Negotiated Block: " + blockNumber + " from clientId: " + clientId + "\n");
		}
		catch (IOException ioe)
		{
			LogSupport.exception(this, "streamToString", ioe, true);
			buf.append("\n  Exception: " + ioe.getMessage());
		}
		return buf.toString();
	}
}
