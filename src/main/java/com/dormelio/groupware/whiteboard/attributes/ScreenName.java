package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.io.IOException;

/**
 * The name of a screen, and whether the program made it up (such names may be renumbered).
 */
public class ScreenName extends AbstractAttribute
{
	static final String NAME = "ScreenName";

	private String screenName = "";

	private boolean systemGenerated;

	/**
	 * An empty name.
	 */
	public ScreenName(WhiteboardContext context)
	{
		super(context, NAME);
	}

	/**
	 * @param screenName the name
	 * @param systemGenerated true if the program made it up
	 */
	public ScreenName(WhiteboardContext context, String screenName, boolean systemGenerated)
	{
		this(context);
		this.screenName = screenName;
		this.systemGenerated = systemGenerated;
	}

	/** @return the name */
	public String getScreenName()
	{
		return screenName;
	}

	/** Sets the name and announces the change. */
	public void setScreenName(String screenName)
	{
		this.screenName = screenName;
		setAttributeChanged();
		notifyAttributeChange();
	}

	/** @return true if the program made the name up */
	public boolean isASystemGeneratedScreenName()
	{
		return systemGenerated;
	}

	/** Sets whether the program made the name up. */
	public void setASystemGeneratedScreenName(boolean systemGenerated)
	{
		this.systemGenerated = systemGenerated;
	}

	@Override
	public void merge(AbstractAttribute newAttribute)
	{
		if (newAttribute instanceof ScreenName)
		{
			systemGenerated = ((ScreenName) newAttribute).systemGenerated;
			setScreenName(((ScreenName) newAttribute).screenName);
		}
	}

	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		ostr.writeUTF(screenName);
		ostr.writeBoolean(systemGenerated);
	}

	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		String name = WBUtils.readUTF(istr, "ScreenName reads name");
		systemGenerated = WBUtils.readBoolean(istr, "ScreenName reads systemGenerated");
		setScreenName(name);
		return null;
	}

	@Override
	public String streamToString(WBInputStream istr)
	{
		try
		{
			return NAME + ": " + WBUtils.readUTF(istr, "name") + ", system=" + WBUtils.readBoolean(istr, "system");
		}
		catch (IOException ex)
		{
			return NAME + " IOException: " + ex.getMessage();
		}
	}

	/** Reads the text and the SYSTEM flag. */
	@Override
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
	{
		screenName = element.getText();
		systemGenerated = "true".equals(element.getAttributeValue("SYSTEM"));
		return null;
	}

	/** Adds a "ScreenName" element with the name as text and SYSTEM="true" if made up. */
	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress)
	{
		WBElement element = new WBElement(NAME);
		element.setText(screenName);
		if (systemGenerated)
		{
			element.setAttribute("SYSTEM", "true");
		}
		parent.addContent(element);
		return null;
	}

	@Override
	public String toString()
	{
		return screenName;
	}
}
