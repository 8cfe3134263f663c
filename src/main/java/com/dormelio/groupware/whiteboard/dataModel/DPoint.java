package com.dormelio.groupware.whiteboard.dataModel;

import java.awt.Point;

/**
 * A double precision point which provides similar functionality to
 * <code>Point2D.Double</code>, but directly exposes the internal
 * <code>java.awt.Point</code> structure used in its integer representation.
 *
 */
public class DPoint implements Cloneable
{
	/**
	 * equals truncates coordinates to thousandths before comparing.
	 */
	static final private long EQUAL_ROUNDING = 1000L;

	private double x;

	private double y;

	/**
	 * Kept in step with x and y by the setters, moveLocation and setLocation. getIntLocation
	 * returns this object itself, not a copy.
	 */
	private Point integerPoint = new Point();

	/**
	 * Constructor, initializes x and y to zero.
	 */
	public DPoint()
	{
		// Just inherit zeros for init.
	}

	/**
	 * Constructor to provide the more general case assignment of x and y
	 *
	 * @param dX the precise x value.
	 * @param dY the precise y value.
	 */
	public DPoint(double dX, double dY)
	{
		setX(dX);
		setY(dY);
	}

	/**
	 * Constructor from an <code>AWT.Point</code> argument this is typically
	 * used for cloning an existing Point structure from an integer sized Point.
	 *
	 * @param p the <code>Point</code> from which to extract the values.
	 */
	public DPoint(Point p)
	{
		// A null Point throws NullPointerException.
		setX(p.x);
		setY(p.y);
	}

	/**
	 * do a deep clone of internal structures to compare a new instance to the
	 * status of the this instance of the same type.
	 *
	 * @return a new DPoint object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Clone the Point object.
		DPoint dPoint = (DPoint) super.clone();

		// Now do the Integer Point object.
		dPoint.integerPoint = new Point(this.integerPoint);

		// Return the resulting clone.
		return (dPoint);
	}

	/**
	 * This overloads Object.equals rather than overriding it, so equals(Object) and hashing still
	 * use identity. Example: 1.0004 and 1.0009 both give 1000 and count as equal, while 0.9999
	 * gives 999 and does not. Truncation is toward zero, so -0.0005 and 0.0005 are equal. A null
	 * dp throws.
	 */
	public boolean equals(DPoint dp)
	{
		long x1 = (long) (dp.getX() * EQUAL_ROUNDING);
		long y1 = (long) (dp.getY() * EQUAL_ROUNDING);
		long x2 = (long) (getX() * EQUAL_ROUNDING);
		long y2 = (long) (getY() * EQUAL_ROUNDING);
		return x1 == x2 && y1 == y2;
	}

	/**
	 * get the integer Point representation of this object. The point object
	 * return by this method is maintained in sync by the setX and setY methods.
	 * This is done largely for performance when updating associated UI
	 * structures which are likely to be used during a drawing cycle when
	 * involving a high volume animations.
	 *
	 * @return integer point object for this DPoint.
	 */
	public Point getIntLocation()
	{
		return (integerPoint);
	}

	/**
	 * return the precise location of this dpoint.
	 *
	 * @return the precise value of the X axis for this object.
	 */
	public double getX()
	{
		return (x);
	}

	/**
	 * return the precise location of this dpoint.
	 *
	 * @return the precise value of the Y axis for this object.
	 */
	public double getY()
	{
		return (y);
	}

	/**
	 * set the precise location of this dpoint.
	 *
	 * @param trueX this X coordinate to set for this dpoint.
	 */
	public void setX(double trueX)
	{
		x = trueX;
		// Floors, unlike DDimension: 0.9 becomes 0 and -0.1 becomes -1.
		integerPoint.x = setInt(trueX);
	}

	/**
	 * set the precise location of this dpoint.
	 *
	 * @param trueY Y coordinate to set for this dpoint.
	 */
	public void setY(double trueY)
	{
		y = trueY;
		integerPoint.y = setInt(trueY);
	}

	/**
	 * move the location of the DPoint on a relative basis by the delta values
	 * passed. The integer representation of the point is also updated and
	 * synchronized.
	 *
	 * @param deltaX the change in the X value
	 * @param deltaY the change in the Y value
	 */
	public void moveLocation(double deltaX, double deltaY)
	{
		x += deltaX;
		y += deltaY;

		// The int copy is recomputed from the summed doubles, so fractional moves add up. Example:
		// x 0.6 moved by 0.6 gives 1.2, int 1.
		integerPoint.x = setInt(x);
		integerPoint.y = setInt(y);
	}

	/**
	 * method to appropriately set integer values given doubles.
	 *
	 * @param doubleIn the double to be converted to an int
	 *
	 * @return an appropriate int value.
	 */
	private int setInt(double doubleIn)
	{
		// Now bomb out of range values directly to max/min values.
		return (doubleIn > Integer.MAX_VALUE ? Integer.MAX_VALUE : doubleIn < (double) Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.floor(doubleIn));
	}

	/**
	 * set the location of this point object
	 */
	public void setLocation(DPoint dPoint)
	{
		setX(dPoint.getX());
		setY(dPoint.getY());
	}

	/**
	 * return a string representation of this object.
	 *
	 * @return a string representation of this object.
	 */
	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("X, Y: ").append(x);
		buf.append(", ").append(y);
		buf.append(" int: ").append(integerPoint);
		return (buf.toString());
	}
}
