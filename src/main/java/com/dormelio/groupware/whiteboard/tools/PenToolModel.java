/*
 * Keeps a freehand line as x,y pairs relative to the tool's location, and keeps them that way as
 * points are added: when a new point lies left of or above the current bounds, the tool moves and
 * the stored points shift by the same amount. Mouse events during creation feed addPoint, which
 * updates both the location and the size. PenPath moves the points to and from the binary stream
 * and XML forms. Drawing goes to a UI object that is built from a class name on first use.
 */
package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;

/**
 * A freehand line: the points the mouse passed, relative to the tool's location. Drawn by the pen
 * UI class.
 */
public class PenToolModel extends AbstractToolModel implements Cloneable
{
	static final String WBD_NAME = "PenTool";

	static final String PEN_UI_CLASS = "com.dormelio.groupware.whiteboard.module.ui.PenUI";

	/**
	 * The points of a pen line as x,y pairs relative to the location, and the scale they are drawn
	 * with.
	 */
	public static class PenPath extends AbstractAttribute
	{
		static final String NAME = "PenPath";

		/**
		 * Each point takes two entries, so the length is always even, and an empty array means no
		 * points.
		 */
		private short[] path = new short[0];

		private float scaleX = 1.0f;

		private float scaleY = 1.0f;

		/**
		 * An empty path.
		 */
		public PenPath(WhiteboardContext context)
		{
			super(context, NAME);
		}

		/** @return the x,y pairs */
		public short[] getPath()
		{
			return path;
		}

		/** @return the horizontal scale */
		public float getScaleX()
		{
			return scaleX;
		}

		/** @return the vertical scale */
		public float getScaleY()
		{
			return scaleY;
		}

		/** Adds a point. */
		public void addPoint(int x, int y)
		{
			// The array is copied and grown by two for every point. Coordinates are cast to short,
			// so values outside -32768..32767 wrap around.
			path = Arrays.copyOf(path, path.length + 2);
			path[path.length - 2] = (short) x;
			path[path.length - 1] = (short) y;
			setAttributeChanged();
			notifySizingChange();
		}

		/** Sets the points and scale. */
		void setPath(short[] path, float scaleX, float scaleY)
		{
			// The visible change is announced before the fields change, and the sizing and
			// attribute changes after, so listeners see both the old and the new extent.
			notifyVisibleChange();
			this.path = path;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			setAttributeChanged();
			notifySizingChange();
			notifyAttributeChange();
		}

		@Override
		public void merge(AbstractAttribute newAttribute)
		{
			if (newAttribute instanceof PenPath)
			{
				PenPath other = (PenPath) newAttribute;
				// The incoming array is cloned so the two attributes never share one. An attribute
				// of another type is ignored.
				setPath(other.path.clone(), other.scaleX, other.scaleY);
			}
		}

		/** Writes the count, the points and the scales. */
		@Override
		public void objectToStream(WBOutputStream ostr) throws Exception
		{
			// The count written is the number of shorts, not points; three points write 6 here.
			ostr.writeInt(path.length);
			for (short value : path)
			{
				ostr.writeShort(value);
			}
			ostr.writeFloat(scaleX);
			ostr.writeFloat(scaleY);
		}

		@Override
		public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
		{
			// The count read is again the number of shorts, as objectToStream wrote it.
			short[] points = new short[WBUtils.readInt(istr, NAME + " reads count")];
			for (int i = 0; i < points.length; i++)
			{
				points[i] = WBUtils.readShort(istr, NAME + " reads point");
			}
			setPath(points, WBUtils.readFloat(istr, NAME + " reads scaleX"), WBUtils.readFloat(istr,
				NAME + " reads scaleY"));
			return null;
		}

		@Override
		public String streamToString(WBInputStream istr)
		{
			try
			{
				int count = WBUtils.readInt(istr, "count");
				// Each short takes two bytes, so a count of 6 skips 12 bytes and reports 3 points.
				istr.skipBytes(2 * count);
				return NAME + ": " + count / 2 + " points, scale " + WBUtils.readFloat(istr, "scaleX") + ","
					+ WBUtils.readFloat(istr, "scaleY");
			}
			catch (IOException ex)
			{
				return NAME + " IOException: " + ex.getMessage();
			}
		}

		/** Reads SCALEX, SCALEY and the text "x,y x,y ...". */
		@Override
		public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
		{
			String text = element.getTextTrim();
			// Whitespace separates the pairs. "3,4 10,-2" gives {3,4,10,-2}, and empty text gives
			// no points.
			String[] pairs = text.isEmpty() ? new String[0] : text.split("\\s+");
			short[] points = new short[2 * pairs.length];
			for (int i = 0; i < pairs.length; i++)
			{
				String[] xy = pairs[i].split(",");
				points[2 * i] = Short.parseShort(xy[0]);
				points[2 * i + 1] = Short.parseShort(xy[1]);
			}
			String sx = element.getAttributeValue("SCALEX");
			String sy = element.getAttributeValue("SCALEY");
			// A missing SCALEX or SCALEY counts as 1.0.
			setPath(points, (sx == null) ? 1.0f : Float.parseFloat(sx), (sy == null) ? 1.0f : Float.parseFloat(sy));
			return null;
		}

