/*
 * Batches changed attributes that share one parent node, and sends or applies them together.
 * Senders call addAttribute and removeAttribute, then objectToStream. It writes an entry count,
 * mergeCount and toolUID, then for each attribute its registered ID, its value and its modifier
 * ID. On receipt, streamToObject finds the target by that UID and raises its revision by
 * mergeCount. It then reads each entry into the matching attribute and fires a change event for
 * it.
 */
package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.comm.AbstractCommContainer;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.AttributeList;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.util.ShortList;
import com.dormelio.util.log.LogSupport;

import java.util.HashSet;
import java.util.Iterator;

public class AttributeChange extends AbstractCommContainer
{
	/**
	 * Stays null until the first add, and returns to null when the last attribute is removed, so
	 * isEmpty must accept both null and an empty set.
	 */
	private HashSet attributes = null;
	private Long toolUID;
	/**
	 * Taken from the first attribute added; every later attribute must report this same parent.
	 */
	private WBNode parent = null;
	/**
	 * Counts adds of attributes that were already present. For example, adding A, B, then A again
	 * leaves 2 entries and a mergeCount of 1.
	 */
	private short mergeCount = 0;

	public AttributeChange(WhiteboardContext context)
	{
		this(context, (Long) null);
	}

	public AttributeChange(WhiteboardContext context, Long toolUID)
	{
		super(context, "_AttributeChange");
		this.toolUID = toolUID;
	}

	/**
	 * Decodes at once; streamToObject catches its own exceptions, so a bad stream leaves the
	 * default fields and logs the failure.
	 */
	public AttributeChange(WhiteboardContext context, WBInputStream istr)
	{
		this(context);
		try
		{
			streamToObject(istr);
		}
		catch (Exception e)
		{
			LogSupport.exception(this, "streamToObject constructor", e, true);
		}
	}

	public synchronized void addAttribute(AbstractAttribute attribute)
	{
		if (attributes == null)
		{
			attributes = new HashSet();
		}
		synchronized (attributes)
		{
			if (!attributes.contains(attribute))
			{
				attributes.add(attribute);
			}
			else
			{
				mergeCount++;
			}
			if (parent == null)
			{
				parent = attribute.getParent();
			}
			else if (parent != attribute.getParent())
			{
				// Mixing attributes from different nodes is rejected, because a single toolUID
				// identifies the target when the batch is sent.
				throw new RuntimeException("Attributechange: attributes with different parents.");
			}
		}
	}

	public synchronized boolean removeAttribute(AbstractAttribute attribute)
	{
		if (isEmpty())
		{
			return false;
		}
		else
		{
			synchronized (attributes)
			{
				boolean removed = attributes.remove(attribute);
				// Only the set is reset here; parent and mergeCount keep their values.
				if (removed && attributes.isEmpty())
				{
					attributes = null;
				}
				return removed;
			}
		}
	}

	public boolean isEmpty()
	{
		return (attributes == null) || attributes.isEmpty();
	}

	public WBNode getParent()
	{
		return parent;
	}

