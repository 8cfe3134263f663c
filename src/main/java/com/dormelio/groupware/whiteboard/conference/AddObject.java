package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.comm.AbstractCommContainer;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.dataModel.WBNodeProxy;
import com.dormelio.groupware.whiteboard.interfaces.AttributeList;
import com.dormelio.groupware.whiteboard.interfaces.UniqueObjectID;
import com.dormelio.groupware.whiteboard.tools.BackgroundTool;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * The AddObject class collects one or more objects in an ArrayList, and can
 * then send them in an outputStream.  Special handling is provided for the case of WBNodeProxies.
 * When a ScreenRoot is added, the proxies deferred for it are processed.
 */
public class AddObject extends AbstractCommContainer
{
	private ArrayList objects = new ArrayList();

	public AddObject(WhiteboardContext context)
	{
		super(context, "_AddObject");
	}

	/**
	 * Add an object to the ArrayList of objects to be sent.
	 *
	 * @param object
	 */
	public void add(RegisteredTemplate object)
	{
		if (object instanceof WBNodeProxy)
		{
			// The stack dump only traces where proxies are added; the proxy is still queued.
			Thread.dumpStack();
		}
		// An object without a registered ID takes the ID of the registry template with the same
		// name; if there is none, the error is logged and the object is still queued.
		if (object.getRegisteredID() == null)
		{
			if (object instanceof BackgroundTool)
			{
				Thread.currentThread();
				Thread.dumpStack();
			}
			RegisteredTemplate rt = context.getTemplateRegistry().getTemplate(object.getName());
			if (rt != null)
			{
				object.setRegisteredID(rt.getRegisteredID());
			}
			else
			{
				LogSupport.error("AddObject: Cannot getTemplate for: " + object.getName());
			}
		}
		objects.add(object);
	}

