package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.tools.ToolDefinitions;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.Color;
import java.io.IOException;

/**
 * A colour and alpha of a tool. A colour may follow a master colour (a filled shape's fill follows
 * its line colour); its own master is itself.
 */
public class ToolColor extends AbstractAttribute implements ToolColorInterface, Cloneable
{
	private int rgb = ToolDefinitions.COLOR_DEFAULT.getRGB() & 0xFFFFFF;

	private int alpha = ToolDefinitions.COLOR_DEFAULT_ALPHA;

	private ToolColor master = this;

	/**
	 * @param context the context
	 * @param name the attribute name
	 */
	public ToolColor(WhiteboardContext context, String name)
	{
		super(context, name);
		editorUIName = "com.dormelio.groupware.whiteboard.module.ui.attributeEditors.ToolColorEditorUI";
	}

	/** @return the colour with its alpha, the master's if it follows one */
	@Override
	public Object getColor()
	{
		if (master != this)
		{
			return master.getColor();
		}
		return new Color((alpha << 24) | rgb, true);
	}

	/** @return the alpha, the master's if it follows one */
	@Override
	public int getAlpha()
	{
		return (master != this) ? master.getAlpha() : alpha;
	}

	/** Sets colour (its RGB part) and alpha, and announces the change. */
	@Override
	public void setColor(Color color, int alpha)
	{
		notifyVisibleChange();
		this.rgb = color.getRGB() & 0xFFFFFF;
		this.alpha = alpha;
		setAttributeChanged();
		notifyAttributeChange();
	}

	/** Sets colour and alpha from a java.awt.Color. */
	public void setColor(Object color)
	{
		setColor((Color) color, ((Color) color).getAlpha());
	}

	/** Makes this colour follow another one; this colour itself ends following. */
	public void setMasterColor(ToolColor master)
	{
		this.master = (master == null) ? this : master;
	}

	@Override
	public void merge(AbstractAttribute newAttribute)
	{
		if (newAttribute instanceof ToolColor)
		{
			ToolColor other = (ToolColor) newAttribute;
			setAttributeNotificationSuppression();
			setColor(new Color(other.rgb), other.alpha);
			clearAttributeNotificationSuppression(true);
		}
	}

	/** Writes RGB and alpha. */
	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		ostr.writeInt(rgb);
		ostr.writeShort(alpha);
	}

	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		int newRgb = WBUtils.readInt(istr, getName() + " reads rgb");
		int newAlpha = WBUtils.readShort(istr, getName() + " reads alpha");
		setColor(new Color(newRgb), newAlpha);
		return null;
	}

	@Override
	public String streamToString(WBInputStream istr)
	{
		try
		{
			return getName() + ": rgb=" + Integer.toHexString(WBUtils.readInt(istr, "rgb")) + ", alpha="
				+ WBUtils.readShort(istr, "alpha");
		}
		catch (IOException ex)
		{
			return getName() + " IOException: " + ex.getMessage();
		}
	}

	/** Reads the RGB (hex) and ALPHA attributes; a missing one keeps its value. */
	@Override
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
	{
		String rgbText = element.getAttributeValue("RGB");
		String alphaText = element.getAttributeValue("ALPHA");
		setColor(new Color((rgbText == null) ? rgb : Integer.parseInt(rgbText, 16)),
			(alphaText == null) ? alpha : Integer.parseInt(alphaText));
		return null;
	}

	/** Adds an element of this colour's name with RGB (hex) and ALPHA. */
	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress)
	{
		WBElement element = new WBElement(getName());
		element.setAttribute("RGB", String.format("%06x", rgb));
		element.setAttribute("ALPHA", Integer.toString(alpha));
		parent.addContent(element);
		return null;
	}

	/** A copy is its own master. */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		ToolColor copy = (ToolColor) super.clone();
		copy.master = (master == this) ? copy : master;
		return copy;
	}

	@Override
	public String toString()
	{
		return getName() + ": " + Integer.toHexString(rgb) + "/" + alpha;
	}
}
