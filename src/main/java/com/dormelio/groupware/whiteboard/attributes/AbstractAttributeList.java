package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.subattributes.AbstractSubAttribute;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute made of a list of sub attributes of one kind (style runs, styles...). A subclass
 * makes the blank sub attribute that the stream and XML forms are read into.
 */
public abstract class AbstractAttributeList extends AbstractAttribute
{
	static final String NAME = "AttributeList";

	/** The sub attributes. */
	protected List<AbstractSubAttribute> attributeList = new ArrayList<>();

	/**
	 * A list under the default name.
	 */
	public AbstractAttributeList(WhiteboardContext context)
	{
		this(context, NAME);
	}

	/**
	 * @param name the attribute name
	 */
	public AbstractAttributeList(WhiteboardContext context, String name)
	{
		super(context, name);
	}

	/** @return a blank sub attribute of the list's kind */
	public abstract AbstractSubAttribute attributeFactory();

	/**
	 * @return true if value lies from start to end, both included
	 */
	public boolean isInRange(int value, int start, int end)
	{
		return value >= start && value <= end;
	}

	@Override
	public void merge(AbstractAttribute newAttribute)
	{
		if (newAttribute instanceof AbstractAttributeList)
		{
			notifyVisibleChange();
			attributeList = new ArrayList<>(((AbstractAttributeList) newAttribute).attributeList);
			notifySizingChange();
			notifyAttributeChange();
		}
	}

	/** Writes the count and each sub attribute. */
	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		ostr.writeShort(attributeList.size());
		for (AbstractSubAttribute sub : attributeList)
		{
			sub.objectToStream(ostr);
		}
	}

	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		int count = WBUtils.readShort(istr, getName() + " reads count");
		List<AbstractSubAttribute> list = new ArrayList<>(count);
		for (int i = 0; i < count; i++)
		{
			AbstractSubAttribute sub = attributeFactory();
			sub.streamToObject(istr);
			list.add(sub);
		}
		notifyVisibleChange();
		attributeList = list;
		notifySizingChange();
		notifyAttributeChange();
		return null;
	}

	@Override
	public String streamToString(WBInputStream istr)
	{
		StringBuilder buf = new StringBuilder(getName());
		try
		{
			int count = WBUtils.readShort(istr, "count");
			for (int i = 0; i < count; i++)
			{
				buf.append("\n   ").append(attributeFactory().streamToString(istr));
			}
		}
		catch (IOException ex)
		{
			buf.append(" IOException: ").append(ex.getMessage());
		}
		return buf.toString();
	}

	/** Reads one sub attribute from each child element. */
	@Override
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress) throws Exception
	{
		attributeList = new ArrayList<>();
		for (Object child : element.getChildren())
		{
			AbstractSubAttribute sub = attributeFactory();
			sub.elementToObject((WBElement) child, progress);
			attributeList.add(sub);
		}
		return null;
	}

	/** Adds an element of the list's name holding one element per sub attribute. */
	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress) throws Exception
	{
		WBElement element = new WBElement(getName());
		for (AbstractSubAttribute sub : attributeList)
		{
			sub.objectToElement(element, progress);
		}
		parent.addContent(element);
		return null;
	}

	/** A copy has its own list of copied sub attributes. */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		AbstractAttributeList copy = (AbstractAttributeList) super.clone();
		copy.attributeList = new ArrayList<>();
		for (AbstractSubAttribute sub : attributeList)
		{
			copy.attributeList.add((AbstractSubAttribute) sub.clone());
		}
		return copy;
	}
}
