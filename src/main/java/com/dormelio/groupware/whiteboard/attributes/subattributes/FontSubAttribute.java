/*
 * Holds one text font style: family, point size, style bits and underline. These sit next to the
 * base entry's offset, length and style ID, with offset and length fixed at 0. Both the stream
 * form and the XML form handle the base fields first, then these four in a fixed order. Each
 * reader must mirror its writer.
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
 * A text font style.
 */
public class FontSubAttribute extends StyleSubAttribute
{
	static final String NAME = "FontStyle";

	private String fontName;

	private int fontSize;

	/**
	 * The bits are as in java.awt.Font, so bold (1) plus italic (2) is stored as 3.
	 */
	private int fontStyle;

	private boolean underline;

	/**
	 * @param saId the style ID
	 * @param fontName the font family
	 * @param fontSize the point size
	 * @param fontStyle the java.awt.Font style bits
	 * @param underline true for underlined text
	 */
	public FontSubAttribute(WhiteboardContext context, int saId, String fontName, int fontSize, int fontStyle,
		boolean underline)
	{
		super(context, NAME, saId);
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.underline = underline;
	}

	/** @return the font family */
	public String getFontName()
	{
		return fontName;
	}

	/** @return the point size */
	public int getFontSize()
	{
		return fontSize;
	}

	/** @return the java.awt.Font style bits */
	public int getFontStyle()
	{
		return fontStyle;
	}

	/** @return true for underlined text */
	public boolean isUnderline()
	{
		return underline;
	}

	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		// These four follow the base's offset, length and ID. streamToObject reads them back in
		// exactly this order, so any change must be made on both sides.
		ostr.writeUTF(fontName);
		ostr.writeInt(fontSize);
		ostr.writeInt(fontStyle);
		ostr.writeBoolean(underline);
	}

	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		super.streamToObject(istr);
		fontName = WBUtils.readUTF(istr, NAME + " reads name");
		fontSize = WBUtils.readInt(istr, NAME + " reads size");
		fontStyle = WBUtils.readInt(istr, NAME + " reads style");
		underline = WBUtils.readBoolean(istr, NAME + " reads underline");
		return null;
	}

	@Override
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress) throws Exception
	{
		super.elementToObject(element, progress);
		// A missing FONT leaves fontName null. A missing SIZE or STYLE instead makes
		// Integer.parseInt throw NumberFormatException.
		fontName = element.getAttributeValue("FONT");
		fontSize = Integer.parseInt(element.getAttributeValue("SIZE"));
		fontStyle = Integer.parseInt(element.getAttributeValue("STYLE"));
		// Only the exact text "true" sets underline; a missing or different value reads as false.
		underline = "true".equals(element.getAttributeValue("UNDERLINE"));
		return null;
	}

	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress) throws Exception
	{
		WBElement element = super.objectToElement(parent, progress);
		element.setAttribute("FONT", fontName);
		element.setAttribute("SIZE", Integer.toString(fontSize));
		element.setAttribute("STYLE", Integer.toString(fontStyle));
		// Boolean.toString writes "true" or "false", which elementToObject reads back exactly.
		element.setAttribute("UNDERLINE", Boolean.toString(underline));
		return element;
	}
}
