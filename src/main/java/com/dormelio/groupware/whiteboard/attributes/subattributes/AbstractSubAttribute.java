package com.dormelio.groupware.whiteboard.attributes.subattributes;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.io.IOException;

/**
 * An entry of an attribute list: a range of a text (offset, length) and the ID of a style.
 */
public abstract class AbstractSubAttribute extends AbstractAttribute
{
	static final String NAME = "SubAttribute";

	private int offset;

	private int length;

	private int saId;

	/**
	 * A blank entry, to be read into.
	 */
	public AbstractSubAttribute(WhiteboardContext context)
	{
		this(context, NAME, 0, 0, 0);
	}

	/**
	 * @param name the attribute name
	 * @param offset where the range starts
	 * @param length how long the range is
	 * @param saId the style ID
	 */
	public AbstractSubAttribute(WhiteboardContext context, String name, int offset, int length, int saId)
	{
		super(context, name);
		this.offset = offset;
		this.length = length;
		this.saId = saId;
	}

	/** @return where the range starts */
	public int getOffset()
	{
		return offset;
	}

	/** Sets where the range starts. */
	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	/** @return how long the range is */
	public int getLength()
	{
		return length;
	}

	/** Sets how long the range is. */
	public void setLength(int length)
	{
		this.length = length;
	}

	/** @return the style ID */
	public int getSaId()
	{
		return saId;
	}

	/** Sets the style ID. */
	public void setSaId(int saId)
	{
		this.saId = saId;
	}

	@Override
	public void merge(AbstractAttribute newAttribute)
	{
		if (newAttribute instanceof AbstractSubAttribute)
		{
			AbstractSubAttribute other = (AbstractSubAttribute) newAttribute;
			offset = other.offset;
			length = other.length;
			saId = other.saId;
		}
	}

	/** Writes offset, length and style ID. */
	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		ostr.writeInt(offset);
		ostr.writeInt(length);
		ostr.writeInt(saId);
	}

	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		offset = WBUtils.readInt(istr, getName() + " reads offset");
		length = WBUtils.readInt(istr, getName() + " reads length");
		saId = WBUtils.readInt(istr, getName() + " reads saId");
		return null;
	}

	@Override
	public String streamToString(WBInputStream istr)
	{
		try
		{
			return getName() + ": offset=" + WBUtils.readInt(istr, "offset") + ", length="
				+ WBUtils.readInt(istr, "length") + ", id=" + WBUtils.readInt(istr, "saId");
		}
		catch (IOException ex)
		{
			return getName() + " IOException: " + ex.getMessage();
		}
	}

	/** Reads OFFSET, LENGTH and ID. */
	@Override
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress) throws Exception
	{
		setName(element.getName());
		offset = Integer.parseInt(element.getAttributeValue("OFFSET"));
		length = Integer.parseInt(element.getAttributeValue("LENGTH"));
		saId = Integer.parseInt(element.getAttributeValue("ID"));
		return null;
	}

	/** Adds an element of the entry's name with OFFSET, LENGTH and ID; returns it. */
	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress) throws Exception
	{
		WBElement element = new WBElement(getName());
		element.setAttribute("OFFSET", Integer.toString(offset));
		element.setAttribute("LENGTH", Integer.toString(length));
		element.setAttribute("ID", Integer.toString(saId));
		parent.addContent(element);
		return element;
	}
}