	public Long getToolUID()
	{
		return toolUID;
	}

	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		try
		{
			super.streamToObject(istr);
			byte entries = WBUtils.readByte(istr, "AttributeChange EntryCount");
			short mergeCount = WBUtils.readShort(istr, "AttributeChange mergeCount");
			Long objectUID = ObjectUID.objectUIDFromStream(istr);
			RegisteredTemplate uidObject = (RegisteredTemplate) context.
				getObjectManager().getObjectFromMap(objectUID);
			// A deleted target ends processing, and the remaining attribute bytes are left unread.
			if ((uidObject instanceof WBNode)
				&& ((WBNode) uidObject).isDeleted())
			{
				LogSupport.error(this, "streamToObject",
					"AttributeChange for deleted WBNode: " + uidObject);
				return null;
			}
			// Worked example: a revision of 10 and a mergeCount of 2 become 12; the short cast
			// wraps on overflow.
			if ((uidObject instanceof WBNode) && (mergeCount > 0))
			{
				((WBNode) uidObject).setRevision((short) (((WBNode) uidObject).getRevision() + mergeCount));
			}
			if (uidObject instanceof AttributeList)
			{
				// A selected tool is deselected before its attributes are overwritten.
				if ((uidObject instanceof AbstractToolModel)
					&& ((AbstractToolModel) uidObject).isSelected())
				{
					AbstractToolModel tool = (AbstractToolModel) uidObject;
					tool.getScreenParent().deSelectTool(tool);
				}
				AttributeList attributeList = (AttributeList) uidObject;
				for (int entry = 0; entry < entries; entry++)
				{
					Short attributeId = ShortList.get(WBUtils.readShort(istr, "AttributeChange RegID"));
					AbstractAttribute attribute = attributeList.getAttribute(attributeId);
					// An unknown attribute ID stops processing, so the entries after it are
					// neither read nor fired.
					if (attribute == null)
					{
						return null;
					}
					// Visible attributes of a tool signal a sizing change before the new value is
					// read in.
					if ((uidObject instanceof AbstractToolModel)
						&& attribute.isVisible())
					{
						((AbstractToolModel) uidObject).notifySizingChange();
					}
					attribute.streamToObject(istr);

					/*
					 * Determine the clientId of who made the change.
					 */
					Short modifiedById = ShortList.get(
						WBUtils.readClientId(
						istr, "AttributeChange reads attribute modifiedById field"));
					/*
					 * If on the server, we will not trust the modifiedById set
					 * by clients, so substitute the actual originator ID for
					 * this one.
					 */
					if (!context.isClient())
					{
						modifiedById = istr.getOriginatorId();
					}
					attribute.setModifiedById(modifiedById);
					// One event is fired for each attribute, after its value and modifier are set.
					context.fireAttributeChange(attribute);
				}
			}
			else if ((objectUID != null) && (uidObject != null))
			{
				// A target that is missing or null is ignored silently; only a target that exists
				// but is not an AttributeList is logged.
				LogSupport.error("AttributeChange streamin: Object: " + uidObject
					+ " is not an AttributeList Object."
					+ ", could not find objectUID: " + objectUID);
			}
		}
		catch (Exception ioe)
		{
			// Every exception is logged here, so callers never see a failure and always get null.
			LogSupport.exception(this, "streamToObject", ioe, true);
		}
		return null;
	}

	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		try
		{
			// Writes nothing, not even the base header, when there is no parent or no attribute.
			if ((parent == null) || isEmpty())
			{
				return;
			}
			if (parent.isDeleted()
				|| (parent.getParent() == null)
				|| (parent.getObjectID() == null))
			{
				LogSupport.error(this, "objectToStream",
					"AttributeChange called to emit attributes for a deleted node: "
					+ parent);
				return;
			}
			super.objectToStream(ostr);
			// The count is written as a byte, and streamToObject reads it back as its loop limit.
			ostr.writeByte(attributes.size());
			ostr.writeShort(mergeCount);
			if (toolUID == null)
			{
				Thread.dumpStack();
			}
			// The receiver resolves this toolUID, not the parent's object ID, as the target of the
			// change.
			ObjectUID.objectUIDToStream(toolUID, ostr);
			Iterator iter = attributes.iterator();
			while (iter.hasNext())
			{
				AbstractAttribute attribute = (AbstractAttribute) iter.next();
				ostr.writeShort(attribute.getRegisteredID().shortValue());
				attribute.objectToStream(ostr);
				// The modifier ID follows each value; the server replaces it with the actual
				// originator on receipt.
				ostr.writeShort(attribute.getModifiedById().shortValue());
			}
		}
		catch (Exception ioe)
		{
			LogSupport.exception(this, "objectToStream", ioe, true);
		}
	}

	public String streamToString(WBInputStream istr)
	{
		StringBuffer buf = new StringBuffer(super.streamToString(istr));
		try
		{
			byte entries = WBUtils.readByte(istr, "AttributeChange EntryCount");
			short mergeCount = WBUtils.readShort(istr, "AttributeChange mergeCount");
			Long objectUID = ObjectUID.objectUIDFromStream(istr);
			RegisteredTemplate uidObject = (RegisteredTemplate) context.
				getObjectManager().getObjectFromMap(objectUID);
			if (uidObject instanceof AttributeList)
			{
				AttributeList attributeList = (AttributeList) uidObject;
				// Mirrors the read order of streamToObject for display, but skips the deleted-node
				// and missing-attribute checks.
				for (int entry = 0; entry < entries; entry++)
				{
					Short attributeId = ShortList.get(WBUtils.readShort(istr, "AttributeChange RegID"));
					AbstractAttribute attribute = attributeList.getAttribute(attributeId);
					buf.append("AttributeChange: " + uidObject.getName()
						+ "." + attribute.getName() + ", mergeCount=" + mergeCount + "\n  ");
					buf.append(attribute.streamToString(istr));
					buf.append("\n  Modified by: " +
						WBUtils.readClientId(
						istr, "AttributeChange reads attribute modifiedById field"));
				}
			}
			else
			{
				// Logged with a stack dump, since the entries cannot be decoded without an
				// AttributeList target.
				Thread.dumpStack();
				LogSupport.error("AttributeChange streaminToString: Object: " + uidObject
					+ " is not an AttributeList Object."
					+ ", could not find objectUID: " + objectUID);
			}
		}
		catch (Exception ioe)
		{
			LogSupport.exception(this, "streamToString", ioe, true);
			buf.append("\n  Exception: " + ioe.getMessage());
		}
		return buf.toString();
	}

	public String toString()
	{
		AbstractAttribute attribute = null;
		StringBuffer buf = new StringBuffer();
		// Describes the pending in-memory batch, not stream contents.
		buf.append("AttributeChange for: " + getParent() + "\n");
		if (attributes != null)
		{
			Iterator iter = attributes.iterator();
			while (iter.hasNext())
			{
				try
				{
					attribute = (AbstractAttribute) iter.next();
					buf.append(attribute.toString() + "\n");
				}
				catch (Exception ex)
				{
					// Catching here lets the rest of the attributes still be listed after one of
					// them fails to print.
					buf.append("Exception processing: " + (((attribute != null) && (attribute.getName() != null)) ? attribute.getName() : " null attribute name"));
					Thread.dumpStack();
				}
			}
		}
		else
		{
			buf.append("Null attributeList\n");
		}
		return buf.toString();
	}
}
