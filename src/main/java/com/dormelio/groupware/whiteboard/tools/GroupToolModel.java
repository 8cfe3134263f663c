package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

/**
 * Tools grouped into one: moved, drawn and saved together. A group may be marked as the screen's
 * background. Its bounds are those of its tools.
 */
public class GroupToolModel extends AbstractToolModel implements Cloneable
{
	static final String WBD_NAME = "Group";

	/** False for groups the user cannot select on the canvas. */
	protected boolean controllerPaneSelectable = true;

	private boolean background;

	/**
	 * An empty group.
	 */
	public GroupToolModel(WhiteboardContext context)
	{
		this(context, WBD_NAME);
	}

	/**
	 * An empty group of a given template name.
	 */
	public GroupToolModel(WhiteboardContext context, String name)
	{
		super(context, name);
		registerIfClass("GroupToolModel");
	}

	/** @return true if the user can select the group on the canvas */
	public boolean isControllerPaneSelectable()
	{
		return controllerPaneSelectable;
	}

	/** @return the tools of the group */
	public Iterator iterateTools()
	{
		return iterateToolNodes();
	}

	/** @return the tool at an index */
	public AbstractToolModel getToolAt(int index)
	{
		return (AbstractToolModel) getToolNodeAt(index);
	}

	/** Adds a tool to the group. */
	public void add(WBNode node)
	{
		add(node, null);
	}

	/** @return true if the group is a background */
	public boolean isBackground()
	{
		return background;
	}

	/** Marks the group as a background or not. */
	public void setAsBackground(boolean background)
	{
		this.background = background;
	}

	/** @return the union of the tools' bounds, or the group's own if it is empty */
	@Override
	public Rectangle getBounds()
	{
		Rectangle union = null;
		for (Iterator iter = iterateTools(); iter.hasNext();)
		{
			Rectangle r = ((AbstractToolModel) iter.next()).getVBounds();
			union = (union == null) ? r : union.union(r);
		}
		return (union == null) ? super.getBounds() : union;
	}

	/** Draws the tools in z-order. */
	@Override
	public void render(Graphics g)
	{
		for (Iterator iter = iterateTools(); iter.hasNext();)
		{
			((AbstractToolModel) iter.next()).render(g);
		}
	}

	@Override
	public AbstractUI getUI()
	{
		return null;
	}

	/**
	 * Groups the selected tools, or ungroups the selected groups for the reciprocal action.
	 *
	 * @return always null
	 */
	@Override
	public AbstractToolModel toolFactory(ScreenModel screen, WBNode container, ActionEvent ev, boolean reciprocal)
	{
		if (reciprocal)
		{
			ActionUtilities.ungroupSelectedTools(screen, context);
		}
		else
		{
			ActionUtilities.groupSelectedTools(screen, context);
		}
		return null;
	}

	@Override
	public boolean hasReciprocalAction()
	{
		return true;
	}

	@Override
	public boolean createOnlyToScreen()
	{
		return true;
	}

	@Override
	public int creationMouseEvent(MouseEvent e)
	{
		return 2;
	}

	@Override
	public int creationKeyEvent(KeyEvent e)
	{
		return 0;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		GroupToolModel group = (GroupToolModel) super.clone();
		group.registerIfClass("GroupToolModel");
		return group;
	}

	/**
	 * Reads geometry, attributes and BACKGROUND, and makes a tool of each child element that is
	 * not an attribute.
	 */
	@Override
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress) throws Exception
	{
		super.elementToObject(element, progress);
		background = "true".equals(element.getAttributeValue("BACKGROUND"));
		for (Object child : element.getChildren())
		{
			WBElement childElement = (WBElement) child;
			if (isAttributeName(childElement.getName()))
			{
				continue;
			}
			RegisteredTemplate node = context.getTemplateRegistry().templateFactory(childElement.getName(),
				childElement, progress);
			if (node instanceof AbstractToolModel)
			{
				add((AbstractToolModel) node);
			}
		}
		return this;
	}

	private boolean isAttributeName(String name)
	{
		for (Object attribute : attributeList)
		{
			if (name.equals(((RegisteredTemplate) attribute).getName()))
			{
				return true;
			}
		}
		return false;
	}

	/** Gives an element of the group's name holding its attributes and its tools. */
	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress) throws Exception
	{
		WBElement element = toolElement(progress);
		if (background)
		{
			element.setAttribute("BACKGROUND", "true");
		}
		for (Iterator iter = iterateTools(); iter.hasNext();)
		{
			WBElement toolElement = ((AbstractToolModel) iter.next()).objectToElement(element, progress);
			if (toolElement != null)
			{
				element.addContent(toolElement);
			}
		}
		return element;
	}
}
