package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.interfaces.AttributeList;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.interfaces.UniqueObjectID;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A node of the shared whiteboard tree: a screen, a screen group or a tool. It has a unique ID, a
 * parent, a revision and attributes; it holds child screens and tools in two lists. On a stream a
 * node carries its own state only; its children travel as nodes of their own that name it as
 * parent.
 */
public abstract class WBNode extends RegisteredTemplate implements AttributeList, UniqueObjectID
{
	/** The attributes of this node. */
	protected List<AbstractAttribute> attributeList = new ArrayList<>();

	private List<WBNode> screens = new ArrayList<>();

	private List<WBNode> tools = new ArrayList<>();

	private Long objectID;

	private WBNode parent;

	private Long parentUID;

	private Short originator;

	private short revision;

	private boolean deleted;

	private boolean inConference;

	/** @return the unique ID, or null before the object manager gave one */
	public Long getObjectID()
	{
		return objectID;
	}

	/** Sets the unique ID. */
	public void setObjectID(Long objectID)
	{
		this.objectID = objectID;
	}

	/** @return the parent node, or null */
	public WBNode getParent()
	{
		return parent;
	}

	/** Sets the parent node. */
	public void setParent(WBNode parent)
	{
		this.parent = parent;
		if (parent != null)
		{
			parentUID = parent.getObjectID();
		}
	}

	/** @return the parent's ID; for a node read from a stream, the ID it named */
	public Long getParentUID()
	{
		return (parent != null) ? parent.getObjectID() : parentUID;
	}

	/** Notes the client a node read from a stream came from. */
	public void setOriginator(Short originator)
	{
		this.originator = originator;
	}

	/** @return the client this node came from, or null if made here */
	public Short getOriginator()
	{
		return originator;
	}

	/** @return the revision, raised by every merged change */
	public short getRevision()
	{
		return revision;
	}

	/** Sets the revision. */
	public void setRevision(short revision)
	{
		this.revision = revision;
	}

	/** @return true once deleted */
	public boolean isDeleted()
	{
		return deleted;
	}

	/** Marks this node as shared with the conference (or not). */
	public void setInConference(boolean inConference)
	{
		this.inConference = inConference;
	}

	/** Gives the nodes below this one its conference mark. */
	public void propagateInConference()
	{
		for (WBNode child : tools)
		{
			child.setInConference(inConference);
			child.propagateInConference();
		}
		for (WBNode child : screens)
		{
			child.setInConference(inConference);
			child.propagateInConference();
		}
	}

	/** @return true if this node or one of its ancestors is shared with the conference */
	public boolean isInConference()
	{
		return inConference || (parent != null && parent.isInConference());
	}

	@Override
	public List<AbstractAttribute> getAttributeList()
	{
		return attributeList;
	}

	@Override
	public AbstractAttribute getAttribute(Short registeredID)
	{
		for (AbstractAttribute attribute : attributeList)
		{
			if (registeredID.equals(attribute.getRegisteredID()))
			{
				return attribute;
			}
		}
		return null;
	}

	/**
	 * Adds a child screen or tool. If oldNode is a child (a proxy being replaced), the new node
	 * takes its place; otherwise a screen goes last and a tool goes after the tools of its z-order
	 * or lower. The node is given an ID if it has none, and the data model is told.
	 *
	 * @param node the child to add
	 * @param oldNode the child it replaces, or null
	 */
	public void add(WBNode node, Object oldNode)
	{
		insertChild(node, oldNode);
		attach(node);
	}

	/**
	 * Adds a child screen at an index (at the end if the index is past it), as add does.
	 */
	public void addScreenAt(WBNode node, int index)
	{
		screens.add(Math.max(0, Math.min(index, screens.size())), node);
		attach(node);
	}

	private void attach(WBNode node)
	{
		if (context != null && node.getObjectID() == null)
		{
			context.getObjectManager().setObjectInMap(node);
		}
		node.setParent(this);
		if (context != null && context.getDataModel() != null)
		{
			context.getDataModel().fireNodeAdded(node, this);
		}
	}

