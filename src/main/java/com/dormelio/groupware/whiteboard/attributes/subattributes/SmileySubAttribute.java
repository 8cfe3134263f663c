package com.dormelio.groupware.whiteboard.attributes.subattributes;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

/**
 * A style that shows a run of text as a smiley; the pattern is the text it stands for.
 */
public class SmileySubAttribute extends StyleSubAttribute
{
	static final String NAME = "SmileyStyle";

	private String pattern;

	/**
	 * @param saId the style ID
	 * @param pattern the text the smiley stands for, such as ":-)"
	 */
	public SmileySubAttribute(WhiteboardContext context, int saId, String pattern)
	{
		super(context, NAME, saId);
		this.pattern = pattern;
	}

	/** @return the text the smiley stands for */
	public String getPattern()
	{
		return pattern;
	}

	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		ostr.writeUTF(pattern);
	}

	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		super.streamToObject(istr);
		pattern = WBUtils.readUTF(istr, NAME + " reads pattern");
		return null;
	}

	@Override
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress) throws Exception
	{
		super.elementToObject(element, progress);
		pattern = element.getAttributeValue("PATTERN");
		return null;
	}

	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress) throws Exception
	{
		WBElement element = super.objectToElement(parent, progress);
		element.setAttribute("PATTERN", pattern);
		return element;
	}
}
