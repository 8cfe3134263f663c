package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.io.IOException;

/**
 * A kind of object the template registry knows by name and by a registered ID. The registry keeps
 * one instance of each kind as its template and makes new ones from it. On a stream every template
 * starts with its registered ID, which is how the reader finds the kind.
 */
public class RegisteredTemplate implements Cloneable
{
	/** The context this object belongs to. */
	protected WhiteboardContext context;

	private String name;

	private Short registeredID;

	/** @return the template name */
	public String getName()
	{
		return name;
	}

	/** Sets the template name. */
	public void setName(String name)
	{
		this.name = name;
	}

	/** @return the context this object belongs to */
	public WhiteboardContext getContext()
	{
		return context;
	}

	/** Sets the context this object belongs to. */
	public void setContext(WhiteboardContext context)
	{
		this.context = context;
	}

	/** @return the ID the registry gave this kind, or null before registration */
	public Short getRegisteredID()
	{
		return registeredID;
	}

	/** Sets the ID of this kind. */
	public void setRegisteredID(Short registeredID)
	{
		this.registeredID = registeredID;
	}

	/**
	 * Joins this object to a context and takes the registered ID of the template of the same name.
	 */
	public void setTemplate(WhiteboardContext context)
	{
		this.context = context;
		RegisteredTemplate template = context.getTemplateRegistry().getTemplate(name);
		if (template != null)
		{
			registeredID = template.getRegisteredID();
		}
	}

	/**
	 * Writes the registered ID (taken from the template of the same name if not yet set);
	 * subclasses write their state after it.
	 */
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		if (registeredID == null)
		{
			setTemplate(context);
		}
		ostr.writeShort(registeredID.shortValue());
	}

	/**
	 * Reads the registered ID; subclasses read their state after it.
	 *
	 * @return this object
	 */
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		WBUtils.readShort(istr, getName() + " reads registered ID");
		return this;
	}

	/**
	 * Reads the registered ID and describes it.
	 */
	public String streamToString(WBInputStream istr)
	{
		try
		{
			return getName() + "[" + WBUtils.readShort(istr, getName() + " reads registered ID") + "] ";
		}
		catch (IOException ex)
		{
			return getName() + " IOException: " + ex.getMessage();
		}
	}

	/**
	 * Sets this object from an XML element.
	 *
	 * @return this object
	 */
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress) throws Exception
	{
		return this;
	}

	/**
	 * Gives the XML form of this object.
	 *
	 * @return the new element, or null if this kind has none
	 */
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress) throws Exception
	{
		return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
