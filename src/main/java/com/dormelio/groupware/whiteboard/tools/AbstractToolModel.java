package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.attributes.ToolStroke;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.DDimension;
import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.interfaces.VisibleObject;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;

/**
 * A tool on a screen: something drawn, with a location, a size (which may be negative while it is
 * dragged out), a z-order, a colour and a stroke. A tool kind is also a factory: its template
 * makes the new tools the user draws. A subclass registers its attributes once its own fields
 * exist, by calling registerIfClass with its class name at the end of its constructor.
 */
public abstract class AbstractToolModel extends WBNode implements VisibleObject, Cloneable
{
	/** The strings of the tools package. */
	protected static final I18n I18N = I18n.create(AbstractToolModel.class);

	/**
	 * Location and size of a tool.
	 */
	public class ToolRect
	{
		final DPoint location = new DPoint();

		DDimension size = new DDimension(0.0, 0.0);

		/** Sets the size and marks the drawing for renewal. */
		public void setSize(double width, double height)
		{
			setSize(width, height, true);
		}

		/**
		 * Sets the size.
		 *
		 * @param notify true to mark the drawing for renewal and repaint
		 */
		public void setSize(double width, double height, boolean notify)
		{
			if (notify)
			{
				notifyVisibleChange();
			}
			size = new DDimension(width, height);
			if (notify)
			{
				uiInvalid = true;
				notifyVisibleChange();
			}
		}
	}

	/** The line (or frame) colour. */
	protected ToolColor color;

	/** The line style. */
	protected ToolStroke stroke;

	/** Location and size. */
	protected ToolRect toolRect = new ToolRect();

	/** False while a new tool waits for its first mouse press. */
	protected boolean initialized = true;

	/** The class that draws this tool, once made. */
	protected AbstractUI toolUI;

	private int zOrder;

	private Object uiData;

	private boolean uiInvalid = true;

	/**
	 * @param context the context
	 * @param name the template name of the tool kind
	 */
	public AbstractToolModel(WhiteboardContext context, String name)
	{
		setName(name);
		setContext(context);
		color = new ToolColor(context, "Color");
		stroke = new ToolStroke(context);
	}

	// ---------------------------------------------------------------- attributes

	/**
	 * Registers the attributes if this object is of the named class, so only the constructor of
	 * the most derived class does it.
	 */
	protected void registerIfClass(String className)
	{
		if (getClass().getSimpleName().equals(className))
		{
			attributeList.clear();
			registerAttributes();
		}
	}

	/** Adds the attributes of this tool; a subclass adds its own after these. */
	protected void registerAttributes()
	{
		addAttribute(color);
		addAttribute(stroke);
	}

	/**
	 * Adds an attribute: it joins this tool and gets its registered ID.
	 */
	protected void addAttribute(AbstractAttribute attribute)
	{
		attribute.setParent(this);
		if (context != null)
		{
			context.getTemplateRegistry().registerAttribute(attribute);
		}
		attributeList.add(attribute);
	}

	/** @return the line colour */
	public ToolColor getColor()
	{
		return color;
	}

	/** @return the line style */
	public ToolStroke getStroke()
	{
		return stroke;
	}

	// ---------------------------------------------------------------- geometry

	/** @return the location */
	public DPoint getLocation()
	{
		return toolRect.location;
	}

	/** Moves the tool. */
	public void setLocation(DPoint location)
	{
		notifyVisibleChange();
		toolRect.location.setLocation(location);
		uiInvalid = true;
		notifyVisibleChange();
	}

	/** Moves the tool. */
	public void setLocation(int x, int y)
	{
		setLocation(new DPoint(x, y));
	}

	/** Sizes the tool. */
	public void setSize(int width, int height)
	{
		toolRect.setSize(width, height);
	}

	/** Sizes the tool. */
	public void setSize(double width, double height)
	{
		toolRect.setSize(width, height);
	}

	/** @return the size */
	public DDimension getSize()
	{
		return toolRect.size;
	}

	/** @return location and size in whole pixels; width and height may be negative */
	public Rectangle getBounds()
	{
		return new Rectangle(toolRect.location.getIntLocation(), toolRect.size.getIntSize());
	}

	/** Sets location and size. */
	public void setBounds(Rectangle bounds)
	{
		setLocation(bounds.x, bounds.y);
		setSize(bounds.width, bounds.height);
	}

	/** @return the area drawn: the bounds made positive and widened by the stroke */
	@Override
	public Rectangle getVBounds()
	{
		Rectangle r = getBounds();
		Rectangle v = new Rectangle(Math.min(r.x, r.x + r.width), Math.min(r.y, r.y + r.height),
			Math.abs(r.width), Math.abs(r.height));
		int pad = (stroke == null) ? 1 : (int) Math.ceil(stroke.getWidth() / 2.0) + 1;
		v.grow(pad, pad);
		return v;
	}