		/** Adds a "PenPath" element with the scales and the points as text. */
		@Override
		public WBElement objectToElement(WBElement parent, ProgressUpdate progress)
		{
			WBElement element = new WBElement(NAME);
			element.setAttribute("SCALEX", Float.toString(scaleX));
			element.setAttribute("SCALEY", Float.toString(scaleY));
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < path.length; i += 2)
			{
				text.append((i == 0) ? "" : " ").append(path[i]).append(',').append(path[i + 1]);
			}
			element.setText(text.toString());
			// The element is added to the parent here, which is why null is returned.
			parent.addContent(element);
			return null;
		}

		@Override
		public Object clone() throws CloneNotSupportedException
		{
			PenPath copy = (PenPath) super.clone();
			// A deep copy of the points, so editing the copy leaves the original's line alone.
			copy.path = path.clone();
			return copy;
		}
	}

	private PenPath path;

	/**
	 * A pen with default attributes.
	 */
	public PenToolModel(WhiteboardContext context)
	{
		super(context, WBD_NAME);
		path = new PenPath(context);
		color.setQuickAttribute(true);
		stroke.setQuickAttribute(true);
		registerIfClass("PenToolModel");
	}

	@Override
	protected void registerAttributes()
	{
		super.registerAttributes();
		addAttribute(path);
	}

	/** @return the points of the line */
	public PenPath getPath()
	{
		return path;
	}

	/**
	 * Adds a point given in screen coordinates and widens the bounds to it.
	 */
	public void addPoint(int x, int y)
	{
		// Assumes the location is the top-left of the bounds, so the stored points are offsets
		// from it.
		int x0 = getLocation().getIntLocation().x;
		int y0 = getLocation().getIntLocation().y;
		Rectangle r = getBounds();
		int bx = r.x;
		int by = r.y;
		r.add(x, y);
		// Only a point left of or above the bounds moves the origin. For example, with location
		// and bounds x at 100, adding x=90 makes r.x 90: the old points shift by +10, x0 becomes
		// 90, and the new point is stored at 0.
		if (r.x != bx || r.y != by)
		{
			short[] points = path.path;
			for (int i = 0; i < points.length; i += 2)
			{
				points[i] += bx - r.x;
				points[i + 1] += by - r.y;
			}
			x0 += r.x - bx;
			y0 += r.y - by;
			setLocation(x0, y0);
		}
		path.addPoint(x - x0, y - y0);
		// Rectangle.add counts a point on the edge as inside, so from (100,100,0,0) a point at
		// (110,105) gives a size of 10 by 5.
		setSize(r.width, r.height);
	}

	@Override
	public AbstractToolModel toolFactory(ScreenModel screen, WBNode container, ActionEvent ev, boolean reciprocal)
	{
		PenToolModel tool = (PenToolModel) creationCopy();
		// The new pen keeps the template's attributes but starts with no points of its own.
		tool.path.path = new short[0];
		return tool;
	}

	/**
	 * A press starts the line, each drag adds a point, a release ends it (state 2).
	 */
	@Override
	public int creationMouseEvent(MouseEvent e)
	{
		switch (e.getID())
		{
			case MouseEvent.MOUSE_PRESSED:
				initialized = true;
				setLocation(e.getX(), e.getY());
				// With zero size at the press point, the first addPoint stores the pair 0,0.
				toolRect.setSize(0.0, 0.0, false);
				addPoint(e.getX(), e.getY());
				return 0;
			case MouseEvent.MOUSE_DRAGGED:
				addPoint(e.getX(), e.getY());
				return 0;
			case MouseEvent.MOUSE_RELEASED:
				// Only a release ends the line; every other event keeps creation going.
				return 2;
			default:
				return 0;
		}
	}

	@Override
	public AbstractUI getUI()
	{
		if (toolUI == null)
		{
			// Built once from the class name and then cached in toolUI. render casts it to
			// PenUIInterface, so that class must implement it.
			toolUI = toolUIFactory(PEN_UI_CLASS);
		}
		return toolUI;
	}

	@Override
	public void render(Graphics g)
	{
		((PenUIInterface) getUI()).draw(g, this);
	}

	/** A copy has its own points. */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		PenToolModel pen = (PenToolModel) super.clone();
		// Without this copy, the clone and the original would share one PenPath and so one set of
		// points.
		pen.path = (PenPath) path.clone();
		pen.registerIfClass("PenToolModel");
		return pen;
	}

	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress) throws Exception
	{
		return toolElement(progress);
	}
}
