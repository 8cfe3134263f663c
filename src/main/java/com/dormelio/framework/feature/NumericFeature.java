package com.dormelio.framework.feature;

/**
 * A number feature, optionally bounded by a minimum and a maximum (both inclusive).
 *
 * @param <T> the number type
 */
public class NumericFeature<T extends Number>
	extends ValueFeature<T>
{
	private T minimum;
	private T maximum;

	/**
	 * @param min least value allowed by later changes, or null
	 */
	public void setMinimumValue(T min)
	{
		minimum = min;
	}

	/**
	 * @param max greatest value allowed by later changes, or null
	 */
	public void setMaximumValue(T max)
	{
		maximum = max;
	}

	@Override
	protected void checkValue(T value)
	{
		if (value == null)
		{
			return;
		}
		if ((minimum != null && value.doubleValue() < minimum.doubleValue())
			|| (maximum != null && value.doubleValue() > maximum.doubleValue()))
		{
			throw new IllegalArgumentException("Value " + value + " out of range: " + this);
		}
	}
}
