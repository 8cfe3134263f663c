// Stand-in for com.teamdev.jxbrowser.webkit.cocoa.nsvalue.NSNumber of the commercial JxBrowser
// library (not served): an Objective-C number whose Java value is a Number or a Boolean.
package com.teamdev.jxbrowser.webkit.cocoa.nsvalue;

import com.jniwrapper.Bool;
import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Int;
import com.jniwrapper.Int64;
import com.jniwrapper.ShortInt;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.Str;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsobject.NSObject;

/**
 * An Objective-C number.
 */
public class NSNumber extends NSObject
{
	/**
	 * Wraps the number of an id.
	 *
	 * @param id the id
	 */
	public NSNumber(Id id)
	{
		super(id);
	}

	/**
	 * Returns the value as an int.
	 *
	 * @return the value
	 */
	public Int intValue()
	{
		return new Int((int) number());
	}

	/**
	 * Returns the value as a double.
	 *
	 * @return the value
	 */
	public DoubleFloat doubleValue()
	{
		return new DoubleFloat(number());
	}

	/**
	 * Returns the value as a boolean.
	 *
	 * @return the value
	 */
	public Bool boolValue()
	{
		return new Bool(number() != 0);
	}

	/**
	 * Returns the Objective-C type code: c (boolean), s, i, q, f or d.
	 *
	 * @return the code
	 */
	public Str objCType()
	{
		Object value = getObject();
		if (value instanceof Boolean)
			return new Str("c");
		if (value instanceof Short)
			return new Str("s");
		if (value instanceof Integer)
			return new Str("i");
		if (value instanceof Long)
			return new Str("q");
		if (value instanceof Float)
			return new Str("f");
		return new Str("d");
	}

	/**
	 * Creates a number of an int.
	 *
	 * @param value the value
	 * @return the number
	 */
	public static NSNumber static_numberWithInt(Int value)
	{
		return new NSNumber(Id.of((int) value.getValue()));
	}

	/**
	 * Creates a number of a short.
	 *
	 * @param value the value
	 * @return the number
	 */
	public static NSNumber static_numberWithShort(ShortInt value)
	{
		return new NSNumber(Id.of((short) value.getValue()));
	}

	/**
	 * Creates a number of a float.
	 *
	 * @param value the value
	 * @return the number
	 */
	public static NSNumber static_numberWithFloat(SingleFloat value)
	{
		return new NSNumber(Id.of((float) value.getValue()));
	}

	/**
	 * Creates a number of a double.
	 *
	 * @param value the value
	 * @return the number
	 */
	public static NSNumber static_numberWithDouble(DoubleFloat value)
	{
		return new NSNumber(Id.of(value.getValue()));
	}

	/**
	 * Creates a number of a long.
	 *
	 * @param value the value
	 * @return the number
	 */
	public static NSNumber static_numberWithLongLong(Int64 value)
	{
		return new NSNumber(Id.of(value.getValue()));
	}

	/**
	 * Creates a number of a boolean.
	 *
	 * @param value the value
	 * @return the number
	 */
	public static NSNumber static_numberWithBool(boolean value)
	{
		return new NSNumber(Id.of(value));
	}

	/**
	 * Returns the value as a double, a boolean as 1 or 0.
	 */
	private double number()
	{
		Object value = getObject();
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		return ((Number) value).doubleValue();
	}
}
