package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

/**
 * The alpha an image is drawn with, and its frame: the colour is the frame's, shown only when the
 * frame is visible.
 */
public class ToolImageAlpha extends ToolColor
{
	private boolean frameVisible = true;

	/**
	 * @param context the context
	 * @param name the attribute name
	 */
	public ToolImageAlpha(WhiteboardContext context, String name)
	{
		super(context, name);
		editorUIName = "com.dormelio.groupware.whiteboard.module.ui.attributeEditors.ToolImageAlphaEditorUI";
	}

	/** @return true if the frame is drawn */
	public boolean isFrameVisible()
	{
		return frameVisible;
	}

	/** Sets whether the frame is drawn. */
	public void setFrameVisible(boolean frameVisible)
	{
		if (this.frameVisible != frameVisible)
		{
			notifyVisibleChange();
			this.frameVisible = frameVisible;
			setAttributeChanged();
			notifyAttributeChange();
		}
	}

	@Override
	public void merge(AbstractAttribute newAttribute)
	{
		super.merge(newAttribute);
		if (newAttribute instanceof ToolImageAlpha)
		{
			setFrameVisible(((ToolImageAlpha) newAttribute).frameVisible);
		}
	}

	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		ostr.writeBoolean(frameVisible);
	}

	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		super.streamToObject(istr);
		setFrameVisible(WBUtils.readBoolean(istr, getName() + " reads frame"));
		return null;
	}

	/** Reads colour and alpha, and FRAME (default true). */
	@Override
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
	{
		super.elementToObject(element, progress);
		setFrameVisible(!"false".equals(element.getAttributeValue("FRAME")));
		return null;
	}

	/** Writes colour and alpha, and FRAME="false" for a hidden frame. */
	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress)
	{
		super.objectToElement(parent, progress);
		if (!frameVisible)
		{
			((WBElement) parent.getChild(getName())).setAttribute("FRAME", "false");
		}
		return null;
	}
}