	/**
	 * Puts a node into the child list of its kind, in place of oldNode if that is a child.
	 */
	protected void insertChild(WBNode node, Object oldNode)
	{
		List<WBNode> list = (node instanceof AbstractToolModel) ? tools : screens;
		int index = (oldNode == null) ? -1 : list.indexOf(oldNode);
		if (index >= 0)
		{
			list.set(index, node);
		}
		else if (node instanceof AbstractToolModel)
		{
			int z = ((AbstractToolModel) node).getZOrder();
			index = list.size();
			while (index > 0 && ((AbstractToolModel) list.get(index - 1)).getZOrder() > z)
			{
				index--;
			}
			list.add(index, node);
		}
		else
		{
			list.add(node);
		}
	}

	/**
	 * Removes a child screen or tool and tells the data model.
	 *
	 * @return true if it was a child
	 */
	public boolean remove(WBNode node)
	{
		int index = removeChild(node);
		if (index >= 0 && context != null && context.getDataModel() != null)
		{
			context.getDataModel().fireNodeRemoved(node, index, this);
		}
		return index >= 0;
	}

	/**
	 * Takes a node out of its child list.
	 *
	 * @return its former index, or -1 if it was no child
	 */
	protected int removeChild(WBNode node)
	{
		int index = screens.indexOf(node);
		if (index >= 0)
		{
			screens.remove(index);
			return index;
		}
		index = tools.indexOf(node);
		if (index >= 0)
		{
			tools.remove(index);
		}
		return index;
	}

	/** @return the number of child tools */
	public int getToolCount()
	{
		return tools.size();
	}

	/** @return the number of child screens */
	public int getScreenCount()
	{
		return screens.size();
	}

	/** @return the number of child screens (for the display tree) */
	public int getChildCount()
	{
		return screens.size();
	}

	/** @return the child screen at an index */
	public WBNode getScreenNodeAt(int index)
	{
		return screens.get(index);
	}

	/** @return the child tool at an index */
	public WBNode getToolNodeAt(int index)
	{
		return tools.get(index);
	}

	/** @return the index of a child screen or tool, or -1 */
	public int getIndex(WBNode node)
	{
		int index = screens.indexOf(node);
		return (index >= 0) ? index : tools.indexOf(node);
	}

	/** @return true if this node holds child screens */
	public boolean isContainer()
	{
		return !screens.isEmpty();
	}

	/** @return the child screens, the nodes that hold further nodes */
	public Iterator<WBNode> iterateContainer()
	{
		return iterateScreens();
	}

	/** @return the child screens, unmodifiable */
	public Iterator<WBNode> iterateScreens()
	{
		return Collections.unmodifiableList(screens).iterator();
	}

	/** @return the child tools, lowest z-order first, unmodifiable */
	public Iterator<WBNode> iterateToolNodes()
	{
		return Collections.unmodifiableList(tools).iterator();
	}

	/**
	 * Takes over the attribute values of a newer copy of this node and raises the revision; a
	 * deleted copy removes and deletes this node.
	 */
	public void merge(WBNode node)
	{
		if (node.isDeleted())
		{
			if (parent != null)
			{
				parent.remove(this);
			}
			delete();
			return;
		}
		for (AbstractAttribute attribute : node.getAttributeList())
		{
			AbstractAttribute own = getAttribute(attribute.getRegisteredID());
			if (own != null)
			{
				own.merge(attribute);
			}
		}
		revision++;
	}

	/**
	 * Deletes this node and its children: listeners hear of it while the node is still whole and
	 * mapped, then it leaves the object map.
	 */
	public void delete()
	{
		if (deleted)
		{
			return;
		}
		deleted = true;
		if (context != null && objectID != null)
		{
			context.fireDelete(objectID);
		}
		for (WBNode child : new ArrayList<>(tools))
		{
			child.delete();
		}
		for (WBNode child : new ArrayList<>(screens))
		{
			child.delete();
		}
		for (AbstractAttribute attribute : attributeList)
		{
			attribute.delete();
		}
		if (context != null && objectID != null)
		{
			context.getObjectManager().removeObject(this);
		}
	}

