/*
 * Holds one text colour style as a packed long, next to the base entry's offset, length and style
 * ID. Its style base fixes offset and length at 0. Both the stream form and the XML form handle
 * the base fields first and the colour after them, so reading must follow that same order.
 */
package com.dormelio.groupware.whiteboard.attributes.subattributes;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

/**
 * A text colour style.
 */
public class ColorSubAttribute extends StyleSubAttribute
{
	static final String NAME = "ColorStyle";

	private long rgba;

	/**
	 * @param saId the style ID
	 * @param rgba the colour as packed ARGB
	 */
	public ColorSubAttribute(WhiteboardContext context, int saId, long rgba)
	{
		super(context, NAME, saId);
		this.rgba = rgba;
	}

	/** @return the colour as packed ARGB */
	public long getRgba()
	{
		return rgba;
	}

	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		// Written after the three ints of the base, and streamToObject reads them back in the same
		// order.
		ostr.writeLong(rgba);
	}

	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		super.streamToObject(istr);
		rgba = WBUtils.readLong(istr, NAME + " reads rgba");
		return null;
	}

	@Override
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress) throws Exception
	{
		super.elementToObject(element, progress);
		// Parsed as unsigned hex to match Long.toHexString, so a colour with the top bit set
		// round-trips, as in ff0000ff. A missing RGBA makes the parse throw.
		rgba = Long.parseUnsignedLong(element.getAttributeValue("RGBA"), 16);
		return null;
	}

	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress) throws Exception
	{
		WBElement element = super.objectToElement(parent, progress);
		element.setAttribute("RGBA", Long.toHexString(rgba));
		return element;
	}
}
