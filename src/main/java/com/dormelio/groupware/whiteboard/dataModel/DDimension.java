package com.dormelio.groupware.whiteboard.dataModel;

import java.awt.Dimension;

/**
 * A double {@link Dimension} wrapper which provides a double precision
 * {@link Dimension}. This is has been slightly extended by adding a scale
 * method and a direct method to set the size. This wrapper provides the same
 * integer size data structure as the Dimension object by providing getIntSize
 * method which returns an <code>java.awt.Dimension</code>.
 *
 */
public class DDimension implements Cloneable
{
	private double width;

	private double height;

	/**
	 * Kept in step with width and height by every setter and by scale. Each value is rounded away
	 * from zero, so the int size always covers the double size.
	 */
	private Dimension integerDimension = new Dimension();

	/**
	 * Constructor, initializes width and height to zero.
	 */
	public DDimension()
	{
		// Just inherit zero size.
	}

	/**
	 * constructor specifying width and height of this double precision
	 * Dimension object.
	 *
	 * @param dWidth the desired value of width for this object.
	 * @param dHeight the desired value of height for this object.
	 */
	public DDimension(double dWidth, double dHeight)
	{
		// Goes through the setters so the int copy is filled in as well.
		setWidth(dWidth);
		setHeight(dHeight);
	}

	/**
	 * constructor to specify this dimension based on the values in the integer
	 * dimension object passed.
	 *
	 * @param dim the integer dimension from which to base this double
	 *        dimension.
	 */
	public DDimension(Dimension dim)
	{
		// A null Dimension gives a zero size instead of throwing.
		if (dim != null)
		{
			setWidth(dim.width);
			setHeight(dim.height);
		}
		else
		{
			setWidth(0.0);
			setHeight(0.0);
		}
	}

	/**
	 * do a deep clone of internal structures to compare a new instance to the
	 * status of the this instance of the same type.
	 *
	 * @return a new DDimension object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Clone the Dimension object.
		DDimension dDimension = (DDimension) super.clone();

		// Now do the Integer Dimension object.
		dDimension.integerDimension = new Dimension(this.integerDimension);

		// Return the resulting clone.
		return (dDimension);
	}

	/**
	 * get the integer Dimension representation of this object. The
	 * <code>java.awt.Dimension</code> object returned by this method is one
	 * which is set as a side effect of the setWidth and setHeight methods and
	 * is expected to be kept in sync as a result of calls to the wrapper with
	 * the same name.
	 *
	 * @return the <code>java.awt.Dimension</code> of this object's current
	 *         width and height.
	 */
	public Dimension getIntSize()
	{
		// This is the live internal object, not a copy. Writing to it does not change width or
		// height, and the next setter overwrites it.
		return (integerDimension);
	}

	/**
	 * return the precise width value.
	 *
	 * @return the precise width value.
	 */
	public double getWidth()
	{
		return (width);
	}

	/**
	 * return the precise height value.
	 *
	 * @return the precise height value.
	 */
	public double getHeight()
	{
		return (height);
	}

	/**
	 * set the precise width value.
	 *
	 * @param trueWidth the desired true width value for this object.
	 */
	public void setWidth(double trueWidth)
	{
		width = trueWidth;
		// Example: 2.1 becomes 3 and -0.1 becomes -1.
		integerDimension.width = setInt(trueWidth);
	}

	/**
	 * set the precise height value.
	 *
	 * @param trueHeight the desired true height value for this object.
	 */
	public void setHeight(double trueHeight)
	{
		height = trueHeight;
		integerDimension.height = setInt(trueHeight);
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
		// Make sure the double is normalized to be out to the next int
		// value
		// away from zero. This handles -.1 -> -1 as well as
		// .1 -> 1, etc.
		doubleIn = doubleIn > 0.0 ? Math.ceil(doubleIn) : Math.floor(doubleIn);

		// Now bomb out of range values directly to max/min values.
		return (doubleIn > Integer.MAX_VALUE ? Integer.MAX_VALUE : doubleIn < (double) Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) doubleIn);
	}

	/**
	 * scale the size of this object by the factors passed.
	 *
	 * @param scaleWidth the factor to scale by for the width of this object.
	 * @param scaleHeight the factor to scale by for the height of this object.
	 */
	public void scale(double scaleWidth, double scaleHeight)
	{
		// The doubles are scaled and rounded once, so rounding does not build up over repeated
		// scaling. Example: width 1.2 scaled by 3 gives 3.6, int 4.
		width *= scaleWidth;
		height *= scaleHeight;

		integerDimension.width = setInt(width);
		integerDimension.height = setInt(height);
	}

	/**
	 * set size of this dimension class from the size object passed.
	 *
	 * @param dDim the <code>DDimension</code> to use as a size.
	 */
	public void setSize(DDimension dDim)
	{
		// A null argument resets the size to zero.
		if (dDim != null)
		{
			setWidth(dDim.getWidth());
			setHeight(dDim.getHeight());
		}
		else
		{
			setWidth(0.0);
			setHeight(0.0);
		}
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
		buf.append("width, height: ").append(width);
		buf.append(", ").append(height);
		buf.append(" int: ").append(integerDimension);
		return (buf.toString());
	}
}
