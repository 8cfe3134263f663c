package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

/**
 * A box, dragged out with the mouse (square with Shift). Its fill is clear until given a colour.
 * Drawn by the box UI class.
 */
public class RectangleToolModel extends AbstractToolModel implements Cloneable
{
	static final String WBD_NAME = "RectangleTool";

	static final String BOX_UI_CLASS = "com.dormelio.groupware.whiteboard.module.ui.BoxUI";

	/** The fill colour. */
	protected ToolColor fillColor;

	/**
	 * A box with default attributes.
	 */
	public RectangleToolModel(WhiteboardContext context)
	{
		super(context, WBD_NAME);
		fillColor = new ToolColor(context, "FillColor");
		fillColor.setDisplayName(I18N.getString(StringsProperties.TOOL_FILLCOLOR));
		fillColor.setPanelKey("shapeProperties");
		fillColor.setColor(Color.white, 0);
		color.setQuickAttribute(true);
		stroke.setQuickAttribute(true);
		registerIfClass("RectangleToolModel");
	}

	@Override
	protected void registerAttributes()
	{
		super.registerAttributes();
		addAttribute(fillColor);
	}

	/** @return the fill colour */
	public ToolColor getFillColor()
	{
		return fillColor;
	}

	@Override
	public AbstractToolModel toolFactory(ScreenModel screen, WBNode container, ActionEvent ev, boolean reciprocal)
	{
		AbstractToolModel tool = creationCopy();
		tool.toolRect.setSize(1.0, 1.0);
		return tool;
	}

	/**
	 * A press places the box, a drag sizes it (square with Shift), a release ends it (state 2).
	 */
	@Override
	public int creationMouseEvent(MouseEvent e)
	{
		switch (e.getID())
		{
			case MouseEvent.MOUSE_PRESSED:
				toolRect.setSize(1.0, 1.0, false);
				initialized = true;
				setLocation(e.getX(), e.getY());
				return 0;
			case MouseEvent.MOUSE_RELEASED:
				return 2;
			case MouseEvent.MOUSE_DRAGGED:
				int w = e.getX() - getLocation().getIntLocation().x;
				int h = e.getY() - getLocation().getIntLocation().y;
				if (e.isShiftDown())
				{
					int side = Math.max(Math.abs(w), Math.abs(h));
					w = (w <= 0) ? -side : side;
					h = (h <= 0) ? -side : side;
				}
				setSize(w, h);
				return 0;
			default:
				return 0;
		}
	}

	@Override
	public AbstractUI getUI()
	{
		if (toolUI == null)
		{
			toolUI = toolUIFactory(BOX_UI_CLASS);
		}
		return toolUI;
	}

	@Override
	public void render(Graphics g)
	{
		((BoxUIInterface) getUI()).draw(g, this);
	}

	/** A copy has its own fill colour. */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		RectangleToolModel box = (RectangleToolModel) super.clone();
		box.fillColor = (ToolColor) fillColor.clone();
		box.registerIfClass("RectangleToolModel");
		return box;
	}

	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress) throws Exception
	{
		return toolElement(progress);
	}
}