	/**
	 * Writes ID, parent ID, revision and the attributes (each as its registered ID and state).
	 */
	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		ObjectUID.objectUIDToStream(objectID, ostr);
		ObjectUID.objectUIDToStream(getParentUID(), ostr);
		ostr.writeShort(revision);
		ostr.writeBoolean(deleted);
		ostr.writeByte(attributeList.size());
		for (AbstractAttribute attribute : attributeList)
		{
			ostr.writeShort(attribute.getRegisteredID().shortValue());
			attribute.objectToStream(ostr);
		}
	}

	/**
	 * Reads what objectToStream writes.
	 */
	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		super.streamToObject(istr);
		objectID = ObjectUID.objectUIDFromStream(istr);
		parentUID = ObjectUID.objectUIDFromStream(istr);
		revision = WBUtils.readShort(istr, getName() + " reads revision");
		deleted = WBUtils.readBoolean(istr, getName() + " reads deleted");
		int count = WBUtils.readByte(istr, getName() + " reads attribute count");
		for (int i = 0; i < count; i++)
		{
			Short id = Short.valueOf(WBUtils.readShort(istr, getName() + " reads attribute ID"));
			AbstractAttribute attribute = getAttribute(id);
			if (attribute == null)
			{
				throw new IOException(getName() + " has no attribute " + id);
			}
			attribute.streamToObject(istr);
		}
		return this;
	}

	/**
	 * Describes what objectToStream writes.
	 */
	@Override
	public String streamToString(WBInputStream istr)
	{
		StringBuilder buf = new StringBuilder(super.streamToString(istr));
		try
		{
			buf.append("uid=").append(WBUtils.uniqueIDAsHex(ObjectUID.objectUIDFromStream(istr)));
			buf.append(", parent=").append(WBUtils.uniqueIDAsHex(ObjectUID.objectUIDFromStream(istr)));
			buf.append(", revision=").append(WBUtils.readShort(istr, "revision"));
			buf.append(WBUtils.readBoolean(istr, "deleted") ? ", deleted" : "");
			int count = WBUtils.readByte(istr, "attribute count");
			for (int i = 0; i < count; i++)
			{
				AbstractAttribute attribute = getAttribute(Short.valueOf(WBUtils.readShort(istr, "attribute ID")));
				if (attribute == null)
				{
					return buf.append(", unknown attribute").toString();
				}
				buf.append("\n  ").append(attribute.streamToString(istr));
			}
		}
		catch (IOException ex)
		{
			buf.append(" IOException: ").append(ex.getMessage());
		}
		return buf.toString();
	}

	/**
	 * Adds each attribute's XML form to an element.
	 */
	protected void attributesToElement(WBElement element, ProgressUpdate progress) throws Exception
	{
		for (AbstractAttribute attribute : attributeList)
		{
			attribute.objectToElement(element, progress);
		}
	}

	/**
	 * Sets each attribute from the child element of its name, where there is one.
	 */
	protected void elementToAttributes(WBElement element, ProgressUpdate progress) throws Exception
	{
		for (AbstractAttribute attribute : attributeList)
		{
			WBElement child = (WBElement) element.getChild(attribute.getName());
			if (child != null)
			{
				attribute.elementToObject(child, progress);
			}
		}
	}

	/**
	 * A copy has no ID, parent, children or deleted mark of its own; subclasses copy attributes.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		WBNode node = (WBNode) super.clone();
		node.attributeList = new ArrayList<>();
		node.screens = new ArrayList<>();
		node.tools = new ArrayList<>();
		node.objectID = null;
		node.parent = null;
		node.parentUID = null;
		node.deleted = false;
		return node;
	}

	@Override
	public String toString()
	{
		return WBUtils.objectName(this) + " " + WBUtils.uniqueIDAsHex(objectID);
	}
}
