/*
 * Acknowledges the deletion of an object by carrying its UID and revision. The receiver looks up
 * the participant data of the stream's originator and passes the UID and revision to its
 * acknowledgeDeletion.
 */
package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.comm.AbstractCommContainer;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;

public class AcknowledgeDeletion extends AbstractCommContainer
{
	private Long uid = null;
	/**
	 * Stays 0 in the single-argument instance, which is used only to decode incoming streams.
	 */
	private short revision = 0;

	public AcknowledgeDeletion(WhiteboardContext context)
	{
		super(context, "_AckDeletion");
	}

	public AcknowledgeDeletion(WhiteboardContext context, Long uid, short revision)
	{
		this(context);
		this.uid = uid;
		this.revision = revision;
	}

	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		try
		{
			super.streamToObject(istr);
			Long uid = ObjectUID.objectUIDFromStream(istr);
			short revision = WBUtils.readShort(istr, "AckDeletion reads revision");
			// No client ID is sent, unlike AcknowledgeBlock, so the acknowledgement always applies
			// to whoever sent the stream.
			ParticipantData data = context.getDataExporter().getParticipantData(istr.getOriginatorId());
			// If the originator has no participant data, the acknowledgement is dropped without a
			// log entry.
			if (data != null)
			{
				data.acknowledgeDeletion(uid, revision);
			}
		}
		catch (IOException ioe)
		{
			// Read failures are logged, and null is still returned.
			LogSupport.exception(this, "streamToObject", ioe, true);
		}
		return null;
	}

	/**
	 * Write an AbstractCommContainer descendant followed by a uid and revision
	 * to an output stream.
	 *
	 * @param ostr
	 * @throws java.lang.Exception
	 */
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		ObjectUID.objectUIDToStream(uid, ostr);
		ostr.writeShort(revision);
	}

	public String streamToString(WBInputStream istr)
	{
		StringBuffer buf = new StringBuffer(super.streamToString(istr));
		try
		{
			Long uid = ObjectUID.objectUIDFromStream(istr);
			short revision = WBUtils.readShort(istr, "AckDeletion reads revision");
			buf.append("Acknowledge Deletion: " + revision + ":" + uid.longValue()
				+ " from clientId: " + istr.getOriginatorId() + "\n");
		}
		catch (IOException ioe)
		{
			LogSupport.exception(this, "streamToString", ioe, true);
			buf.append("\n  Exception: " + ioe.getMessage());
		}
		return buf.toString();
	}
}