	/**
	 * Reads each object in the input stream and adds it to the data model, until
	 * the stream is exhausted.
	 *
	 * @param istr
	 * @return always null
	 * @throws java.lang.Exception
	 */
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		try
		{
			super.streamToObject(istr);
			// The wire format carries no object count, so objects are read until the stream is
			// exhausted.
			while (istr.available() > 0)
			{
				processStream(istr);
			}
		}
		catch (IOException ioe)
		{
			LogSupport.exception(this, "streamToObject", ioe, true);
		}
		return null;
	}

	public void processStream(WBInputStream istr) throws Exception
	{
		RegisteredTemplate template = recoverObject(istr, context);
		addObject(template, istr.getOriginatorId(), context);
	}

	public static RegisteredTemplate recoverObject(
		WBInputStream istr, WhiteboardContext context)
		throws Exception
	{
		RegisteredTemplate template = context.getTemplateRegistry().templateFactory(istr);
		// Nodes record the sender of the stream as their originator.
		if (template instanceof WBNode)
		{
			((WBNode) template).setOriginator(istr.getOriginatorId());
		}
		return template;
	}

	/**
	 * Appends a debugging description of the next object in the stream to buf.
	 *
	 * @param istr
	 * @param buf
	 */
	public static void recoverObjectString(WBInputStream istr, StringBuffer buf)
	{
		RegisteredTemplate rt = istr.getContext().getTemplateRegistry().templateLocator(istr);
		if (rt != null)
		{
			buf.append(rt.streamToString(istr));
		}
	}

	public static void addObject(RegisteredTemplate rt, Short originator, WhiteboardContext context)
	{
		WBNode node;
		Object oldNode = null;
		if (rt instanceof WBNode)
		{
			node = (WBNode) rt;
			try
			{
				oldNode = context.getObjectManager().getObjectFromMap(node.getObjectID());
				if (oldNode instanceof WBNode)
				{
					WBNode oldWBNode = (WBNode) oldNode;
					// A mapped node with no parent is deleted and treated as absent, so the
					// incoming node replaces it instead of merging into it.
					if (oldWBNode.getParent() == null)
					{
						LogSupport.message("addObject: Attempt of merge with unconnected node: " + oldNode);
						oldWBNode.delete();
						oldNode = null;
					}
				}
			}
			catch (Exception ex)
			{
			}
			// New objects and proxies are put in the map and linked; an existing real node absorbs
			// the incoming one through merge.
			if (oldNode == null || oldNode instanceof WBNodeProxy)
			{
				if (oldNode != null)
				{
					context.getObjectManager().setObjectInMap(node, node.getObjectID(), true);
				}
				else
				{
					context.getObjectManager().setObjectInMap(node);
				}
				if (node instanceof AttributeList)
				{
					// Attribute entries enter the map before the node is linked into its parent.
					linkAttributeList(node, context);
				}
				linkObject(node, context, oldNode);
			}
			else
			{
				((WBNode) oldNode).merge(node);
			}
		}
		else
		{
			throw new RuntimeException("Object to add does not implement UniqueObjectID: " + rt);
		}
	}

	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		// With no count on the wire, an empty container is refused rather than sent as a bare
		// header.
		if (this.objects.size() == 0)
		{
			throw new Exception("AddObject with no object.");
		}
		Iterator itr = this.objects.iterator();
		super.objectToStream(ostr);
		while (itr.hasNext())
		{
			// Every queued object must be a WBNode here, although add accepts any
			// RegisteredTemplate.
			WBNode rt = (WBNode) itr.next();
			rt.objectToStream(ostr);
		}
	}

	/**
	 * Links a newly added node into the data model.  A ScreenRoot is added as a screen group
	 * and its deferred proxies are processed.  Any other node is added to its parent, or removed
	 * and deleted when its parent is not in the object map.
	 *
	 * @param rt
	 * @param context
	 * @param oldNode the proxy being replaced, or null
	 */
	private static void linkObject(RegisteredTemplate rt, WhiteboardContext context, Object oldNode)
	{
		try
		{
			WBNode tObj;
			if (rt instanceof ScreenRoot)
			{
				context.getDataModel().addScreenGroup((ScreenRoot) rt);
				((ScreenRoot) rt).processDeferredProxies();
			}
			else if (rt instanceof WBNode)
			{
				tObj = (WBNode) rt;
				WBNode parent = (WBNode) context.getObjectManager().
					getObjectFromMap(tObj.getParentUID());
				// A node whose parent UID is not mapped is removed from the map and deleted rather
				// than left unattached.
				tObj.setParent(null);
				if (parent == null)
				{
					context.getObjectManager().removeObject(tObj);
					tObj.delete();
				}
				else
				{
					parent.add(tObj, oldNode);
				}
			}
		}
		catch (Exception ex)
		{
			// Failures are logged, not thrown, so one bad node does not abort the rest of the
			// stream.
			LogSupport.exception(AddObject.class, "linkObject",
				ex, false, WBUtils.objectName(rt));
		}
	}

	/**
	 * Puts the UniqueObjectID entries of an AttributeList into the object map.
	 *
	 * @param pObj to link in.
	 */
	private static void linkAttributeList(AttributeList pObj, WhiteboardContext context)
	{
		ListIterator iter = pObj.getAttributeList().listIterator();
		while (iter.hasNext())
		{
			Object obj = iter.next();
			if (obj instanceof UniqueObjectID)
			{
				context.getObjectManager().setObjectInMap((UniqueObjectID) obj);
			}
		}
	}

	public String streamToString(WBInputStream istr)
	{
		StringBuffer buf = new StringBuffer(super.streamToString(istr));
		try
		{
			while (istr.available() > 0)
			{
				RegisteredTemplate rt = context.getTemplateRegistry().templateLocator(istr);
				if (rt == null)
				{
					// With no template for the next bytes, the rest cannot be decoded, so the
					// partial text is returned with the count of bytes left.
					return "Out-of-sync with " + istr.available() + " bytes left after: " + buf.toString();
				}
				else
				{
					buf.append(rt.streamToString(istr));
				}
			}
		}
		catch (IOException ioe)
		{
			LogSupport.exception(this, "streamToString", ioe, true);
			buf.append("\n  Exception: " + ioe.getMessage());
		}
		return buf.toString();
	}
}
