package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows every kind of whiteboard object by name and by registered ID, and makes new objects of a
 * kind from a stream or an XML element. IDs are given in registration order, so clients that
 * register the same kinds in the same order agree on them.
 */
public class TemplateRegistry
{
	private final WhiteboardContext context;

	private final Map<String, RegisteredTemplate> byName = new HashMap<>();

	private final List<RegisteredTemplate> byId = new ArrayList<>();

	TemplateRegistry(WhiteboardContext context)
	{
		this.context = context;
	}

	/**
	 * Registers a template under its name and gives it the next ID.
	 *
	 * @return false if the name was known already
	 */
	public synchronized boolean register(RegisteredTemplate template)
	{
		if (byName.containsKey(template.getName()))
		{
			return false;
		}
		template.setRegisteredID(Short.valueOf((short) byId.size()));
		byName.put(template.getName(), template);
		byId.add(template);
		return true;
	}

	/**
	 * Gives an attribute the ID of its name, registering the name on first sight.
	 */
	public synchronized void registerAttribute(AbstractAttribute attribute)
	{
		RegisteredTemplate template = byName.get(attribute.getName());
		if (template == null)
		{
			register(attribute);
		}
		else
		{
			attribute.setRegisteredID(template.getRegisteredID());
		}
	}

	/** @return the template of that name, or null */
	public synchronized RegisteredTemplate getTemplate(String name)
	{
		return byName.get(name);
	}

	/**
	 * Looks at the registered ID ahead on a stream without taking it.
	 *
	 * @return the template of the next object, or null if unknown or unreadable
	 */
	public synchronized RegisteredTemplate templateLocator(WBInputStream istr)
	{
		try
		{
			istr.mark(2);
			int id = istr.readShort();
			istr.reset();
			return (id >= 0 && id < byId.size()) ? byId.get(id) : null;
		}
		catch (IOException ex)
		{
			return null;
		}
	}

	/**
	 * Makes the next object of a stream: a new object of its kind reads itself.
	 *
	 * @return the new object
	 * @throws IOException if the kind is unknown
	 */
	public RegisteredTemplate templateFactory(WBInputStream istr) throws Exception
	{
		RegisteredTemplate template = templateLocator(istr);
		if (template == null)
		{
			throw new IOException("Unknown template on stream");
		}
		RegisteredTemplate object = newInstance(template);
		object.streamToObject(istr);
		return object;
	}

	/**
	 * Makes a node from an XML element of the node kind's name.
	 *
	 * @return the new node, or null if the name is no node kind
	 */
	public RegisteredTemplate templateFactory(String name, WBElement element, ProgressUpdate progress)
		throws Exception
	{
		RegisteredTemplate template = getTemplate(name);
		if (!(template instanceof WBNode))
		{
			return null;
		}
		RegisteredTemplate object = newInstance(template);
		object.elementToObject(element, progress);
		return object;
	}

	/**
	 * Makes a new object of a template's class through its (WhiteboardContext) constructor.
	 */
	private RegisteredTemplate newInstance(RegisteredTemplate template) throws Exception
	{
		RegisteredTemplate object = template.getClass().getConstructor(WhiteboardContext.class)
			.newInstance(context);
		object.setName(template.getName());
		object.setTemplate(context);
		return object;
	}
}
