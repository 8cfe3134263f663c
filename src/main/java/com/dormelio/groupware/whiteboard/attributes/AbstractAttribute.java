package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

/**
 * A value of a node (a colour, a stroke, a text...). Its registered ID names it within its node,
 * so on a stream the container writes the ID and the attribute writes only its value. A local
 * change is announced to the context, which shares it with the conference.
 */
public abstract class AbstractAttribute extends RegisteredTemplate
{
	/** The class name of the editor for this attribute, or null. */
	protected String editorUIName;

	private WBNode parent;

	private String displayName;

	private String alternateName;

	private String panelKey;

	private boolean quickAttribute;

	private Short modifiedById;

	private boolean suppressed;

	/**
	 * @param context the context
	 * @param name the attribute name, also its element name and template name
	 */
	public AbstractAttribute(WhiteboardContext context, String name)
	{
		setContext(context);
		setName(name);
	}

	/** @return the node the attribute belongs to */
	public WBNode getParent()
	{
		return parent;
	}

	/** Sets the node the attribute belongs to. */
	public void setParent(WBNode parent)
	{
		this.parent = parent;
	}

	/** @return true if the attribute changes how its node looks */
	public boolean isVisible()
	{
		return true;
	}

	/** @return the client that made the last change */
	public Short getModifiedById()
	{
		return modifiedById;
	}

	/** Sets the client that made the last change. */
	public void setModifiedById(Short modifiedById)
	{
		this.modifiedById = modifiedById;
	}

	/** @return the class name of the editor, or null */
	public String getEditorUIName()
	{
		return editorUIName;
	}

	/** @return the name shown to the user; the attribute name if none was set */
	public String getDisplayName()
	{
		return (displayName != null) ? displayName : getName();
	}

	/** Sets the name shown to the user. */
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	/** Sets a second name for the attribute. */
	public void setAlternateName(String alternateName)
	{
		this.alternateName = alternateName;
	}

	/** @return the property panel (tab) the attribute is edited on, or null */
	public String getTabName()
	{
		return panelKey;
	}

	/** Sets the property panel (tab) the attribute is edited on. */
	public void setPanelKey(String panelKey)
	{
		this.panelKey = panelKey;
	}

	/** @return true if the attribute is offered in the quick editor */
	public boolean isQuickAttribute()
	{
		return quickAttribute;
	}

	/** Sets whether the attribute is offered in the quick editor. */
	public void setQuickAttribute(boolean quickAttribute)
	{
		this.quickAttribute = quickAttribute;
	}

	/**
	 * Takes over the value of another attribute of the same kind.
	 */
	public abstract void merge(AbstractAttribute newAttribute);

	/**
	 * Notes the local client as the maker of the change.
	 */
	public void setAttributeChanged()
	{
		if (context != null)
		{
			modifiedById = context.getIDProcessor().getMyId();
		}
	}

	/**
	 * Marks the area of the tool for repainting, before and after a change.
	 */
	public void notifyVisibleChange()
	{
		if (!suppressed && parent instanceof AbstractToolModel)
		{
			((AbstractToolModel) parent).notifyVisibleChange();
		}
	}

	/**
	 * Tells the tool that its drawing must be made again.
	 */
	public void notifySizingChange()
	{
		if (parent instanceof AbstractToolModel)
		{
			((AbstractToolModel) parent).setUIInvalid(true);
		}
	}

	/**
	 * Announces the change to the context, unless notification is suppressed.
	 */
	public void notifyAttributeChange()
	{
		if (!suppressed && context != null && parent != null)
		{
			context.fireAttributeChange(this);
		}
	}

	/** Holds back notifications until cleared. */
	public void setAttributeNotificationSuppression()
	{
		suppressed = true;
	}

	/**
	 * Lets notifications through again.
	 *
	 * @param notify true to announce the change held back
	 */
	public void clearAttributeNotificationSuppression(boolean notify)
	{
		suppressed = false;
		if (notify)
		{
			notifyVisibleChange();
			notifyAttributeChange();
		}
	}

	/** Releases the attribute with its node. */
	public void delete()
	{
		parent = null;
	}

	/** The container writes the registered ID; a subclass writes its value. */
	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
	}

	/** The container has read the registered ID; a subclass reads its value. */
	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		return null;
	}

	/** The container has read the registered ID; a subclass describes its value. */
	@Override
	public String streamToString(WBInputStream istr)
	{
		return getName();
	}

	/** A copy belongs to no node. */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		AbstractAttribute copy = (AbstractAttribute) super.clone();
		copy.parent = null;
		return copy;
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