	/** @return the z-order; higher is drawn later */
	public int getZOrder()
	{
		return zOrder;
	}

	/** Sets the z-order. */
	public void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
	}

	// ---------------------------------------------------------------- screen

	/** @return the screen the tool lies on, through any groups */
	public ScreenModel findScreenParent()
	{
		WBNode node = getParent();
		while (node != null && !(node instanceof ScreenModel))
		{
			node = node.getParent();
		}
		return (ScreenModel) node;
	}

	/** @return the screen the tool lies on */
	public ScreenModel getScreenParent()
	{
		return findScreenParent();
	}

	/** @return true if the tool is selected on its screen */
	public boolean isSelected()
	{
		ScreenModel screen = findScreenParent();
		return screen != null && screen.isSelected(this);
	}

	/** Asks the screen to repaint the area of the tool. */
	public void notifyVisibleChange()
	{
		ScreenModel screen = findScreenParent();
		if (screen != null)
		{
			screen.fireScreenChange(this);
		}
	}

	/** Marks the drawing of the tool for renewal. */
	public void notifySizingChange()
	{
		uiInvalid = true;
	}

	// ---------------------------------------------------------------- drawing

	/** @return what the UI class keeps for drawing (a path, a shape) */
	public Object getUIData()
	{
		return uiData;
	}

	/** Sets what the UI class keeps for drawing. */
	public void setUIData(Object uiData)
	{
		this.uiData = uiData;
	}

	/** @return true if the UI data must be made again */
	public boolean isUIInvalid()
	{
		return uiInvalid;
	}

	/** Sets whether the UI data must be made again. */
	public void setUIInvalid(boolean uiInvalid)
	{
		this.uiInvalid = uiInvalid;
	}

	/**
	 * Makes the drawing class of a tool by name.
	 *
	 * @return the instance, or null if it cannot be made
	 */
	protected AbstractUI toolUIFactory(String className)
	{
		try
		{
			return (AbstractUI) Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch (Exception | LinkageError ex)
		{
			LogSupport.error(this, "toolUIFactory", "cannot make " + className + ": " + ex);
			return null;
		}
	}

	/** @return the class that draws this tool, or null */
	public abstract AbstractUI getUI();

	/** Draws the tool. */
	public abstract void render(Graphics g);

	@Override
	public void render(Graphics2D g)
	{
		render((Graphics) g);
	}

	@Override
	public void render(Graphics2D g, Graphics g1)
	{
		render((Graphics) g);
	}

	/** Sets colour and stroke of the graphics from the tool. */
	protected void applyColorAndStroke(Graphics2D g)
	{
		g.setColor((java.awt.Color) color.getColor());
		g.setStroke((BasicStroke) stroke.getStroke());
	}

	// ---------------------------------------------------------------- creation

	/**
	 * Makes a new tool of this kind for the user to draw, or acts on the screen.
	 *
	 * @return the new tool, or null if the kind acts instead
	 */
	public abstract AbstractToolModel toolFactory(ScreenModel screen, WBNode container, ActionEvent ev,
		boolean reciprocal);

	/**
	 * Gives a copy of this tool, yet to be made, for toolFactory.
	 *
	 * @return the copy, or null if the tool cannot be copied
	 */
	protected AbstractToolModel creationCopy()
	{
		try
		{
			AbstractToolModel tool = (AbstractToolModel) clone();
			tool.initialized = false;
			return tool;
		}
		catch (CloneNotSupportedException e)
		{
			LogSupport.exception(this, "toolFactory", e, true);
			return null;
		}
	}

	/**
	 * The factory form with an ancestor tool.
	 *
	 * @return the new tool; null here, for kinds that have no such form
	 */
	public AbstractToolModel toolFactory(ScreenModel screen, WBNode container, boolean reciprocal,
		AbstractToolModel ancestor)
	{
		return null;
	}

	/** @return true if the kind has an undoing action; false here */
	public boolean hasReciprocalAction()
	{
		return false;
	}

	/** @return true if the tool exists only on the local canvas; false here */
	public boolean createOnlyToScreen()
	{
		return false;
	}

	/** @return true if the tool is deselected once created */
	public boolean unselectOnCreation()
	{
		return true;
	}

	/**
	 * Takes a mouse event while the tool is being made.
	 *
	 * @return 0 to go on, 2 when done
	 */
	public abstract int creationMouseEvent(MouseEvent e);

	/**
	 * Takes a key event while the tool is being made: key releases go to the controller for
	 * navigation.
	 *
	 * @return 0 to go on
	 */
	public int creationKeyEvent(KeyEvent e)
	{
		if (e.getID() == KeyEvent.KEY_RELEASED && context.getController() != null)
		{
			context.getController().processNavKey(e);
		}
		return 0;
	}

	/** @return the name shown for the tool */
	public String getDisplayName()
	{
		return getName();
	}

	// ---------------------------------------------------------------- merge, copy, delete

	/** Takes over geometry and attributes of a newer copy. */
	@Override
	public void merge(WBNode node)
	{
		if (node instanceof AbstractToolModel && !node.isDeleted())
		{
			AbstractToolModel tool = (AbstractToolModel) node;
			setLocation(tool.getLocation());
			setSize(tool.getSize().getWidth(), tool.getSize().getHeight());
			zOrder = tool.zOrder;
		}
		super.merge(node);
	}

	/**
	 * A copy has its own colour, stroke and geometry; the copy's class registers them again.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		AbstractToolModel tool = (AbstractToolModel) super.clone();
		tool.color = (ToolColor) color.clone();
		tool.stroke = (ToolStroke) stroke.clone();
		tool.toolRect = tool.new ToolRect();
		tool.toolRect.location.setLocation(getLocation());
		tool.toolRect.size = new DDimension(getSize().getWidth(), getSize().getHeight());
		tool.uiData = null;
		tool.uiInvalid = true;
		tool.toolUI = null;
		return tool;
	}

	// ---------------------------------------------------------------- stream and XML

	/** Writes the node state, then location, size and z-order. */
	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		ostr.writeDouble(getLocation().getX());
		ostr.writeDouble(getLocation().getY());
		ostr.writeDouble(getSize().getWidth());
		ostr.writeDouble(getSize().getHeight());
		ostr.writeInt(zOrder);
	}

	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		super.streamToObject(istr);
		toolRect.location.setLocation(new DPoint(istr.readDouble(), istr.readDouble()));
		toolRect.size = new DDimension(istr.readDouble(), istr.readDouble());
		zOrder = WBUtils.readInt(istr, getName() + " reads z-order");
		uiInvalid = true;
		return this;
	}

	@Override
	public String streamToString(WBInputStream istr)
	{
		StringBuilder buf = new StringBuilder(super.streamToString(istr));
		try
		{
			buf.append("\n  at ").append(istr.readDouble()).append(',').append(istr.readDouble());
			buf.append(" size ").append(istr.readDouble()).append('x').append(istr.readDouble());
			buf.append(" z=").append(istr.readInt());
		}
		catch (IOException ex)
		{
			buf.append(" IOException: ").append(ex.getMessage());
		}
		return buf.toString();
	}

	/**
	 * Reads X, Y, WIDTH, HEIGHT and Z (missing ones are 0) and the attributes.
	 *
	 * @return this tool
	 */
	@Override
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress) throws Exception
	{
		toolRect.location.setLocation(new DPoint(number(element, "X"), number(element, "Y")));
		toolRect.size = new DDimension(number(element, "WIDTH"), number(element, "HEIGHT"));
		zOrder = (int) number(element, "Z");
		elementToAttributes(element, progress);
		uiInvalid = true;
		if (progress != null)
		{
			progress.setValue(element);
		}
		return this;
	}

	private static double number(WBElement element, String name)
	{
		String value = element.getAttributeValue(name);
		return (value == null) ? 0.0 : Double.parseDouble(value);
	}

	/**
	 * Writes X, Y, WIDTH, HEIGHT (and Z unless 0) and the attributes into the tool's element.
	 *
	 * @param element the element of this tool
	 * @return the element
	 */
	@Override
	public WBElement objectToElement(WBElement element, ProgressUpdate progress) throws Exception
	{
		return fillElement(element, progress);
	}

	private WBElement fillElement(WBElement element, ProgressUpdate progress) throws Exception
	{
		element.setAttribute("X", Double.toString(getLocation().getX()));
		element.setAttribute("Y", Double.toString(getLocation().getY()));
		element.setAttribute("WIDTH", Double.toString(getSize().getWidth()));
		element.setAttribute("HEIGHT", Double.toString(getSize().getHeight()));
		if (zOrder != 0)
		{
			element.setAttribute("Z", Integer.toString(zOrder));
		}
		attributesToElement(element, progress);
		return element;
	}

	/**
	 * Gives a new element of the tool's name filled by objectToElement.
	 */
	protected WBElement toolElement(ProgressUpdate progress) throws Exception
	{
		return fillElement(new WBElement(getName()), progress);
	}
}
